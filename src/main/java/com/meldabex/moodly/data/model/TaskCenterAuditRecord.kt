/*
 * Gson model of one task-center audit entry. The alternate names let several server spellings of
 * the time, reason and note fill the same field, and absent keys leave empty strings and zero
 * candy.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class TaskCenterAuditRecord(
    @SerializedName("audit_id")
    val auditId: String = "",
    val status: String = "",
    @SerializedName(value = "audited_at", alternate = ["reviewed_at", "created_at", "createdAt"])
    val auditedAt: String = "",
    @SerializedName(value = "reason", alternate = ["reject_reason", "rejection_reason"])
    val reason: String = "",
    @SerializedName(value = "note", alternate = ["review_note", "audit_note"])
    val note: String = "",
    @SerializedName("reward_candy")
    val rewardCandy: Int = 0
)
