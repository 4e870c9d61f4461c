/*
 * Holds the single ok flag of a moment reply, defaulting to false.
 */
package com.meldabex.moodly.data.model

data class MomentOkResponse(
    val ok: Boolean = false
)
