/*
 * Unbind body that carries only the registration ID, sent as registration_id.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class PushDeviceUnbindRequest(
    @SerializedName("registration_id") val registrationId: String,
)
