package com.meldabex.moodly.ui.taskcenter

import android.net.Uri
import com.meldabex.moodly.data.model.AppActivityConfig
import com.meldabex.moodly.data.model.CycleDay
import com.meldabex.moodly.data.model.TaskCenterAuditRecord
import com.meldabex.moodly.data.model.TaskCenterPlatformOption
import com.meldabex.moodly.data.model.TaskCenterSubmissionRecord
import com.meldabex.moodly.data.model.TaskCenterTaskResponse

private const val TASK_CENTER_LOG_TAG = "TaskCenterViewModel"
private const val PROFILE_ACTIVITY_SCENE = "profile_activity"
private const val TASK_CENTER_SCENE = "task_center"

internal fun TaskCenterTaskResponse?.toActivityItem(): TaskCenterActivityItem? {
    if (this == null) return null
    val resolvedTaskId = taskId.trimOrEmpty()
    // A task without an id yields no item, since the id is the identity used for the item.
    if (resolvedTaskId.isBlank()) return null
    val resolvedWebActivityId = webActivityId(resolvedTaskId)
    val rawStatus = status.trimOrEmpty()
    // Invite and review tasks are not shown in the task center
    val resolvedNativeAction = when (type.trimOrEmpty().lowercase()) {
        "follow_official" -> TaskCenterNativeAction.FOLLOW_OFFICIAL
        "invite_user", "review_activity" -> return null
        "app_review" -> TaskCenterNativeAction.APP_REVIEW
        else -> null
    }
    return TaskCenterActivityItem(
        id = resolvedTaskId,
        webActivityId = resolvedWebActivityId,
        title = title.trimOrEmpty().ifBlank { "活动任务" },
        subtitle = subtitle.trimOrEmpty(),
        rewardCandy = rewardCandy,
        rewardPrefix = rewardPrefix.trimOrEmpty(),
        buttonText = taskCenterButtonText(buttonText.trimOrEmpty(), rawStatus),
        iconUrl = iconUrl.trimOrEmpty(),
        h5Url = h5Url.trimOrEmpty().appendingActivityIdQueryIfNeeded(resolvedWebActivityId),
        status = rawStatus.ifBlank { "available" },
        nativeAction = resolvedNativeAction,
        platforms = platforms.orEmpty().mapNotNull { it.toPlatformUi() },
        submissionRecords = submissions.orEmpty().mapIndexedNotNull { index, record ->
            record.toSubmissionRecordUi(index, rawStatus)
        },
        auditRecords = auditRecords.orEmpty().mapIndexedNotNull { index, record ->
            record.toAuditRecordUi(index, rawStatus)
        }
    )
}

private fun TaskCenterPlatformOption?.toPlatformUi(): TaskCenterPlatformUi? {
    if (this == null) return null
    val resolvedPlatform = platform.trimOrEmpty()
    val resolvedTitle = title.trimOrEmpty()
    val resolvedH5Url = h5Url.trimOrEmpty()
    val resolvedAppUrl = appUrl.trimOrEmpty()
    // An option is dropped only when platform, title and both URLs are all blank; subtitle, icon
    // and button text alone do not keep it.
    if (resolvedPlatform.isBlank() && resolvedTitle.isBlank() && resolvedH5Url.isBlank() && resolvedAppUrl.isBlank()) {
        return null
    }
    return TaskCenterPlatformUi(
        resolvedPlatform,
        resolvedTitle,
        subtitle.trimOrEmpty(),
        iconUrl.trimOrEmpty(),
        resolvedH5Url,
        resolvedAppUrl,
        buttonText.trimOrEmpty().ifBlank { "去完成" }
    )
}

private fun TaskCenterSubmissionRecord?.toSubmissionRecordUi(index: Int, fallbackStatus: String): TaskCenterRecordUi? {
    if (this == null) return null
    val platformSuffix = platform.trimOrEmpty().takeIf { it.isNotBlank() }?.let { " · ${platformDisplayName(it)}" }
    // Numbering is 1-based from the list index, and null records still take up a number. For
    // example, [null, record] titles the record "提交 2".
    val recordTitle = "提交 ${index + 1}${platformSuffix ?: ""}"
    val detail = listOfNotNull(
        proofUrl.trimOrEmpty().takeIf { it.isNotBlank() }?.let { "已上传截图" },
        note.trimOrEmpty().takeIf { it.isNotBlank() },
        rewardCandy.takeIf { it > 0 }?.let { "奖励 $it 糖果" }
    ).joinToString(" · ")
    return TaskCenterRecordUi(
        recordTitle,
        detail,
        status.trimOrEmpty().ifBlank { fallbackStatus },
        submittedAt.trimOrEmpty(),
        proofUrl.trimOrEmpty()
    )
}

private fun TaskCenterAuditRecord?.toAuditRecordUi(index: Int, fallbackStatus: String): TaskCenterRecordUi? {
    if (this == null) return null
    // Numbering is 1-based from the list index, as for submissions.
    val recordTitle = "审核 ${index + 1}"
    val detail = listOfNotNull(
        reason.trimOrEmpty().takeIf { it.isNotBlank() },
        note.trimOrEmpty().takeIf { it.isNotBlank() },
        rewardCandy.takeIf { it > 0 }?.let { "奖励 $it 糖果" }
    ).joinToString(" · ")
    return TaskCenterRecordUi(
        recordTitle,
        detail,
        status.trimOrEmpty().ifBlank { fallbackStatus },
        auditedAt.trimOrEmpty()
    )
}

internal fun String?.trimOrEmpty(): String = this?.trim() ?: ""

internal fun List<AppActivityConfig>.toTaskCenterItems(): List<TaskCenterActivityItem> {
    // Keeps only the first item for each id
    val seen = mutableSetOf<String>()
    // The filter runs after mapping, so a disabled or completed entry does not claim its id; the
    // first surviving item per id wins and list order decides which one that is.
    return mapNotNull { config -> config.toTaskCenterItem() }.filter {
        // Set.add returns false for an id already seen, which drops later duplicates.
        seen.add(it.id)
    }
}

private fun AppActivityConfig.toTaskCenterItem(): TaskCenterActivityItem? {
    if (!enabled || isCompletedTask()) return null
    val resolvedTargetUrl = targetUrl
    val resolvedWebActivityId = webActivityId
    val resolvedH5Url = resolvedTargetUrl.appendingActivityIdQueryIfNeeded(resolvedWebActivityId)
    return TaskCenterActivityItem(
        id = id.ifBlank { title },
        webActivityId = resolvedWebActivityId,
        title = title.trim().ifBlank { name?.trim().orEmpty().ifBlank { "活动任务" } },
        subtitle = effectiveSubtitle,
        rewardCandy = ext.intValue(
            "reward_candy",
            "rewardCandy",
            "candy_amount",
            "candyAmount",
            "reward_amount",
            "rewardAmount"
        ) ?: ext.stringValue("reward_text", "rewardText")?.filter { it.isDigit() }?.toIntOrNull() ?: 0,
        rewardPrefix = ext.stringValue("reward_prefix", "rewardPrefix").orEmpty(),
        buttonText = confirmText?.trim().orEmpty().ifBlank { "去完成" },
        iconUrl = ext.stringValue("icon_url", "iconUrl", "icon", "task_icon_url", "taskIconUrl")
            ?: imageUrl?.trim().orEmpty(),
        h5Url = resolvedH5Url,
        status = ext.stringValue("status", "task_status", "taskStatus").orEmpty().ifBlank { "available" },
        nativeAction = null
    ).takeIf {
        // An item is kept only when it has either a link or a title.
        it.h5Url.isNotBlank() || it.title.isNotBlank()
    }
}

private val AppActivityConfig.webActivityId: String
    get() {
        return ext.stringValue("operationActivityId", "operation_activity_id", "activityId", "activity_id") ?: id
    }

private fun TaskCenterTaskResponse.webActivityId(fallback: String): String {
    return ext.stringValue("operationActivityId", "operation_activity_id", "activityId", "activity_id")
        ?: h5Url.activityIdQueryValue()
        ?: fallback
}

private fun String?.activityIdQueryValue(): String? {
    // A parse failure or a missing or blank activityId gives null, so the caller falls back to the
    // next source.
    val uri = runCatching { Uri.parse(this) }.getOrNull() ?: return null
    return uri.getQueryParameter("activityId")?.trim()?.takeIf { it.isNotBlank() }
}

private fun String.appendingActivityIdQueryIfNeeded(activityId: String): String {
    val targetUrl = this
    val id = activityId.trim()
    // A blank URL stays blank so that the later checks on h5Url still see an empty link.
    if (targetUrl.isBlank() || id.isBlank()) return targetUrl
    val uri = runCatching { Uri.parse(targetUrl) }.getOrNull() ?: return targetUrl
    // Only http and https URLs get the query appended; other schemes are returned untouched.
    if (uri.scheme?.lowercase() !in setOf("http", "https")) return targetUrl
    // An existing activityId query is never overwritten, so a URL that already carries one keeps
    // its own value even if it differs from the resolved id.
    if (!uri.getQueryParameter("activityId").isNullOrBlank()) return targetUrl

    return uri.buildUpon()
        .appendQueryParameter("activityId", id)
        .build()
        .toString()
}

private fun taskCenterButtonText(rawValue: String, status: String): String {
    // A known status overrides any server button text; the match trims and lowercases the status
    // first.
    return when (status.trim().lowercase()) {
        "completed", "done", "claimed", "approved" -> "已完成"
        "pending" -> "审核中"
        "rejected" -> "重新提交"
        else -> rawValue.trim().ifBlank { "去完成" }
    }
}

private fun platformDisplayName(platform: String): String {
    return when (platform.trim().lowercase()) {
        "douyin", "tiktok" -> "抖音"
        "xhs", "redbook", "xiaohongshu" -> "小红书"
        else -> platform.trim()
    }
}

private fun AppActivityConfig.isCompletedTask(): Boolean {
    // Returns on the first key present with a recognized value; a completed flag that is present
    // but false still lets the status string below mark the task as completed.
    if (ext?.booleanValue("completed", "is_completed", "done", "finished", "claimed", "reward_claimed", "rewardClaimed") == true) {
        return true
    }

    return ext?.stringValue("status", "task_status", "taskStatus")
        ?.trim()
        ?.lowercase() in setOf("completed", "done", "finished", "claimed")
}

internal fun defaultNativeTaskItems(): List<TaskCenterActivityItem> {
    return listOf(
        TaskCenterActivityItem(
            id = "native_follow_official",
            title = "关注抖音 & 小红书官方号",
            rewardCandy = 100,
            isNative = true,
            nativeAction = TaskCenterNativeAction.FOLLOW_OFFICIAL
        )
    )
}

internal fun defaultTaskCenterCycle(): List<CycleDay> {
    return listOf(
        CycleDay(dayIndex = 1, candyCount = 40, isRepairable = false),
        CycleDay(dayIndex = 2, candyCount = 50, isRepairable = false),
        CycleDay(dayIndex = 3, candyCount = 40, isRepairable = false),
        CycleDay(dayIndex = 4, candyCount = 40, isRepairable = false),
        CycleDay(dayIndex = 5, candyCount = 50, isRepairable = false),
        CycleDay(dayIndex = 6, candyCount = 40, isRepairable = false),
        CycleDay(dayIndex = 7, candyCount = 70, isRepairable = false)
    )
}

private fun Map<String, Any?>?.stringValue(vararg keys: String): String? {
    if (this == null) return null
    for (key in keys) {
        // A non-string value is matched through toString, so a numeric 7 becomes "7"; a blank
        // value falls through to the next key.
        val value = this[key]?.toString()?.trim().orEmpty()
        if (value.isNotBlank()) return value
    }
    return null
}

private fun Map<String, Any?>?.booleanValue(vararg keys: String): Boolean? {
    if (this == null) return null
    for (key in keys) {
        // A string that matches neither list falls through to the next key instead of returning
        // false.
        when (val value = this[key]) {
            is Boolean -> return value
            is Number -> return value.toInt() != 0
            is String -> when (value.trim().lowercase()) {
                "1", "true", "yes", "on", "completed", "done", "finished", "claimed" -> return true
                "0", "false", "no", "off", "todo", "pending" -> return false
            }
        }
    }
    return null
}

private fun Map<String, Any?>?.intValue(vararg keys: String): Int? {
    if (this == null) return null
    for (key in keys) {
        when (val value = this[key]) {
            is Number -> return value.toInt()
            is String -> value.trim().toIntOrNull()?.let { return it }
        }
    }
    return null
}
