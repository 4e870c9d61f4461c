/*
 * Passes Moments between callers by id: put stores or replaces one, and consume returns it once,
 * then null.
 */
package com.meldabex.moodly.ui.moments

import com.meldabex.moodly.data.model.Moment

import java.util.concurrent.ConcurrentHashMap

object MomentDetailSeedStore {
    private val moments = ConcurrentHashMap<String, Moment>()

    fun put(moment: Moment) {
        moments[moment.momentId] = moment
    }

    fun consume(momentId: String): Moment? = moments.remove(momentId)
}
