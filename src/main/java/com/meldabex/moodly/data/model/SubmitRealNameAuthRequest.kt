/*
 * Request body for real-name verification, written with snake_case keys; both fields must be
 * given.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class SubmitRealNameAuthRequest(
    @SerializedName("real_name")
    val realName: String,
    @SerializedName("id_card_number")
    val idCardNumber: String
)
