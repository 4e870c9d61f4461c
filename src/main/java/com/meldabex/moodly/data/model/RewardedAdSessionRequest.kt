/*
 * Request body that carries only a platform string for a rewarded-ad session.
 */
package com.meldabex.moodly.data.model

data class RewardedAdSessionRequest(
    val platform: String,
)
