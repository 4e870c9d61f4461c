/*
 * Gson body for binding a push registration ID, describing the platform, push SDK, device, app
 * build, OS, notification permission, language, timezone and channel.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is a non-null String without a default, so callers must supply each value, including
 * the permission state.
 */
data class PushDeviceBindRequest(
    val platform: String,
    @SerializedName("push_sdk") val pushSdk: String,
    @SerializedName("registration_id") val registrationId: String,
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("device_brand") val deviceBrand: String,
    @SerializedName("device_model") val deviceModel: String,
    @SerializedName("app_version") val appVersion: String,
    @SerializedName("app_build_number") val appBuildNumber: String,
    @SerializedName("os_version") val osVersion: String,
    @SerializedName("notification_permission") val notificationPermission: String,
    val language: String,
    val timezone: String,
    @SerializedName("app_channel") val appChannel: String,
)
