/*
 * Redeem result: a success flag plus candy rewards for redeemer and owner, read from snake_case
 * keys.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class InviteCodeRedeemResponse(
    val success: Boolean = false,
    @SerializedName("redeemer_reward_candy") val redeemerRewardCandy: Int = 0,
    @SerializedName("owner_reward_candy") val ownerRewardCandy: Int = 0
)
