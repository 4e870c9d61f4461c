/*
 * Pairs a list of characters with a total count, both defaulting to empty or zero.
 */
package com.meldabex.moodly.data.model

data class CharacterListResponse(
    val total: Int = 0,
    val items: List<CharacterItem> = emptyList()
)
