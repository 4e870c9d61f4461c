/*
 * Backs the profile screen with one ProfileUiState flow that the UI observes, and runs repository
 * calls in viewModelScope for loading the user, editing fields, uploading an avatar, binding a
 * phone, submitting real-name data and fetching an invite link. Every write action sets isSaving
 * first, and any other write called while it is true returns at once. Results land in user, and
 * messages land in savedMessage, which stays set until clearToast or the next action. A successful
 * profile load goes on to fetch activity configs and hands the first one to AppFeatureFlags. The
 * remaining methods only send analytics events and client logs for that activity entry.
 */
package com.meldabex.moodly.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.meldabex.moodly.config.AppFeatureFlags
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.AppActivityConfig
import com.meldabex.moodly.data.model.SubmitRealNameAuthRequest
import com.meldabex.moodly.data.model.UpdateProfileRequest
import com.meldabex.moodly.data.model.User
import com.meldabex.moodly.data.repository.AuthRepository
import com.meldabex.moodly.data.repository.StartupStrategyRepository
import com.meldabex.moodly.data.repository.UserRepository
import com.meldabex.moodly.integration.analytics.AnalyticsTracker
import com.meldabex.moodly.integration.logging.ClientLogger

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ProfileViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val authRepository: AuthRepository,
    private val startupStrategyRepository: StartupStrategyRepository,
    private val analyticsTracker: AnalyticsTracker,
    private val clientLogger: ClientLogger,
) : ViewModel() {
    /**
     * All changes go through update with copy, so each action rewrites only its own fields and
     * keeps the rest of the state.
     */
    private val _uiState = MutableStateFlow(ProfileUiState())
    val uiState: StateFlow<ProfileUiState> = _uiState.asStateFlow()
    /**
     * Holds the ids of activity entries already reported as shown, for as long as this ViewModel
     * lives.
     */
    private val recordedActivityEntryExposureKeys = mutableSetOf<String>()

    /**
     * forceRefresh is passed straight to the repository. The early return stops a second load
     * while one is marked in flight. A failure writes only error and leaves any earlier user in
     * place.
     */
    fun fetchProfile(forceRefresh: Boolean = false) {
        if (_uiState.value.isLoading) return
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }
            when (val result = userRepository.fetchProfile(forceRefresh = forceRefresh)) {
                is Resource.Success -> {
                    _uiState.update { it.copy(isLoading = false, user = result.data) }
                    // This runs in the same coroutine after the user is stored, so activity
                    // configs are fetched only after a successful load, and isLoading is already
                    // false by then.
                    refreshProfileActivityEntry()
                }
                is Resource.Error -> _uiState.update { it.copy(isLoading = false, error = result.message ?: "个人资料加载失败") }
                is Resource.Loading -> Unit
            }
        }
    }

    /**
     * The scene, platform, version and channel values are fixed here. Any result other than
     * Success is ignored, so AppFeatureFlags keeps whatever entry it had before.
     */
    private suspend fun refreshProfileActivityEntry() {
        val result = startupStrategyRepository.fetchActiveActivityConfigs(
            scene = "profile_entry",
            platform = "android",
            appVersion = "1.2.5",
            appChannel = "yingyongbao",
        )
        if (result is Resource.Success) {
            // Only the first config is used. An empty list passes null.
            AppFeatureFlags.applyProfileActivityEntry(result.data.firstOrNull())
        }
    }

    /**
     * isSaving is shared with the avatar, phone and real-name actions, so one write at a time is
     * accepted. savedMessage is cleared at the start so an old toast does not show again.
     */
    fun updateProfile(request: UpdateProfileRequest, onSuccess: (User) -> Unit = {}) {
        if (_uiState.value.isSaving) return
        viewModelScope.launch {
            _uiState.update { it.copy(isSaving = true, error = null, savedMessage = null) }
            when (val result = userRepository.updateProfile(request)) {
                is Resource.Success -> {
                    _uiState.update {
                        it.copy(
                            isSaving = false,
                            user = result.data,
                            savedMessage = "保存成功",
                        )
                    }
                    // The callback fires after the state update, so uiState already holds the
                    // returned user when it runs.
                    onSuccess(result.data)
                }
                is Resource.Error -> _uiState.update { it.copy(isSaving = false, savedMessage = result.message ?: "保存失败") }
                is Resource.Loading -> Unit
            }
        }
    }

    /**
     * Works in two steps: upload the bytes, then save the returned value as avatarUrl in the
     * profile. If the upload fails, the profile is never updated. If the profile update fails,
     * user keeps its old value.
     */
    fun uploadAvatar(fileName: String, bytes: ByteArray, mimeType: String, onSuccess: (User) -> Unit = {}) {
        if (_uiState.value.isSaving) return
        viewModelScope.launch {
            _uiState.update { it.copy(isSaving = true, error = null, savedMessage = null) }
            when (val uploadResult = userRepository.uploadImage(fileName, bytes, mimeType)) {
                is Resource.Success -> {
                    when (
                        val profileResult = userRepository.updateProfile(
                            UpdateProfileRequest(avatarUrl = uploadResult.data),
                        )
                    ) {
                        is Resource.Success -> {
                            _uiState.update {
                                it.copy(
                                    isSaving = false,
                                    user = profileResult.data,
                                    savedMessage = "头像已更新",
                                )
                            }
                            onSuccess(profileResult.data)
                        }
                        is Resource.Error -> _uiState.update {
                            it.copy(isSaving = false, savedMessage = profileResult.message ?: "头像保存失败，请稍后重试")
                        }
                        is Resource.Loading -> Unit
                    }
                }
                is Resource.Error -> _uiState.update {
                    it.copy(isSaving = false, savedMessage = uploadResult.message ?: "头像上传失败，请稍后重试")
                }
                is Resource.Loading -> Unit
            }
        }
    }

    /**
     * This is the one write action without a callback; its outcome reaches the UI only through
     * savedMessage.
     */
    fun sendPhoneBindingCode(phone: String) {
        if (_uiState.value.isSaving) return
        viewModelScope.launch {
            _uiState.update { it.copy(isSaving = true, error = null, savedMessage = null) }
            when (val result = authRepository.sendPhoneBindingCode(phone)) {
                is Resource.Success -> _uiState.update {
                    // Shows the server text when it is not blank. For example, "" or "  " falls
                    // back to the fixed message.
                    it.copy(isSaving = false, savedMessage = result.data.ifBlank { "验证码已发送" })
                }
                is Resource.Error -> _uiState.update {
                    it.copy(isSaving = false, savedMessage = result.message ?: "验证码发送失败，请稍后重试")
                }
                is Resource.Loading -> Unit
            }
        }
    }

    /**
     * After a successful bind, the profile is fetched again with forceRefresh instead of being
     * patched locally, so user comes from the server.
     */
    fun bindPhone(phone: String, code: String, onSuccess: (User) -> Unit = {}) {
        if (_uiState.value.isSaving) return
        viewModelScope.launch {
            _uiState.update { it.copy(isSaving = true, error = null, savedMessage = null) }
            when (val result = authRepository.bindPhone(phone, code)) {
                is Resource.Success -> when (val profileResult = userRepository.fetchProfile(forceRefresh = true)) {
                    is Resource.Success -> {
                        _uiState.update {
                            it.copy(
                                isSaving = false,
                                user = profileResult.data,
                                savedMessage = "手机号绑定成功",
                            )
                        }
                        onSuccess(profileResult.data)
                    }
                    // The binding itself succeeded; only the profile refresh failed.
                    is Resource.Error -> _uiState.update {
                        // On this path onSuccess is not called and user keeps its previous value,
                        // even though the success message is shown.
                        it.copy(isSaving = false, savedMessage = "手机号绑定成功")
                    }
                    is Resource.Loading -> Unit
                }
                is Resource.Error -> _uiState.update {
                    it.copy(isSaving = false, savedMessage = result.message ?: "手机号绑定失败，请稍后重试")
                }
                is Resource.Loading -> Unit
            }
        }
    }

    /**
     * The name and ID number go to the repository in one request. On success, the returned user
     * replaces the stored one.
     */
    fun submitRealNameAuth(realName: String, idCardNumber: String, onSuccess: (User) -> Unit = {}) {
        if (_uiState.value.isSaving) return
        viewModelScope.launch {
            _uiState.update { it.copy(isSaving = true, error = null, savedMessage = null) }
            when (val result = userRepository.submitRealNameAuth(SubmitRealNameAuthRequest(realName, idCardNumber))) {
                is Resource.Success -> {
                    _uiState.update {
                        it.copy(
                            isSaving = false,
                            user = result.data,
                            savedMessage = "实名认证信息已提交",
                        )
                    }
                    onSuccess(result.data)
                }
                is Resource.Error -> _uiState.update {
                    it.copy(isSaving = false, savedMessage = result.message ?: "提交失败，请稍后重试")
                }
                is Resource.Loading -> Unit
            }
        }
    }

    /**
     * Uses its own isLoadingInviteCode flag, so it can run while a save is in progress, and it
     * leaves error alone. The link is trimmed, and a blank result skips onSuccess. For example, "
     * " trims to "" and sets the empty-link message.
     */
    fun openInviteCode(onSuccess: (String) -> Unit) {
        if (_uiState.value.isLoadingInviteCode) return
        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingInviteCode = true, savedMessage = null) }
            when (val result = userRepository.fetchInviteCodeLink()) {
                is Resource.Success -> {
                    val inviteLink = result.data.trim()
                    _uiState.update { it.copy(isLoadingInviteCode = false) }
                    if (inviteLink.isBlank()) {
                        _uiState.update { it.copy(savedMessage = "邀请码链接为空") }
                    } else {
                        onSuccess(inviteLink)
                    }
                }
                is Resource.Error -> _uiState.update {
                    it.copy(isLoadingInviteCode = false, savedMessage = result.message ?: "邀请码加载失败，请稍后重试")
                }
                is Resource.Loading -> Unit
            }
        }
    }

    /**
     * Clears only savedMessage; error and the loading flags are left as they are.
     */
    fun clearToast() {
        _uiState.update { it.copy(savedMessage = null) }
    }

    /**
     * The parameters are fixed and nothing here reads uiState.
     */
    fun trackMembershipEntranceClick() {
        analyticsTracker.track(
            event = "membership_entrance_click",
            params = mapOf(
                "page" to "mine",
                "source" to "mine",
                "entrance" to "mine",
                "position" to "membership_hero",
                "button_name" to "membership_entry",
            ),
        )
    }

    fun trackCandyEntranceClick() {
        analyticsTracker.track(
            event = "candy_entrance_click",
            params = mapOf(
                "page" to "mine",
                "source" to "mine",
                "entrance" to "mine",
                "position" to "profile_menu",
                "button_name" to "candy_wallet",
            ),
        )
    }

    /**
     * Set.add returns false for an id that is already present, so a repeat call with the same
     * entry.id returns before tracking. Each id is therefore reported once per ViewModel.
     */
    fun trackActivityEntryShow(entry: AppActivityConfig) {
        if (!recordedActivityEntryExposureKeys.add(entry.id)) return
        analyticsTracker.track(
            event = "activity_entry_show",
            params = activityEntryAnalyticsParams(entry) + mapOf(
                "exposure_type" to "profile_entry",
            ),
        )
    }

    /**
     * linkStatus is passed through unchanged next to the shared entry parameters. Unlike show
     * events, clicks are not de-duplicated.
     */
    fun trackActivityEntryClick(entry: AppActivityConfig, linkStatus: String) {
        analyticsTracker.track(
            event = "activity_entry_click",
            params = activityEntryAnalyticsParams(entry) + mapOf(
                "button_name" to "activity_entry",
                "link_status" to linkStatus,
            ),
        )
    }

    /**
     * The error_code value is fixed, whatever the reason the caller had.
     */
    fun trackActivityEntryInvalid(entry: AppActivityConfig) {
        analyticsTracker.track(
            event = "activity_entry_invalid",
            params = activityEntryAnalyticsParams(entry) + mapOf(
                "error_code" to "activity_link_missing",
            ),
        )
    }

    /**
     * errorCode falls back to reason. For example, reason "x" with no errorCode logs both
     * messageKey and errorCode as "x". The level, category, page and action are fixed.
     */
    fun logActivityEntryIssue(
        entry: AppActivityConfig,
        reason: String,
        errorCode: String? = null,
        httpStatus: Int? = null,
    ) {
        clientLogger.log(
            level = "warn",
            category = "activity",
            page = "profile",
            actionName = "activity_entry",
            messageKey = reason,
            errorCode = errorCode ?: reason,
            httpStatus = httpStatus,
            context = activityEntryLogContext(entry),
        )
    }

    /**
     * These shared parameters are used by the show, click and invalid events, which append their
     * own keys with map plus; a key in the right-hand map would win. has_image is the string
     * "true" or "false". target_type is "web_url" when jumpUrl is null or blank, otherwise
     * "jump_url".
     */
    private fun activityEntryAnalyticsParams(entry: AppActivityConfig): Map<String, Any?> = mapOf(
        "page" to "mine",
        "source" to "mine",
        "entrance" to "mine",
        "position" to "profile_activity_entry",
        "activity_id" to entry.id,
        "activity_name" to entry.name,
        "scene" to entry.scene,
        "platform_config" to entry.platform,
        "has_image" to (!entry.imageUrl.isNullOrBlank()).toString(),
        "target_type" to if (entry.jumpUrl.isNullOrBlank()) "web_url" else "jump_url",
    )

    /**
     * Holds only the entry's identity fields. The page and position keys used in analytics are
     * left out.
     */
    private fun activityEntryLogContext(entry: AppActivityConfig): Map<String, Any?> = mapOf(
        "activity_id" to entry.id,
        "activity_name" to entry.name,
        "scene" to entry.scene,
        "platform_config" to entry.platform,
    )
}
