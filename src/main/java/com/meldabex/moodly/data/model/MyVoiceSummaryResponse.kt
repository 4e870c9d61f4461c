/*
 * Carries one user's voice quota and billing figures decoded by Gson, with SerializedName mapping
 * each snake_case JSON key onto a camelCase property.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so keys missing from the reply fall back to them: without
 * max_cloned_voices the limit reads 99, without voice_card_save_cost the cost reads 1, and counts
 * and balances read 0.
 */
data class MyVoiceSummaryResponse(
    @SerializedName("has_membership") val hasMembership: Boolean = false,
    @SerializedName("voice_card_balance") val voiceCardBalance: Int = 0,
    @SerializedName("cloned_voice_count") val clonedVoiceCount: Int = 0,
    @SerializedName("max_cloned_voices") val maxClonedVoices: Int = 99,
    @SerializedName("active_clone_job_count") val activeCloneJobCount: Int = 0,
    @SerializedName("daily_free_redo_limit") val dailyFreeRedoLimit: Int = 0,
    @SerializedName("remaining_daily_attempts") val remainingDailyAttempts: Int = 0,
    @SerializedName("billing_mode") val billingMode: String = "",
    @SerializedName("billing_whitelisted") val billingWhitelisted: Boolean = false,
    @SerializedName("voice_card_save_cost") val voiceCardSaveCost: Int = 1,
    @SerializedName("voice_card_unit_price_cny") val voiceCardUnitPriceCny: Int = 6,
    @SerializedName("vip_monthly_voice_cards") val vipMonthlyVoiceCards: Int = 2,
    @SerializedName("svip_monthly_voice_cards") val svipMonthlyVoiceCards: Int = 4
)
