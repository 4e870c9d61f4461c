/*
 * Carries one analytics event for JSON serialisation, mapping fields to snake_case keys; only the
 * anonymous id is optional, and properties are string pairs.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class AnalyticsEventRequest(
    @SerializedName("event_name") val eventName: String,
    @SerializedName("client_event_id") val clientEventId: String,
    @SerializedName("anonymous_id") val anonymousId: String? = null,
    val platform: String,
    @SerializedName("app_version") val appVersion: String,
    val channel: String,
    val properties: Map<String, String>
)
