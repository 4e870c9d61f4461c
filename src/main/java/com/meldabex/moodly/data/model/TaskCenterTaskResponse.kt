package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/**
 * One task of the task center home. Text fields may be absent and are trimmed by the caller; ext
 * carries extra keys such as the web activity id.
 */
data class TaskCenterTaskResponse(
    @SerializedName("task_id")
    val taskId: String? = null,
    val type: String? = null,
    val title: String? = null,
    val subtitle: String? = null,
    @SerializedName("reward_candy")
    val rewardCandy: Int = 0,
    @SerializedName("reward_prefix")
    val rewardPrefix: String? = null,
    @SerializedName("button_text")
    val buttonText: String? = null,
    @SerializedName("icon_url")
    val iconUrl: String? = null,
    @SerializedName("h5_url")
    val h5Url: String? = null,
    val status: String? = null,
    val platforms: List<TaskCenterPlatformOption?>? = null,
    val submissions: List<TaskCenterSubmissionRecord?>? = null,
    @SerializedName("audit_records")
    val auditRecords: List<TaskCenterAuditRecord?>? = null,
    val ext: Map<String, Any?>? = null
)
