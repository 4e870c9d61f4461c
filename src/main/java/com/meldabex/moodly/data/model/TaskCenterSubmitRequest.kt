/*
 * Carries the platform and proof URL sent when submitting a task; both may be null.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class TaskCenterSubmitRequest(
    val platform: String? = null,
    @SerializedName("proof_url")
    val proofUrl: String? = null
)
