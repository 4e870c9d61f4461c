/*
 * Song entry: name and artist default to empty, and note is nullable.
 */
package com.meldabex.moodly.data.model

data class PhoneSong(
    val name: String = "",
    val artist: String = "",
    val note: String? = null,
)
