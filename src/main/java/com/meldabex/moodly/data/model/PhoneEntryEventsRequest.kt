/*
 * Groups entry events for one character; Gson writes characterId as character_id.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class PhoneEntryEventsRequest(
    @SerializedName("character_id") val characterId: String,
    val events: List<PhoneEntryEvent>,
)
