/*
 * Account deletion result; the JSON key deleted_at maps to deletedAt, and it may be null.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class DeleteAccountResponse(
    val success: Boolean,
    @SerializedName("deleted_at") val deletedAt: String? = null,
)
