/*
 * Drives the task center screen: a Hilt view model keeps one TaskCenterUiState flow and updates it
 * from check-in, profile, task, invite-code, proof-upload and rewarded-ad calls, and top-level
 * mappers turn server task and activity records into TaskCenterActivityItem rows. Loading first
 * tries the single home response through applyTaskCenterHome. Only when that fetch or its mapping
 * fails does it fall back to four parallel requests merged field by field. Each action sets a busy
 * flag or submittingTaskId before its suspend call and clears it on success and on error, and most
 * successful actions end by calling load again.
 */
package com.meldabex.moodly.ui.taskcenter

import android.app.Activity
import android.net.Uri
import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.meldabex.moodly.ads.RewardedAdCoordinator
import com.meldabex.moodly.config.AppFeatureFlags
import com.meldabex.moodly.core.CurrentUserProvider
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.AppActivityConfig
import com.meldabex.moodly.data.model.CheckInInfoResponse
import com.meldabex.moodly.data.model.CycleDay
import com.meldabex.moodly.data.model.RewardedAdActivity
import com.meldabex.moodly.data.model.TaskCenterAuditRecord
import com.meldabex.moodly.data.model.TaskCenterHomeResponse
import com.meldabex.moodly.data.model.TaskCenterPlatformOption
import com.meldabex.moodly.data.model.TaskCenterSubmissionRecord
import com.meldabex.moodly.data.model.TaskCenterTaskResponse
import com.meldabex.moodly.data.model.copyWithMolyBalance
import com.meldabex.moodly.data.repository.CheckInRepository
import com.meldabex.moodly.data.repository.StartupStrategyRepository
import com.meldabex.moodly.data.repository.TaskCenterRepository
import com.meldabex.moodly.data.repository.UserRepository

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Owns the screen state: writes go through _uiState and uiState is its read-only view. The init
 * block starts collecting currentUserProvider.currentUser into TaskCenterViewModelClosure1x1 and
 * then starts the first load. Both run in viewModelScope and stop when the view model is cleared.
 */
@HiltViewModel
class TaskCenterViewModel @Inject constructor(
    internal val checkInRepository: CheckInRepository,
    internal val userRepository: UserRepository,
    internal val startupStrategyRepository: StartupStrategyRepository,
    private val taskCenterRepository: TaskCenterRepository,
    private val currentUserProvider: CurrentUserProvider,
    private val rewardedAdCoordinator: RewardedAdCoordinator
) : ViewModel() {

    /**
     * Internal rather than private, so other code in the module can write it. Every update here
     * copies the current value, so any field not named in a copy keeps its last value.
     */
    internal val _uiState = MutableStateFlow(TaskCenterUiState())
    val uiState: StateFlow<TaskCenterUiState> = _uiState.asStateFlow()

    /**
     * Filled only by completeTask and never cleared in this class. A hidden id stays out of both
     * load paths for the view model's lifetime, even if the server still returns that task.
     */
    private val completedTaskIds = mutableSetOf<String>()

    init {
        // 监听当前用户变化
        viewModelScope.launch {
            // collect suspends while the flow is active, so it needs its own launch; load() after
            // it starts without waiting for the collection.
            currentUserProvider.currentUser.collect(TaskCenterViewModelClosure1x1(this@TaskCenterViewModel))
        }
        load()
    }

    /**
     * showLoading = false is a silent refresh: it never raises isLoading, leaves isLoading
     * unchanged at the end, and does not surface check-in errors. Example: a silent call made
     * while a normal load is running keeps isLoading true until that load finishes.
     */
    fun load(showLoading: Boolean = true) {
        viewModelScope.launch {
            // Clears errorMessage first, so an error from an earlier attempt does not stay on
            // screen after this load succeeds.
            _uiState.value = _uiState.value.copy(
                isLoading = showLoading || _uiState.value.isLoading,
                errorMessage = null
            )

            val aggregateResource = taskCenterRepository.fetchHome()
            // Fast path: it is taken only when the fetch succeeds and applyTaskCenterHome returns
            // true. An exception inside that mapping makes it false, and control falls through to
            // the parallel path below.
            if (aggregateResource is Resource.Success && applyTaskCenterHome(aggregateResource.data)) {
                // A failed profile refresh is ignored here, because the state from the home
                // response is already in place.
                when (val userResult = userRepository.fetchProfile(forceRefresh = true)) {
                    is Resource.Success -> currentUserProvider.update(userResult.data)
                    else -> Unit
                }
                _uiState.value = _uiState.value.copy(
                    isLoading = if (showLoading) false else _uiState.value.isLoading
                )
                return@launch
            }

            // All four start together as children of this coroutine and are awaited one by one
            // below, so the total wait is close to the slowest request, not the sum.
            val checkInDeferred = async(block = TaskCenterViewModelLoadCheckInTaskClosure1x1(this@TaskCenterViewModel))
            val backendTasksDeferred = async(block = TaskCenterViewModelLoadTaskCenterActivityTaskClosure1x1(this@TaskCenterViewModel))
            val legacyActivitiesDeferred = async(block = TaskCenterViewModelLoadProfileActivityTaskClosure1x1(this@TaskCenterViewModel))
            val userDeferred = async(block = TaskCenterViewModelLoadUserTaskClosure1x1(this@TaskCenterViewModel))

            when (val checkInResult = checkInDeferred.await()) {
                is Resource.Success -> {
                    // A non-positive currentCycleDay becomes 1, and a null or empty cycleProgress
                    // becomes the seven-day default. The check-in invite code replaces the stored
                    // one only when it is not blank.
                    _uiState.value = _uiState.value.copy(
                        todayCheckedIn = checkInResult.data.todayCheckedIn,
                        currentCycleDay = checkInResult.data.currentCycleDay.takeIf { it > 0 } ?: 1,
                        todayReward = checkInResult.data.todayReward,
                        cycleProgress = checkInResult.data.cycleProgress.orEmpty().ifEmpty { defaultTaskCenterCycle() },
                        inviteCode = checkInResult.data.inviteCode
                            ?.takeIf { it.isNotBlank() }
                            ?: _uiState.value.inviteCode
                    )
                }

                is Resource.Error -> if (showLoading) {
                    // Only a foreground load shows this error. In a silent refresh, a failed
                    // check-in leaves the previous check-in fields as they are.
                    _uiState.value = _uiState.value.copy(errorMessage = checkInResult.message ?: "签到信息加载失败")
                }

                is Resource.Loading -> Unit
            }

            // Both activity results are optional: an error or loading result adds nothing, so the
            // list can end up holding only the default native items.
            val activities = mutableListOf<AppActivityConfig>()
            when (val backendTasksResult = backendTasksDeferred.await()) {
                is Resource.Success -> activities += backendTasksResult.data
                is Resource.Error -> Unit
                is Resource.Loading -> Unit
            }
            when (val legacyActivitiesResult = legacyActivitiesDeferred.await()) {
                is Resource.Success -> activities += legacyActivitiesResult.data
                is Resource.Error -> Unit
                is Resource.Loading -> Unit
            }
            // Default native items come first. toTaskCenterItems removes duplicate ids only within
            // the fetched configs, keeping the first in the order the two results were added.
            val mergedActivities = defaultNativeTaskItems() + activities.toTaskCenterItems()

            // Filtering happens after the merge, but the invite reward below reads the unfiltered
            // list, so a hidden task can still supply that amount. When no item has the action
            // with a positive reward, the previous value stays.
            val filteredActivities = mergedActivities.filterNot { completedTaskIds.contains(it.id) }

            // 从活动列表中提取邀请好友奖励糖果数
            val inviteRewardCandy = mergedActivities
                .find { it.nativeAction == TaskCenterNativeAction.INVITE_USER }
                ?.rewardCandy
                ?.takeIf { it > 0 } ?: _uiState.value.inviteRewardCandy

            // The list is published before the user result is awaited, so it appears even when
            // that request is slow.
            _uiState.value = _uiState.value.copy(
                activityItems = filteredActivities,
                inviteRewardCandy = inviteRewardCandy
            )

            // A successful profile is pushed to currentUserProvider. It overrides inviteCode only
            // when its code is not blank, so a blank code never erases one already shown.
            when (val userResult = userDeferred.await()) {
                is Resource.Success -> {
                    currentUserProvider.update(userResult.data)
                    if (!userResult.data.inviteCode.isNullOrBlank()) {
                        _uiState.value = _uiState.value.copy(
                            inviteCode = userResult.data.inviteCode.orEmpty()
                        )
                    }
                }

                is Resource.Error -> Unit
                is Resource.Loading -> Unit
            }

            // Same rule as the fast path: only a foreground load turns the spinner off.
            _uiState.value = _uiState.value.copy(
                isLoading = if (showLoading) false else _uiState.value.isLoading
            )
        }
    }

    /**
     * The guard reads state before launching, so a tap after today's check-in, or while one is in
     * flight, does nothing.
     */
    fun doCheckIn() {
        val state = _uiState.value
        if (state.todayCheckedIn || state.isCheckingIn) return

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                isCheckingIn = true,
                errorMessage = null
            )

            when (val result = checkInRepository.doCheckIn()) {
                is Resource.Success -> {
                    val data = result.data
                    // The new balance is written only when a user is cached; otherwise no user is
                    // written here.
                    val currentUser = currentUserProvider.currentUser.value
                    if (currentUser != null) {
                        currentUserProvider.update(currentUser.copyWithMolyBalance(data.newBalance))
                    }

                    // A server day of 0 or less keeps the day from before the call. With day 3,
                    // items for days 1–3 become checked and days 4–7 unchecked. The map starts
                    // from state, the snapshot taken before launch.
                    val resolvedCycleDay = data.currentCycleDay.takeIf { it > 0 }
                        ?: state.currentCycleDay
                    val nextCycleProgress = state.cycleProgress.map { item ->
                        item.copy(checked = item.day <= resolvedCycleDay)
                    }

                    // todayReward becomes the reward just granted, and the success toast uses the
                    // same number.
                    _uiState.value = _uiState.value.copy(
                        isCheckingIn = false,
                        todayCheckedIn = true,
                        currentCycleDay = resolvedCycleDay,
                        todayReward = data.rewardCandy,
                        cycleProgress = nextCycleProgress,
                        toastMessage = "签到成功！+${data.rewardCandy} 糖果"
                    )

                    // 签到后静默刷新任务中心数据
                    load(showLoading = false)
                }

                is Resource.Error -> {
                    val message = result.message ?: "签到失败"
                    // A message containing the already-checked-in text counts as a state sync, not
                    // a failure: todayCheckedIn becomes true and the text shows as a toast instead
                    // of an error.
                    _uiState.value = if (message.contains("今日已签到")) {
                        _uiState.value.copy(
                            isCheckingIn = false,
                            todayCheckedIn = true,
                            toastMessage = message
                        )
                    } else {
                        _uiState.value.copy(
                            isCheckingIn = false,
                            errorMessage = message
                        )
                    }
                }

                is Resource.Loading -> Unit
            }
        }
    }

    fun submitInviteCode(rawCode: String) {
        // Trim and upper-case happen before the blank check, so " ab12 " is sent as "AB12".
        // Whitespace-only input shows only a prompt toast.
        val inviteCode = rawCode.trim().uppercase()
        if (inviteCode.isBlank()) {
            _uiState.value = _uiState.value.copy(toastMessage = "请输入邀请码")
            return
        }
        if (_uiState.value.isSubmittingInviteCode) {
            return
        }

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                isSubmittingInviteCode = true,
                errorMessage = null
            )

            when (val result = userRepository.redeemInviteCode(inviteCode)) {
                is Resource.Success -> {
                    _uiState.value = _uiState.value.copy(
                        isSubmittingInviteCode = false,
                        toastMessage = buildString {
                            append("邀请码填写成功")
                            // The reward part is added only when the candy feature flag is on and
                            // redeemerRewardCandy > 0; otherwise the toast is the bare success
                            // text.
                            if (
                                AppFeatureFlags.candyEntryEnabled &&
                                result.data.redeemerRewardCandy > 0
                            ) {
                                append("，奖励 ")
                                append(result.data.redeemerRewardCandy)
                                append(" 糖果")
                            }
                        }
                    )
                    // A full load with spinner follows, so invite and reward fields reflect the
                    // redemption.
                    load()
                }

                is Resource.Error -> {
                    _uiState.value = _uiState.value.copy(
                        isSubmittingInviteCode = false,
                        errorMessage = result.message ?: "邀请码填写失败，请稍后重试"
                    )
                }

                is Resource.Loading -> Unit
            }
        }
    }

    fun submitTaskProof(
        target: TaskCenterProofTarget,
        proofUrl: String? = null
    ) {
        // One submission at a time across all tasks: any non-null submittingTaskId, including the
        // rewarded-ad id, blocks a new proof.
        if (_uiState.value.submittingTaskId != null) return

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                submittingTaskId = target.taskId,
                errorMessage = null
            )
            submitTaskProofInternal(target, proofUrl)
        }
    }

    /**
     * The image is uploaded first, and the upload's data is passed on as the proof URL. If the
     * upload fails, the task is never submitted, so submittingTaskId is cleared here rather than
     * in submitTaskProofInternal.
     */
    fun uploadAndSubmitTaskProof(
        target: TaskCenterProofTarget,
        fileName: String,
        bytes: ByteArray,
        mimeType: String
    ) {
        if (_uiState.value.submittingTaskId != null) return

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                submittingTaskId = target.taskId,
                errorMessage = null
            )
            when (val uploadResult = userRepository.uploadImage(fileName, bytes, mimeType)) {
                is Resource.Success -> submitTaskProofInternal(target, uploadResult.data)
                is Resource.Error -> _uiState.value = _uiState.value.copy(
                    submittingTaskId = null,
                    errorMessage = uploadResult.message ?: "截图上传失败，请稍后重试"
                )
                is Resource.Loading -> Unit
            }
        }
    }

    /**
     * The caller must already have set submittingTaskId. This method clears it on both success and
     * error, then reloads after success.
     */
    private suspend fun submitTaskProofInternal(
        target: TaskCenterProofTarget,
        proofUrl: String?
    ) {
        when (val result = taskCenterRepository.submitTask(
            taskId = target.taskId,
            platform = target.platform,
            proofUrl = proofUrl
        )) {
            is Resource.Success -> {
                // The status is trimmed and lower-cased, so " Pending " picks the awaiting-review
                // toast. Any other status uses the reward toast when rewardCandy > 0, else plain
                // success.
                val normalizedStatus = result.data.status.trim().lowercase()
                _uiState.value = _uiState.value.copy(
                    submittingTaskId = null,
                    toastMessage = when (normalizedStatus) {
                        "pending" -> "提交成功，等待审核"
                        else -> if (result.data.rewardCandy > 0) {
                            "提交成功，奖励 ${result.data.rewardCandy} 糖果"
                        } else {
                            "提交成功"
                        }
                    }
                )
                load()
            }

            is Resource.Error -> {
                _uiState.value = _uiState.value.copy(
                    submittingTaskId = null,
                    errorMessage = result.message ?: "任务提交失败，请稍后重试"
                )
            }

            is Resource.Loading -> Unit
        }
    }

    fun clearToast() {
        _uiState.value = _uiState.value.copy(toastMessage = null)
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(errorMessage = null)
    }

    /**
     * Returns at once when state holds no rewarded ad (applyTaskCenterHome stores only enabled
     * ones) or when an ad is already showing.
     */
    fun watchRewardedAd(activity: Activity) {
        val currentRewardedAd = _uiState.value.rewardedAd ?: return
        if (_uiState.value.submittingTaskId == REWARDED_AD_TASK_ID) return

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                submittingTaskId = REWARDED_AD_TASK_ID,
                errorMessage = null
            )

            // Unavailable ends here, showing its message as an error, with no refresh. Completed
            // clears the busy id and goes on to compare claim counts.
            when (val result = rewardedAdCoordinator.show(activity, currentRewardedAd)) {
                is RewardedAdCoordinator.Result.Unavailable -> {
                    _uiState.value = _uiState.value.copy(
                        submittingTaskId = null,
                        errorMessage = result.message
                    )
                    return@launch
                }

                RewardedAdCoordinator.Result.Completed -> Unit
            }

            _uiState.value = _uiState.value.copy(
                submittingTaskId = null
            )

            // Example: dailyLimit 5, claimedToday 2 before the ad, and 3 after the refresh give
            // didReward true and 2 remaining. If the refresh returns null, the latest count equals
            // the previous one, so the fallback toast is shown.
            val refreshedRewardedAd = refreshRewardedAdState()
            val previousClaimedToday = currentRewardedAd.claimedToday
            val latestClaimedToday = refreshedRewardedAd?.claimedToday ?: previousClaimedToday
            val latestRemaining = (refreshedRewardedAd ?: currentRewardedAd).dailyLimit - latestClaimedToday
            val didReward = latestClaimedToday > previousClaimedToday
            _uiState.value = _uiState.value.copy(
                toastMessage = when {
                    didReward -> "糖果已到账 +${currentRewardedAd.rewardCandy}，今日剩余 ${latestRemaining.coerceAtLeast(0)} 次"
                    else -> "广告已关闭，奖励到账后会自动同步"
                }
            )
        }
    }

    /**
     * Hides a task locally, with no server call. The id is remembered, so later loads filter it
     * out too.
     */
    fun completeTask(taskId: String) {
        completedTaskIds.add(taskId)
        val updated = _uiState.value.activityItems.filterNot { it.id == taskId }
        _uiState.value = _uiState.value.copy(activityItems = updated)
    }

    /**
     * Mirrors load's fast path but returns the raw rewardedAd from the response, not the
     * enabled-only value stored in state. Returns null when the fetch or the apply fails.
     */
    private suspend fun refreshRewardedAdState(): RewardedAdActivity? {
        val resource = taskCenterRepository.fetchHome()
        if (resource !is Resource.Success || !applyTaskCenterHome(resource.data)) {
            return null
        }
        when (val userResult = userRepository.fetchProfile(forceRefresh = true)) {
            is Resource.Success -> currentUserProvider.update(userResult.data)
            else -> Unit
        }
        return resource.data.rewardedAd
    }

    /**
     * Builds the whole next state in one copy and assigns it once inside runCatching. An exception
     * while mapping leaves the state untouched and returns false. Here the list comes only from
     * data.tasks, with no default native items. inviteCode falls back to the check-in code when
     * blank, and inviteRewardCandy keeps its previous value.
     */
    private fun applyTaskCenterHome(data: TaskCenterHomeResponse): Boolean {
        return runCatching {
            // A missing check-in block becomes a default CheckInInfoResponse, which then gets the
            // same day and cycle fallbacks as the parallel path.
            val checkIn = data.checkIn ?: CheckInInfoResponse()
            val mergedActivities = data.tasks
                .orEmpty()
                .mapNotNull { it.toActivityItem() }
                .filterNot { completedTaskIds.contains(it.id) }
            val nextState = _uiState.value.copy(
                rewardedAd = data.rewardedAd?.takeIf { it.enabled },
                todayCheckedIn = checkIn.todayCheckedIn,
                currentCycleDay = checkIn.currentCycleDay.takeIf { it > 0 } ?: 1,
                todayReward = checkIn.todayReward,
                cycleProgress = checkIn.cycleProgress.orEmpty().ifEmpty { defaultTaskCenterCycle() },
                inviteCode = data.inviteCode.trimOrEmpty().ifBlank { checkIn.inviteCode.trimOrEmpty() },
                activityItems = mergedActivities,
                inviteRewardCandy = _uiState.value.inviteRewardCandy,
            )
            _uiState.value = nextState
        }.onFailure { throwable ->
            Log.w("TaskCenterViewModel", "Failed to apply task center home, falling back", throwable)
        }.isSuccess
    }

    private companion object {
        /**
         * Used as submittingTaskId while an ad is showing, so the proof submissions and the ad
         * share one busy slot.
         */
        const val REWARDED_AD_TASK_ID = "rewarded_ad"
    }
}

private const val TASK_CENTER_LOG_TAG = "TaskCenterViewModel"
private const val PROFILE_ACTIVITY_SCENE = "profile_activity"
private const val TASK_CENTER_SCENE = "task_center"

/**
 * Maps one server task to a row. Returns null for a null task, a blank task id, or the excluded
 * types; the return inside the when exits the whole function. Types are trimmed and matched
 * ignoring case, and unknown types get no native action.
 */
internal fun TaskCenterTaskResponse?.toActivityItem(): TaskCenterActivityItem? {
    if (this == null) return null
    val resolvedTaskId = taskId.trimOrEmpty()
    if (resolvedTaskId.isBlank()) return null
    // The activity id is the first non-blank ext key, then the activityId query of h5Url, then the
    // task id itself.
    val resolvedWebActivityId = webActivityId(resolvedTaskId)
    // rawStatus decides the button text and is the fallback status for submission and audit
    // records. The row's own status becomes "available" when it is blank.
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
        activityId = resolvedWebActivityId,
        title = title.trimOrEmpty().ifBlank { "活动任务" },
        subtitle = subtitle.trimOrEmpty(),
        rewardCandy = rewardCandy,
        rewardPrefix = rewardPrefix.trimOrEmpty(),
        buttonText = taskCenterButtonText(buttonText.trimOrEmpty(), rawStatus),
        iconUrl = iconUrl.trimOrEmpty(),
        h5Url = h5Url.trimOrEmpty().appendingActivityIdQueryIfNeeded(resolvedWebActivityId),
        status = rawStatus.ifBlank { "available" },
        nativeAction = resolvedNativeAction,
        platformOptions = platforms.orEmpty().mapNotNull { it.toPlatformUi() },
        submissionRecords = submissions.orEmpty().mapIndexedNotNull { index, record ->
            record.toSubmissionRecordUi(index, rawStatus)
        },
        auditRecords = auditRecords.orEmpty().mapIndexedNotNull { index, record ->
            record.toAuditRecordUi(index, rawStatus)
        }
    )
}

/**
 * An option is dropped only when platform, title and both URLs are all blank. Any one non-blank
 * field keeps it, and the button text defaults when blank.
 */
private fun TaskCenterPlatformOption?.toPlatformUi(): TaskCenterPlatformUi? {
    if (this == null) return null
    val resolvedPlatform = platform.trimOrEmpty()
    val resolvedTitle = title.trimOrEmpty()
    val resolvedH5Url = h5Url.trimOrEmpty()
    val resolvedAppUrl = appUrl.trimOrEmpty()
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

/**
 * Titles are 1-based. Example: index 0 with platform "xhs" gives "提交 1 · 小红书", and a blank
 * platform gives just "提交 1".
 */
private fun TaskCenterSubmissionRecord?.toSubmissionRecordUi(index: Int, fallbackStatus: String): TaskCenterRecordUi? {
    if (this == null) return null
    val platformSuffix = platform.trimOrEmpty().takeIf { it.isNotBlank() }?.let { " · ${platformDisplayName(it)}" }
    val recordTitle = "提交 ${index + 1}${platformSuffix ?: ""}"
    // Non-blank parts are joined with " · ". A proof URL, no note and 20 candy give "已上传截图 · 奖励 20
    // 糖果". All parts empty give an empty string.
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

/**
 * Same layout as submission records, but with no platform suffix and no proof URL passed to the
 * record. The record's status falls back to the task status.
 */
private fun TaskCenterAuditRecord?.toAuditRecordUi(index: Int, fallbackStatus: String): TaskCenterRecordUi? {
    if (this == null) return null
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

/**
 * Null becomes an empty string, so callers can chain ifBlank and isBlank without null checks.
 */
internal fun String?.trimOrEmpty(): String = this?.trim() ?: ""

/**
 * seen.add returns false for an id already in the set, so filter drops the repeat. Ids are
 * compared after toTaskCenterItem has removed disabled, completed and unusable configs.
 */
internal fun List<AppActivityConfig>.toTaskCenterItems(): List<TaskCenterActivityItem> {
    // Keeps only the first item for each id
    val seen = mutableSetOf<String>()
    return mapNotNull { config -> config.toTaskCenterItem() }.filter {
        seen.add(it.id)
    }
}

/**
 * Returns null for disabled or completed configs. Reward candy comes from the first integer ext
 * key; otherwise the digits of the reward text are used. Example: "+30" gives 30. Digits are
 * concatenated, so "3 x 50" gives 350, and text with no digits gives 0. A blank id falls back to
 * the title.
 */
private fun AppActivityConfig.toTaskCenterItem(): TaskCenterActivityItem? {
    if (!enabled || isCompletedTask()) return null
    val resolvedTargetUrl = targetUrl
    val resolvedWebActivityId = webActivityId
    val resolvedH5Url = resolvedTargetUrl.appendingActivityIdQueryIfNeeded(resolvedWebActivityId)
    return TaskCenterActivityItem(
        id = id.ifBlank { title },
        activityId = resolvedWebActivityId,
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
        it.h5Url.isNotBlank() || it.title.isNotBlank()
    }
}

/**
 * Uses the first non-blank of the four ext keys, else the config's own id, without the title
 * fallback that the row id has.
 */
private val AppActivityConfig.webActivityId: String
    get() {
        return ext.stringValue("operationActivityId", "operation_activity_id", "activityId", "activity_id") ?: id
    }

/**
 * Order: ext keys, then the activityId query of h5Url, then fallback. A task whose URL already
 * carries the id thus keeps it.
 */
private fun TaskCenterTaskResponse.webActivityId(fallback: String): String {
    return ext.stringValue("operationActivityId", "operation_activity_id", "activityId", "activity_id")
        ?: h5Url.activityIdQueryValue()
        ?: fallback
}

/**
 * Reads only the activityId query parameter. A parse failure, a missing value or a blank value all
 * give null.
 */
private fun String?.activityIdQueryValue(): String? {
    val uri = runCatching { Uri.parse(this) }.getOrNull() ?: return null
    return uri.getQueryParameter("activityId")?.trim()?.takeIf { it.isNotBlank() }
}

/**
 * Leaves the URL unchanged when the URL or the id is blank, the scheme is not http or https, or an
 * activityId is already present. Otherwise it appends the id. Example: an https URL with query a=1
 * and id 42 ends with a=1&activityId=42.
 */
private fun String.appendingActivityIdQueryIfNeeded(activityId: String): String {
    val targetUrl = this
    val id = activityId.trim()
    if (targetUrl.isBlank() || id.isBlank()) return targetUrl
    val uri = runCatching { Uri.parse(targetUrl) }.getOrNull() ?: return targetUrl
    if (uri.scheme?.lowercase() !in setOf("http", "https")) return targetUrl
    if (!uri.getQueryParameter("activityId").isNullOrBlank()) return targetUrl

    return uri.buildUpon()
        .appendQueryParameter("activityId", id)
        .build()
        .toString()
}

/**
 * Status wins over server text: the four finished statuses, pending and rejected each get fixed
 * text. Only other statuses use rawValue, defaulting when it is blank.
 */
private fun taskCenterButtonText(rawValue: String, status: String): String {
    return when (status.trim().lowercase()) {
        "completed", "done", "claimed", "approved" -> "已完成"
        "pending" -> "审核中"
        "rejected" -> "重新提交"
        else -> rawValue.trim().ifBlank { "去完成" }
    }
}

/**
 * Matches case-insensitive aliases. Unknown platforms are shown trimmed, as given.
 */
private fun platformDisplayName(platform: String): String {
    return when (platform.trim().lowercase()) {
        "douyin", "tiktok" -> "抖音"
        "xhs", "redbook", "xiaohongshu" -> "小红书"
        else -> platform.trim()
    }
}

/**
 * booleanValue stops at the first key with a readable value, so "completed": false ends the check
 * even if "done": true follows. The status test runs only when no flag returned true.
 */
private fun AppActivityConfig.isCompletedTask(): Boolean {
    if (ext?.booleanValue("completed", "is_completed", "done", "finished", "claimed", "reward_claimed", "rewardClaimed") == true) {
        return true
    }

    return ext?.stringValue("status", "task_status", "taskStatus")
        ?.trim()
        ?.lowercase() in setOf("completed", "done", "finished", "claimed")
}

/**
 * The parallel load path always prepends this item, and completeTask can hide it by its id.
 */
internal fun defaultNativeTaskItems(): List<TaskCenterActivityItem> {
    return listOf(
        TaskCenterActivityItem(
            id = "native_follow_official",
            title = "关注抖音 & 小红书官方号",
            rewardCandy = 100,
            nativeAction = TaskCenterNativeAction.FOLLOW_OFFICIAL
        )
    )
}

/**
 * Used when the server sends no cycle: seven unchecked days totalling 330 candy.
 */
internal fun defaultTaskCenterCycle(): List<CycleDay> {
    return listOf(
        CycleDay(day = 1, reward = 40, checked = false),
        CycleDay(day = 2, reward = 50, checked = false),
        CycleDay(day = 3, reward = 40, checked = false),
        CycleDay(day = 4, reward = 40, checked = false),
        CycleDay(day = 5, reward = 50, checked = false),
        CycleDay(day = 6, reward = 40, checked = false),
        CycleDay(day = 7, reward = 70, checked = false)
    )
}

/**
 * Returns the first key whose value, converted to text and trimmed, is not blank. A number 42
 * gives "42", and a blank string moves on to the next key.
 */
private fun Map<String, Any?>?.stringValue(vararg keys: String): String? {
    if (this == null) return null
    for (key in keys) {
        val value = this[key]?.toString()?.trim().orEmpty()
        if (value.isNotBlank()) return value
    }
    return null
}

/**
 * Numbers are truncated first, so 2 gives true and 0.5 gives false. A string outside both word
 * lists, like "maybe", moves on to the next key rather than returning.
 */
private fun Map<String, Any?>?.booleanValue(vararg keys: String): Boolean? {
    if (this == null) return null
    for (key in keys) {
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

/**
 * Numbers are truncated, so 12.9 gives 12. The string "12.9" fails toIntOrNull and moves on to the
 * next key.
 */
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
