package com.meldabex.moodly.data.model

/** Minimal OK response. */
data class PhoneOkResponse(
    val result: String? = null,
)
