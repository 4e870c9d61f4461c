/*
 * Body carrying only the chosen plan ID, sent under the JSON key plan_id.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class CreateVipSubscriptionRequest(
    @SerializedName("plan_id") val planId: String
)
