/*
 * Request body describing one experiment exposure: the variant, version, exposure type, surface,
 * platform and app version.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/**
 * Multi-word fields serialize under snake_case names, and only payloadSnapshot has a default, an
 * empty map.
 */
data class ExperimentExposureRequest(
    @SerializedName("exposure_key")
    val exposureKey: String,
    @SerializedName("experiment_key")
    val experimentKey: String,
    @SerializedName("variant_key")
    val variantKey: String,
    @SerializedName("experiment_version")
    val experimentVersion: Int,
    @SerializedName("exposure_type")
    val exposureType: String,
    val surface: String,
    val platform: String,
    @SerializedName("app_version")
    val appVersion: String,
    @SerializedName("payload_snapshot")
    val payloadSnapshot: Map<String, Any?> = emptyMap()
)
