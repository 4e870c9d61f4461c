/*
 * Gson-mapped playlist: id and name default to empty strings, while the cover fields, segments,
 * lock and songs are nullable and may be absent.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class PhonePlaylist(
    val id: String = "",
    val name: String = "",
    @SerializedName("cover_emoji") val coverEmoji: String? = null,
    @SerializedName("cover_gradient") val coverGradient: List<String>? = null,
    @SerializedName("sub_segments") val subSegments: List<PhoneSegment>? = null,
    val lock: PhoneLock? = null,
    val songs: List<PhoneSong>? = null,
)
