/*
 * Holds the reply to a custom character review as a single ok flag that defaults to true.
 */
package com.meldabex.moodly.data.model

data class ReviewCustomCharacterResponse(
    val ok: Boolean = true,
)
