/*
 * An address entry; its remark segments come from the remark_segments key and stay null when that
 * key is missing.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class PhoneAddress(
    val name: String = "",
    val tag: String? = null,
    val pinned: Boolean = false,
    val detail: String = "",
    @SerializedName("remark_segments") val remarkSegments: List<PhoneSegment>? = null
)
