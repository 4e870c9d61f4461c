/*
 * Startup payload carrying a user's experiment assignments, with snake_case JSON names for the
 * user and timestamp fields.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class ExperimentBootstrapResponse(
    @SerializedName("user_id")
    val userId: String = "",
    @SerializedName("generated_at")
    val generatedAt: String = "",
    val experiments: List<ExperimentAssignment> = emptyList()
)
