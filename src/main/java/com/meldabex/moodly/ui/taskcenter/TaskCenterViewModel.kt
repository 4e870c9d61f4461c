package com.meldabex.moodly.ui.taskcenter

import android.app.Activity
import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.meldabex.moodly.ads.RewardedAdCoordinator
import com.meldabex.moodly.config.AppFeatureFlags
import com.meldabex.moodly.core.CurrentUserProvider
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.CheckInInfoResponse
import com.meldabex.moodly.data.model.RewardedAdActivity
import com.meldabex.moodly.data.model.TaskCenterHomeResponse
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

@HiltViewModel
class TaskCenterViewModel @Inject constructor(
    internal val checkInRepository: CheckInRepository,
    internal val userRepository: UserRepository,
    internal val startupStrategyRepository: StartupStrategyRepository,
    private val taskCenterRepository: TaskCenterRepository,
    private val currentUserProvider: CurrentUserProvider,
    private val rewardedAdCoordinator: RewardedAdCoordinator
) : ViewModel() {

    internal val _uiState = MutableStateFlow(TaskCenterUiState())
    val uiState: StateFlow<TaskCenterUiState> = _uiState.asStateFlow()

    private val completedTaskIds = mutableSetOf<String>()

    init {
        // 监听当前用户变化
        viewModelScope.launch {
            currentUserProvider.currentUser.collect(TaskCenterViewModelClosure1x1(this@TaskCenterViewModel))
        }
        load()
    }

    fun load(showLoading: Boolean = true) {
        viewModelScope.launch {
            // A silent reload (showLoading = false) never clears a spinner that another load
            // already started; only a loading reload turns it off at the end.
            _uiState.value = _uiState.value.copy(
                isLoading = showLoading || _uiState.value.isLoading,
                error = null
            )

            val aggregateResource = taskCenterRepository.fetchHome()
            // Fast path: if the aggregated home endpoint succeeds and applies cleanly, the four
            // parallel fallback requests below are skipped entirely.
            if (aggregateResource is Resource.Success && applyTaskCenterHome(aggregateResource.data)) {
                when (val userResult = userRepository.fetchProfile(forceRefresh = true)) {
                    is Resource.Success -> currentUserProvider.update(userResult.data)
                    else -> Unit
                }
                _uiState.value = _uiState.value.copy(
                    isLoading = if (showLoading) false else _uiState.value.isLoading
                )
                return@launch
            }

            // Fallback path: the four sources are fetched concurrently, but the results are
            // applied in a fixed order, check-in, then activities, then user.
            val checkInDeferred = async(block = TaskCenterViewModelLoadCheckInTaskClosure1x1(this@TaskCenterViewModel))
            val backendTasksDeferred = async(block = TaskCenterViewModelLoadTaskCenterActivityTaskClosure1x1(this@TaskCenterViewModel))
            val legacyActivitiesDeferred = async(block = TaskCenterViewModelLoadProfileActivityTaskClosure1x1(this@TaskCenterViewModel))
            val userDeferred = async(block = TaskCenterViewModelLoadUserTaskClosure1x1(this@TaskCenterViewModel))

            when (val checkInResult = checkInDeferred.await()) {
                is Resource.Success -> {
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
                    // Check-in errors are surfaced only on user-visible loads, so a silent refresh
                    // never shows an error.
                    _uiState.value = _uiState.value.copy(error = checkInResult.message ?: "签到信息加载失败")
                }

                is Resource.Loading -> Unit
            }

            val activities = mutableListOf<TaskCenterActivityItem>()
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
            // Built-in native tasks always come first, followed by backend and profile activities
            // in that order.
            val mergedActivities = defaultNativeTaskItems() + activities.toTaskCenterItems()

            // Tasks hidden locally via completeTask stay hidden across reloads for the life of
            // this ViewModel, even if the server still returns them.
            val filteredActivities = mergedActivities.filterNot { completedTaskIds.contains(it.id) }

            // 从活动列表中提取邀请好友奖励糖果数
            val inviteRewardCandy = mergedActivities
                .find { it.nativeAction == TaskCenterNativeAction.INVITE_USER }
                ?.rewardCandy
                ?.takeIf { it > 0 } ?: _uiState.value.inviteRewardCandy

            _uiState.value = _uiState.value.copy(
                activityItems = filteredActivities,
                inviteRewardCandy = inviteRewardCandy
            )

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

            _uiState.value = _uiState.value.copy(
                isLoading = if (showLoading) false else _uiState.value.isLoading
            )
        }
    }

    fun doCheckIn() {
        val state = _uiState.value
        // Guards against double taps and repeat check-ins; the state is checked before the
        // coroutine starts, so rapid calls are dropped synchronously.
        if (state.todayCheckedIn || state.isCheckingIn) return

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                isCheckingIn = true,
                error = null
            )

            when (val result = checkInRepository.doCheckIn()) {
                is Resource.Success -> {
                    val data = result.data
                    val currentUser = currentUserProvider.currentUser.value
                    if (currentUser != null) {
                        currentUserProvider.update(currentUser.copyWithMolyBalance(data.newBalance))
                    }

                    // A non-positive day from the server keeps the day captured before the
                    // request.
                    val resolvedCycleDay = data.currentCycleDay.takeIf { it > 0 }
                        ?: state.currentCycleDay
                    // Marks every cycle day up to and including the resolved day as done. Example:
                    // day 3 → days 1–3 done and day 4 onward not done.
                    val nextCycleProgress = state.cycleProgress.map { item ->
                        item.copy(done = item.day <= resolvedCycleDay)
                    }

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
                    // The server's "already checked in" error is treated as success-like: the
                    // button is locked and a toast is shown instead of an error.
                    _uiState.value = if (message.contains("今日已签到")) {
                        _uiState.value.copy(
                            isCheckingIn = false,
                            todayCheckedIn = true,
                            toastMessage = message
                        )
                    } else {
                        _uiState.value.copy(
                            isCheckingIn = false,
                            error = message
                        )
                    }
                }

                is Resource.Loading -> Unit
            }
        }
    }

    fun submitInviteCode(rawCode: String) {
        // Codes are matched case-insensitively by normalizing to trimmed upper case before
        // sending; blank input never reaches the network.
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
                error = null
            )

            when (val result = userRepository.redeemInviteCode(inviteCode)) {
                is Resource.Success -> {
                    _uiState.value = _uiState.value.copy(
                        isSubmittingInviteCode = false,
                        toastMessage = buildString {
                            append("邀请码填写成功")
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
                    load()
                }

                is Resource.Error -> {
                    _uiState.value = _uiState.value.copy(
                        isSubmittingInviteCode = false,
                        error = result.message ?: "邀请码填写失败，请稍后重试"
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
        // Only one task submission may run at a time; any task in flight blocks the others,
        // including the rewarded ad, which shares this field.
        if (_uiState.value.submittingTaskId != null) return

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                submittingTaskId = target.taskId,
                error = null
            )
            submitTaskProofInternal(target, proofUrl)
        }
    }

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
                error = null
            )
            // The uploaded image's returned value is passed on as the proof URL. On upload
            // failure, the submit call is never made and the in-flight marker is cleared here.
            when (val uploadResult = userRepository.uploadImage(fileName, bytes, mimeType)) {
                is Resource.Success -> submitTaskProofInternal(target, uploadResult.data)
                is Resource.Error -> _uiState.value = _uiState.value.copy(
                    submittingTaskId = null,
                    error = uploadResult.message ?: "截图上传失败，请稍后重试"
                )
                is Resource.Loading -> Unit
            }
        }
    }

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
                // Status is compared after trimming and lower-casing, so "Pending" and " pending "
                // both show the awaiting-review toast.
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
                    error = result.message ?: "任务提交失败，请稍后重试"
                )
            }

            is Resource.Loading -> Unit
        }
    }

    fun clearToast() {
        _uiState.value = _uiState.value.copy(toastMessage = null)
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(error = null)
    }

    fun watchRewardedAd(activity: Activity) {
        val currentRewardedAd = _uiState.value.rewardedAd ?: return
        // Only a repeat ad request is blocked here; an ongoing task-proof submission does not stop
        // an ad from starting, and the ad then overwrites submittingTaskId.
        if (_uiState.value.submittingTaskId == REWARDED_AD_TASK_ID) return

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                submittingTaskId = REWARDED_AD_TASK_ID,
                error = null
            )

            when (val result = rewardedAdCoordinator.show(activity, currentRewardedAd)) {
                is RewardedAdCoordinator.Result.Unavailable -> {
                    _uiState.value = _uiState.value.copy(
                        submittingTaskId = null,
                        error = result.message
                    )
                    return@launch
                }

                RewardedAdCoordinator.Result.Completed -> Unit
            }

            _uiState.value = _uiState.value.copy(
                submittingTaskId = null
            )

            // The reward is judged by whether the server's claimedToday count went up, not by the
            // ad finishing. If the refresh fails, the old count is reused, so didReward is false
            // and the user gets the "will sync later" toast.
            val refreshedRewardedAd = refreshRewardedAdState()
            val previousClaimedToday = currentRewardedAd.claimedToday
            val latestClaimedToday = refreshedRewardedAd?.claimedToday ?: previousClaimedToday
            // Remaining views use the refreshed limit when there is one. Example: dailyLimit 5,
            // claimedToday 3 → 2 left; a negative result is clamped to 0 in the message.
            val latestRemaining = (refreshedRewardedAd ?: currentRewardedAd).dailyLimit - latestClaimedToday
            val didReward = latestClaimedToday > previousClaimedToday
            _uiState.value = _uiState.value.copy(
                toastMessage = when {
                    // The amount shown comes from the ad state taken before showing the ad, not
                    // from the refreshed one.
                    didReward -> "糖果已到账 +${currentRewardedAd.rewardCandy}，今日剩余 ${latestRemaining.coerceAtLeast(0)} 次"
                    else -> "广告已关闭，奖励到账后会自动同步"
                }
            )
        }
    }

    /**
     * Removes the task from the list right away and remembers its id so later loads keep filtering
     * it out.
     */
    fun completeTask(taskId: String) {
        completedTaskIds.add(taskId)
        val updated = _uiState.value.activityItems.filterNot { it.id == taskId }
        _uiState.value = _uiState.value.copy(activityItems = updated)
    }

    /**
     * Reloads the home data after an ad so the caller can compare claim counts. Returns null when
     * the fetch fails or the payload can't be applied; the profile is refreshed only when the
     * apply succeeds.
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
     * Applies the whole home payload as one state replacement. Any exception while mapping is
     * logged and reported as false, so callers fall back without changing the state.
     */
    private fun applyTaskCenterHome(data: TaskCenterHomeResponse): Boolean {
        return runCatching {
            val checkIn = data.checkIn ?: CheckInInfoResponse()
            val mergedActivities = data.tasks
                .orEmpty()
                .mapNotNull(::toActivityItem)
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
         * Pseudo task id used in submittingTaskId to mark an ad being shown.
         */
        const val REWARDED_AD_TASK_ID = "rewarded_ad"
    }
}
