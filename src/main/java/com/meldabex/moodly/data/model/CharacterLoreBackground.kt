/*
 * Optional background lore fields, with relationship_arc_hint mapped from its snake_case JSON key.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class CharacterLoreBackground(
    val upbringing: String? = null,
    @SerializedName("relationship_arc_hint") val relationshipArcHint: String? = null
)
