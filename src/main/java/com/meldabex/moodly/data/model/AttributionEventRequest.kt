/*
 * Request body for one attribution event, where SerializedName maps camelCase properties to
 * snake_case JSON keys for Gson.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only userId, androidId and loginMethod are optional with null defaults; every other field must
 * be supplied.
 */
data class AttributionEventRequest(
    val oaid: String,
    val event: String,
    @SerializedName("user_id") val userId: String? = null,
    val platform: String,
    @SerializedName("app_version") val appVersion: String,
    val channel: String,
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("android_id") val androidId: String? = null,
    @SerializedName("oaid_source") val oaidSource: String,
    @SerializedName("login_method") val loginMethod: String? = null,
    @SerializedName("occurred_at") val occurredAt: String
)
