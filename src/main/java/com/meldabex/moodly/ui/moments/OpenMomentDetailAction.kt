/*
 * Hands the moment to MomentDetailSeedStore first, so the store already holds it when the callback
 * receives the moment's id.
 */
package com.meldabex.moodly.ui.moments

import com.meldabex.moodly.data.model.Moment

internal class OpenMomentDetailAction(
    private val moment: Moment,
    private val onOpenMomentDetail: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        MomentDetailSeedStore.put(moment)
        onOpenMomentDetail(moment.momentId)
    }
}
