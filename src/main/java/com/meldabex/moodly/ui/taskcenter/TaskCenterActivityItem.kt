/*
 * Immutable UI model for one task-center entry. It holds the display text, candy reward, web link,
 * an optional native action, per-platform choices, and lists of submission and audit records.
 */
package com.meldabex.moodly.ui.taskcenter

/**
 * Only id and title are required. activityId copies id unless it is given separately.
 */
data class TaskCenterActivityItem(
    val id: String,
    val activityId: String = id,
    val title: String,
    val subtitle: String = "",
    val rewardCandy: Int = 0,
    val rewardPrefix: String = "",
    val buttonText: String = "去完成",
    val iconUrl: String = "",
    val h5Url: String = "",
    val status: String = "available",
    val nativeAction: TaskCenterNativeAction? = null,
    val platformOptions: List<TaskCenterPlatformUi> = emptyList(),
    val removableWhenDone: Boolean = true,
    val submissionRecords: List<TaskCenterRecordUi> = emptyList(),
    val auditRecords: List<TaskCenterRecordUi> = emptyList()
)
