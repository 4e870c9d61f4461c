/*
 * Nested lore section of a character, holding only an optional background block.
 */
package com.meldabex.moodly.data.model

data class CharacterLore(
    val background: CharacterLoreBackground? = null
)
