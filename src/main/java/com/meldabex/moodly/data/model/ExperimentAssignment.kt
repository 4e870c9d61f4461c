/*
 * Holds one experiment assignment parsed by Gson. The id, experiment and variant fields accept
 * either camelCase or snake_case JSON names.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only assignmentId is nullable, and every other field defaults to empty or zero.
 */
data class ExperimentAssignment(
    @SerializedName(value = "assignmentId", alternate = ["assignment_id"])
    val assignmentId: String? = null,
    @SerializedName(value = "experimentKey", alternate = ["experiment_key"])
    val experimentKey: String = "",
    @SerializedName(value = "variantKey", alternate = ["variant_key"])
    val variantKey: String = "",
    val version: Int = 0,
    val reason: String = "",
    val payload: Map<String, Any?> = emptyMap()
)
