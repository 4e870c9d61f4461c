/*
 * Holds the youth-mode screen state and turns user actions into calls on the local youth mode
 * store, the user repository and chat list refreshing. Store emissions are copied into one state
 * flow. Enabling, saving a guardian, checking the passcode and disabling each run in
 * viewModelScope behind an isSaving flag. Each reports its outcome through a toast message that
 * the UI clears with clearToast. Turning the mode on or off first changes the server-side minor
 * flag and only touches the local store after that call succeeds, then clears and reloads the chat
 * lists.
 */
package com.meldabex.moodly.ui.youth

import android.util.Patterns
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.UpsertGuardianBindingRequest
import com.meldabex.moodly.data.repository.ChatRepository
import com.meldabex.moodly.data.repository.UserRepository
import com.meldabex.moodly.data.repository.YouthModePasscodeResult
import com.meldabex.moodly.data.repository.YouthModeStore
import com.meldabex.moodly.ui.chat.ChatRefreshCoordinator
import java.time.LocalDate
import java.util.Locale
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Screen logic for youth mode, with its four collaborators injected by Hilt.
 */
@HiltViewModel
class YouthModeViewModel @Inject constructor(
    private val youthModeStore: YouthModeStore,
    private val chatRepository: ChatRepository,
    private val chatRefreshCoordinator: ChatRefreshCoordinator,
    private val userRepository: UserRepository
) : ViewModel() {

    /**
     * Only this view model writes the state; the UI reads the read-only uiState view of it.
     */
    private val _uiState = MutableStateFlow(YouthModeUiState())
    val uiState: StateFlow<YouthModeUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            // Each store emission overwrites only the four mirrored fields, leaving guardian,
            // saving, toast and authorization fields as they were.
            youthModeStore.state.collect { state ->
                _uiState.update {
                    // The popup flag is true only when the mode is on and the stored last-popup
                    // string differs from today's ISO date string; it is recomputed only when the
                    // store emits.
                    it.copy(
                        enabled = state.isEnabled,
                        hasPasscode = state.hasPasscode,
                        shouldShowDailyPopup = state.isEnabled && state.lastPopupDate != LocalDate.now().toString(),
                        todayForegroundSeconds = state.dailyUsageSeconds
                    )
                }
            }
        }
        viewModelScope.launch {
            // Any non-success result is ignored, so guardianBinding keeps its default until a
            // later save fills it.
            when (val result = userRepository.fetchGuardianBinding()) {
                is Resource.Success -> {
                    _uiState.update { it.copy(guardianBinding = result.data) }
                }
                else -> Unit
            }
        }
    }

    /**
     * Checks the passcode, the busy flag and the email in that order, so a bad passcode is
     * reported even while a save is running.
     */
    fun enable(passcode: String, email: String) {
        val normalizedPasscode = passcode.trim()
        if (!isValidPasscode(normalizedPasscode)) {
            _uiState.update { it.copy(toastMessage = "请设置 4 位数字密码") }
            return
        }
        if (_uiState.value.isSaving) return
        // Trimming and lowercasing make padded, mixed-case input compare equal; blank input
        // becomes an empty string and then null, which selects the missing-email toast.
        val normalizedEmail = email.trim().lowercase(Locale.ROOT).ifEmpty { null }
        if (normalizedEmail == null) {
            _uiState.update { it.copy(toastMessage = "请填写监护人邮箱") }
            return
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(normalizedEmail).matches()) {
            _uiState.update { it.copy(toastMessage = "请填写正确的监护人邮箱") }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isSaving = true, toastMessage = null) }
            // The server minor flag is set before the guardian is saved; if it fails, nothing else
            // is attempted and the local store stays unchanged.
            val modeResult = userRepository.updateMinorMode(isMinor = true)
            if (modeResult !is Resource.Success) {
                _uiState.update { it.copy(isSaving = false, toastMessage = "青少年模式开启失败，请稍后重试") }
                return@launch
            }
            when (val saveGuardianResult = userRepository.upsertGuardianBinding(
                UpsertGuardianBindingRequest(email = normalizedEmail)
            )) {
                is Resource.Success -> {
                    // The local passcode and enabled state are written only after both server
                    // calls succeed, and chat lists are refreshed after that.
                    youthModeStore.enable(normalizedPasscode)
                    refreshListsAfterYouthModeChange()
                    _uiState.update {
                        // The stored binding takes the server's data but replaces its email with
                        // the normalized input; if the server returns no data, the binding becomes
                        // null.
                        it.copy(
                            isSaving = false,
                            guardianBinding = saveGuardianResult.data?.copy(email = normalizedEmail),
                            toastMessage = "青少年模式已开启。"
                        )
                    }
                }
                else -> {
                    _uiState.update { it.copy(isSaving = false, toastMessage = "监护人联系方式保存失败，请稍后重试") }
                }
            }
        }
    }

    fun saveGuardian(email: String) {
        val normalizedEmail = email.trim().lowercase(Locale.ROOT).ifEmpty { null }
        if (normalizedEmail == null) {
            _uiState.update { it.copy(toastMessage = "请填写监护人邮箱") }
            return
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(normalizedEmail).matches()) {
            _uiState.update { it.copy(toastMessage = "请填写正确的监护人邮箱") }
            return
        }
        // Unlike enable, the email checks run before the busy check here.
        if (_uiState.value.isSaving) return
        viewModelScope.launch {
            _uiState.update { it.copy(isSaving = true, toastMessage = null) }
            when (val result = userRepository.upsertGuardianBinding(
                UpsertGuardianBindingRequest(email = normalizedEmail)
            )) {
                is Resource.Success -> {
                    _uiState.update {
                        it.copy(
                            isSaving = false,
                            guardianBinding = result.data?.copy(email = normalizedEmail),
                            toastMessage = "监护人联系方式已保存"
                        )
                    }
                }
                is Resource.Error -> {
                    // A server error message is shown when present, otherwise a generic failure
                    // toast.
                    _uiState.update {
                        it.copy(
                            isSaving = false,
                            toastMessage = result.message ?: "保存失败，请稍后重试"
                        )
                    }
                }
                else -> Unit
            }
        }
    }

    /**
     * Starting an edit drops any earlier authorization, so the passcode must be verified again for
     * each edit.
     */
    fun beginGuardianEdit() {
        _uiState.update { it.copy(guardianEditAuthorized = false) }
    }

    fun verifyGuardianEditPasscode(passcode: String) {
        val normalizedPasscode = passcode.trim()
        // With no passcode stored, the format check is skipped and whatever was typed goes
        // straight to the store for verification.
        if (_uiState.value.hasPasscode && !isValidPasscode(normalizedPasscode)) {
            _uiState.update { it.copy(toastMessage = "请输入 4 位数字密码") }
            return
        }
        if (_uiState.value.isSaving) return
        viewModelScope.launch {
            _uiState.update { it.copy(isSaving = true, toastMessage = null) }
            val result = youthModeStore.verifyPasscode(normalizedPasscode)
            // Only an exact Success grants editing; Failure and any Locked result leave it false
            // and set a matching toast.
            val authorized = result == YouthModePasscodeResult.Success
            val message = when (result) {
                YouthModePasscodeResult.Success -> null
                YouthModePasscodeResult.Failure -> "密码错误，请重试。"
                is YouthModePasscodeResult.Locked -> "密码错误次数过多，请稍后再试。"
            }
            _uiState.update {
                it.copy(
                    guardianEditAuthorized = authorized,
                    isSaving = false,
                    toastMessage = message
                )
            }
        }
    }

    /**
     * Authorization is single-use: the UI clears it once it has acted on it.
     */
    fun consumeGuardianEditAuthorization() {
        _uiState.update { it.copy(guardianEditAuthorized = false) }
    }

    fun disable(passcode: String) {
        val normalizedPasscode = passcode.trim()
        if (_uiState.value.hasPasscode && !isValidPasscode(normalizedPasscode)) {
            _uiState.update { it.copy(toastMessage = "请输入 4 位数字密码") }
            return
        }
        if (_uiState.value.isSaving) return
        viewModelScope.launch {
            _uiState.update { it.copy(isSaving = true, toastMessage = null) }
            // With no passcode set, disabling is treated as already verified.
            val result = if (_uiState.value.hasPasscode) {
                youthModeStore.verifyPasscode(normalizedPasscode)
            } else {
                YouthModePasscodeResult.Success
            }
            if (result == YouthModePasscodeResult.Success) {
                val modeResult = userRepository.updateMinorMode(isMinor = false)
                // If the server refuses to clear the minor flag, the local store stays enabled and
                // the coroutine ends before the final toast below.
                if (modeResult !is Resource.Success) {
                    _uiState.update {
                        it.copy(
                            isSaving = false,
                            toastMessage = if (modeResult is Resource.Error) {
                                modeResult.message ?: "青少年模式关闭失败，请稍后重试"
                            } else {
                                "青少年模式关闭失败，请稍后重试"
                            }
                        )
                    }
                    return@launch
                }
                // The local disable runs only after both passcode verification and the server
                // update succeed.
                youthModeStore.completeAuthorizedDisable()
                refreshListsAfterYouthModeChange()
            }
            // The final toast follows the verification result; on Failure or Locked, no server
            // call or list refresh was made.
            _uiState.update {
                it.copy(
                    isSaving = false,
                    toastMessage = when (result) {
                        YouthModePasscodeResult.Success -> "已退出青少年模式。"
                        YouthModePasscodeResult.Failure -> "密码错误，请重试。"
                        is YouthModePasscodeResult.Locked -> "密码错误次数过多，请稍后再试。"
                    }
                )
            }
        }
    }

    fun markDailyPopupSeen() {
        viewModelScope.launch {
            youthModeStore.markDailyPopupSeen()
        }
    }

    /**
     * Usage is added through the store, which feeds todayForegroundSeconds back via the collector
     * in init.
     */
    fun addForegroundUsage(seconds: Int) {
        viewModelScope.launch {
            youthModeStore.addForegroundUsage(seconds)
        }
    }

    fun refreshDailyUsageDate() {
        viewModelScope.launch {
            youthModeStore.refreshDailyUsageDate()
        }
    }

    fun clearToast() {
        _uiState.update { it.copy(toastMessage = null) }
    }

    private fun isValidPasscode(value: String): Boolean {
        // Needs exactly four digit characters: "1234" passes, while "123" and "12a4" fail.
        return value.length == 4 && value.all(Char::isDigit)
    }

    /**
     * Clears the cached chat list first, then asks the coordinator to reload the chat list and the
     * role list, so both are fetched again for the new mode.
     */
    private suspend fun refreshListsAfterYouthModeChange() {
        chatRepository.clearLocalChatList()
        chatRefreshCoordinator.requestListReload()
        chatRefreshCoordinator.requestRoleListRefresh()
    }
}
