/*
 * Wraps a list of MomentCompanion entries, defaulting to an empty list.
 */
package com.meldabex.moodly.data.model

data class MomentCompanionsResponse(
    val items: List<MomentCompanion> = emptyList()
)
