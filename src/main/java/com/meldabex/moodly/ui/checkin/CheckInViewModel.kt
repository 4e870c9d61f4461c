/*
 * Holds the check-in screen's state in a single StateFlow that every method updates by copying the
 * current value. Construction starts three things: a subscription to the current user, a profile
 * refresh for the invite code, and a first info load. doCheckIn and submitInviteCode call the
 * repositories and patch the state from the response. They then call loadInfo again so the shown
 * figures match the server. The UI must call clearToast, clearError or
 * consumeInviteCodeSubmitSuccess after showing toast, error or inviteCodeSubmitSuccess, or the
 * same value stays in the state.
 */
package com.meldabex.moodly.ui.checkin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldabex.moodly.config.AppFeatureFlags
import com.meldabex.moodly.core.CurrentUserProvider
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.CycleDay
import com.meldabex.moodly.data.model.ShareEntry
import com.meldabex.moodly.data.model.copyWithMolyBalance
import com.meldabex.moodly.data.repository.CheckInRepository
import com.meldabex.moodly.data.repository.UserRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class CheckInViewModel @Inject constructor(
    private val checkInRepository: CheckInRepository,
    private val userRepository: UserRepository,
    private val currentUserProvider: CurrentUserProvider
) : ViewModel() {

    /**
     * Internal rather than private, so other code in the module, such as the collector passed in
     * init, can write to it; every write replaces the whole value with a copy.
     */
    internal val _uiState = MutableStateFlow(CheckInUiState())
    val uiState: StateFlow<CheckInUiState> = _uiState.asStateFlow()

    init {
        // 持续订阅当前用户
        viewModelScope.launch {
            // Collection lasts as long as viewModelScope, and each emitted user goes to the
            // collector object built with this view model.
            currentUserProvider.currentUser.collect(CheckInViewModelClosure1x1(this@CheckInViewModel))
        }
        // Both calls launch separate coroutines, so their results may land in either order; each
        // copies the state as it is at the moment it writes.
        refreshInviteCode()
        loadInfo()
    }

    private fun refreshInviteCode() {
        viewModelScope.launch {
            // Fetches the profile with the flag true and pushes it into the shared user provider.
            // inviteCode is overwritten only when the returned code is non-blank, so a null or
            // blank code keeps whatever loadInfo stored. Errors are dropped without any state
            // change.
            val result = userRepository.fetchProfile(true)
            if (result is Resource.Success) {
                currentUserProvider.update(result.data)
                val inviteCode = result.data.inviteCode.orEmpty()
                if (inviteCode.isNotBlank()) {
                    _uiState.value = _uiState.value.copy(inviteCode = inviteCode)
                }
            }
        }
    }

    /**
     * With showLoading false this is a background refresh: isLoading is left as it was, and a
     * failure leaves error null, so nothing is shown.
     */
    fun loadInfo(showLoading: Boolean = true) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                isLoading = if (showLoading) true else _uiState.value.isLoading,
                error = null
            )
            when (val result = checkInRepository.getInfo()) {
                is Resource.Success -> {
                    val info = result.data
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        todayCheckedIn = info.todayCheckedIn,
                        currentCycleDay = info.currentCycleDay,
                        streakDays = info.streakDays,
                        todayReward = info.todayReward,
                        todayRewardVip = info.todayRewardVip,
                        isVip = info.isVip,
                        moBalance = info.candyBalance,
                        cycleProgress = info.cycleProgress.orEmpty().ifEmpty { defaultCheckInCycle() },
                        shareEntry = info.shareEntry ?: ShareEntry(),
                        inviteCode = info.inviteCode?.takeIf { it.isNotBlank() } ?: _uiState.value.inviteCode
                    )
                }
                is Resource.Error -> {
                    _uiState.value = _uiState.value.copy(
                        isLoading = if (showLoading) false else _uiState.value.isLoading,
                        error = if (showLoading) result.message ?: "加载失败" else null
                    )
                }
                is Resource.Loading -> Unit
            }
        }
    }

    fun doCheckIn() {
        // Stops repeat check-ins once today is done and while a request is in flight.
        if (_uiState.value.todayCheckedIn || _uiState.value.isCheckingIn) return

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isCheckingIn = true, error = null)
            when (val result = checkInRepository.doCheckIn()) {
                is Resource.Success -> {
                    // The balance on the shared user is updated only if a user is already loaded.
                    currentUserProvider.currentUser.value?.let { user ->
                        currentUserProvider.update(user.copyWithMolyBalance(result.data.newBalance))
                    }
                    // A non-positive cycle day from the server keeps the current one. Days up to
                    // it are marked checked; for example, newCycleDay 3 checks days 1 to 3 and
                    // unchecks days 4 to 7.
                    val newCycleDay = result.data.currentCycleDay.takeIf { it > 0 } ?: _uiState.value.currentCycleDay
                    val newCycleProgress = _uiState.value.cycleProgress.map { day ->
                        day.copy(checked = day.day <= newCycleDay)
                    }
                    _uiState.value = _uiState.value.copy(
                        isCheckingIn = false,
                        todayCheckedIn = true,
                        currentCycleDay = newCycleDay,
                        streakDays = result.data.streakDays,
                        moBalance = result.data.newBalance,
                        cycleProgress = newCycleProgress,
                        hasPlayedCycleAnim = true,
                        rewardAmount = result.data.rewardCandy,
                        toast = "签到成功！+${result.data.rewardCandy} 糖果"
                    )
                    // Quiet reload so that streak, rewards and cycle come from the server after
                    // the local patch.
                    loadInfo(showLoading = false)
                }
                is Resource.Error -> {
                    val errorMsg = result.message ?: "签到失败"
                    // The error text is matched against the server's already-checked-in message.
                    // That case sets todayCheckedIn and shows the message as a toast; any other
                    // failure goes to error.
                    if (errorMsg.contains("今日已签到")) {
                        _uiState.value = _uiState.value.copy(
                            isCheckingIn = false, todayCheckedIn = true,
                            toast = errorMsg
                        )
                        loadInfo(showLoading = false)
                    } else {
                        _uiState.value = _uiState.value.copy(isCheckingIn = false, error = errorMsg)
                    }
                }
                is Resource.Loading -> Unit
            }
        }
    }

    fun submitInviteCode(rawCode: String) {
        // Input is normalised before the blank check, so "  ab1 " is sent as "AB1" and
        // whitespace-only input shows the prompt toast instead of sending a request.
        val inviteCode = rawCode.trim().uppercase()
        if (inviteCode.isBlank()) {
            _uiState.value = _uiState.value.copy(
                toast = "请输入邀请码"
            )
            return
        }
        if (_uiState.value.isSubmittingInviteCode) return

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                isSubmittingInviteCode = true,
                inviteCodeSubmitSuccess = false,
                error = null,
                toast = null
            )
            when (val result = userRepository.redeemInviteCode(inviteCode)) {
                is Resource.Success -> {
                    _uiState.value = _uiState.value.copy(
                        isSubmittingInviteCode = false,
                        inviteCodeSubmitSuccess = true,
                        toast = if (AppFeatureFlags.candyEntryEnabled && result.data.redeemerRewardCandy > 0) {
                            "邀请码填写成功，奖励 ${result.data.redeemerRewardCandy} 糖果"
                        } else {
                            "邀请码填写成功"
                        }
                    )
                    // Redeeming can change both the profile and the check-in info, so both are
                    // reloaded, this time with the spinner.
                    refreshInviteCode()
                    loadInfo()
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

    fun consumeInviteCodeSubmitSuccess() {
        _uiState.value = _uiState.value.copy(inviteCodeSubmitSuccess = false)
    }

    fun clearToast() {
        // Also resets hasPlayedCycleAnim, which doCheckIn sets together with its success toast, so
        // dismissing the toast clears that flag too.
        _uiState.value = _uiState.value.copy(hasPlayedCycleAnim = false, toast = null)
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(error = null)
    }

    /**
     * Fallback cycle used only when the server sends none. The rewards are fixed local values and
     * all days start unchecked.
     */
    private fun defaultCheckInCycle(): List<CycleDay> = listOf(
        CycleDay(day = 1, reward = 40, checked = false),
        CycleDay(day = 2, reward = 50, checked = false),
        CycleDay(day = 3, reward = 40, checked = false),
        CycleDay(day = 4, reward = 40, checked = false),
        CycleDay(day = 5, reward = 50, checked = false),
        CycleDay(day = 6, reward = 40, checked = false),
        CycleDay(day = 7, reward = 70, checked = false)
    )
}
