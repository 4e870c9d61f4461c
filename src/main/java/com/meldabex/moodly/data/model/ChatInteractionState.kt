/*
 * Gson model of how much chat quota has been used today and what the limit is.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class ChatInteractionState(
    @SerializedName("quota_used_today") val quotaUsedToday: Int = 0,
    @SerializedName("quota_limit") val quotaLimit: Int = 0
) {
    /**
     * A limit of zero or less counts as no quota, so this returns false; with 5 used and a limit
     * of 5 it returns true.
     */
    fun reachesDailyQuota(): Boolean = quotaLimit > 0 && quotaUsedToday >= quotaLimit
}
