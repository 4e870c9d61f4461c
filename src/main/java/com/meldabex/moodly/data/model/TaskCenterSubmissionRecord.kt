/*
 * Describes one past task submission as parsed by Gson, with snake_case JSON keys mapped onto
 * camelCase fields.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/**
 * submittedAt also accepts created_at or createdAt; absent fields fall back to empty text or zero
 * reward.
 */
data class TaskCenterSubmissionRecord(
    @SerializedName("submission_id")
    val submissionId: String = "",
    val platform: String = "",
    @SerializedName("proof_url")
    val proofUrl: String = "",
    val status: String = "",
    @SerializedName(value = "submitted_at", alternate = ["created_at", "createdAt"])
    val submittedAt: String = "",
    @SerializedName("reward_candy")
    val rewardCandy: Int = 0,
    val note: String = ""
)
