/*
 * Guardian contact details, with phone and email possibly masked. Every field is nullable.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class GuardianBinding(
    @SerializedName("masked_phone")
    val maskedPhone: String? = null,
    @SerializedName("masked_email")
    val maskedEmail: String? = null,
    val email: String? = null
)
