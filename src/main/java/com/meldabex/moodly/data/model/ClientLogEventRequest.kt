/*
 * Holds one client log event as a request body, mapping camelCase properties to the snake_case
 * JSON keys given in SerializedName.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only logId, occurredAt, level and category must be given; every other field defaults to null or
 * empty, so callers fill in just what applies.
 */
data class ClientLogEventRequest(
    @SerializedName("log_id") val logId: String,
    @SerializedName("occurred_at") val occurredAt: String,
    val level: String,
    val category: String,
    val page: String? = null,
    @SerializedName("action_name") val actionName: String? = null,
    @SerializedName("endpoint_key") val endpointKey: String? = null,
    @SerializedName("error_type") val errorType: String? = null,
    @SerializedName("error_code") val errorCode: String? = null,
    @SerializedName("http_status") val httpStatus: Int? = null,
    @SerializedName("message_key") val messageKey: String? = null,
    val context: Map<String, String> = emptyMap(),
    val breadcrumbs: List<Map<String, String>> = emptyList()
)
