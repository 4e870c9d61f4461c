/*
 * Drives phone-code and WeChat sign-in, logout and account deletion. Form state lives in a
 * StateFlow of AuthUiState, and one-shot outcomes go out as AuthEvents on a SharedFlow. A
 * successful login clears realtime alerts, publishes the user to both _currentUser and
 * CurrentUserProvider, and resets the phone form. It then connects the websocket and binds push
 * before emitting LoginSuccess. The init block starts two collectors, defined in separate classes,
 * which write into the internal state, the pending WeChat code and the seen-id sets. The view
 * model holds one realtime alert per kind until the UI consumes it by trigger id.
 */
package com.meldabex.moodly.ui.auth

import androidx.lifecycle.viewModelScope
import com.meldabex.moodly.core.CurrentUserProvider
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.User
import com.meldabex.moodly.data.network.ApiServiceException
import com.meldabex.moodly.data.repository.AuthRepository
import com.meldabex.moodly.data.repository.UserRepository
import com.meldabex.moodly.data.stream.AppRealtimeEvent
import com.meldabex.moodly.data.stream.GlobalWebSocketManager
import com.meldabex.moodly.integration.push.PushManager
import com.meldabex.moodly.integration.wechat.WeChatAuthResultBus
import com.meldabex.moodly.ui.base.BaseViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Required verification code length: onCodeChanged truncates input to it, and login rejects any
 * other length.
 */
const val LOGIN_CODE_LENGTH = 6

@HiltViewModel
class AuthViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val userRepository: UserRepository,
    private val webSocketManager: GlobalWebSocketManager,
    private val currentUserProvider: CurrentUserProvider,
    private val pushManager: PushManager
) : BaseViewModel() {

    /**
     * Internal so the WeChat result collector can update it directly; every change goes through
     * update with copy.
     */
    internal val _uiState = MutableStateFlow(AuthUiState())
    val uiState: StateFlow<AuthUiState> = _uiState.asStateFlow()

    /**
     * Created with no replay or buffer. An event emitted while nothing collects is dropped, and
     * emit suspends until the current collectors have taken it.
     */
    private val _events = MutableSharedFlow<AuthEvent>()
    val events: SharedFlow<AuthEvent> = _events.asSharedFlow()

    /**
     * Each write here is paired with currentUserProvider.update, which keeps the two copies of the
     * signed-in user equal.
     */
    private val _currentUser = MutableStateFlow<User?>(null)
    val currentUser: StateFlow<User?> = _currentUser.asStateFlow()
    /**
     * Each alert flow holds the latest first-seen event of its kind, or null. The consume methods
     * null it only while the trigger id still matches.
     */
    internal val _realNameAuthPrompt = MutableStateFlow<AppRealtimeEvent.RealNameAuthPrompt?>(null)
    val realNameAuthPrompt: StateFlow<AppRealtimeEvent.RealNameAuthPrompt?> = _realNameAuthPrompt.asStateFlow()
    internal val _crisisSupportAlert = MutableStateFlow<AppRealtimeEvent.CrisisSupportAlert?>(null)
    val crisisSupportAlert: StateFlow<AppRealtimeEvent.CrisisSupportAlert?> = _crisisSupportAlert.asStateFlow()
    internal val _usageTimeReminder = MutableStateFlow<AppRealtimeEvent.UsageTimeReminder?>(null)
    val usageTimeReminder: StateFlow<AppRealtimeEvent.UsageTimeReminder?> = _usageTimeReminder.asStateFlow()
    internal val _youthModeReminder = MutableStateFlow<AppRealtimeEvent.YouthModeReminder?>(null)
    val youthModeReminder: StateFlow<AppRealtimeEvent.YouthModeReminder?> = _youthModeReminder.asStateFlow()
    /**
     * Trigger ids already published, one set per alert kind; add returning false marks a repeat.
     * The sets shrink only in clearRealtimeRiskAlerts.
     */
    internal val seenRealNameAuthPromptIds = linkedSetOf<String>()
    internal val seenCrisisSupportAlertIds = linkedSetOf<String>()
    internal val seenUsageTimeReminderIds = linkedSetOf<String>()
    internal val seenYouthModeReminderIds = linkedSetOf<String>()
    /**
     * Prompt ids whose monthly reminder has been recorded, or is being recorded, during this view
     * model's life.
     */
    private val acknowledgedMonthlyRealNameReminderPromptIds = linkedSetOf<String>()

    /**
     * The single running countdown; startCountdown cancels the old one first so two loops never
     * decrement together.
     */
    private var countdownJob: Job? = null
    /**
     * Authorization code whose login is in flight, used to drop duplicate deliveries; each outcome
     * and each new attempt resets it to null.
     */
    internal var pendingWechatCode: String? = null

    init {
        // collectLatest cancels an unfinished handler when a newer result arrives. loginWithWechat
        // launches its own coroutine, so that cancellation does not stop a login request already
        // started.
        viewModelScope.launch {
            WeChatAuthResultBus.results.collectLatest(AuthViewModelClosure1x1(this@AuthViewModel))
        }
        viewModelScope.launch {
            // Plain collect handles websocket events one at a time, in arrival order, for the life
            // of viewModelScope.
            webSocketManager.events.collect(AuthViewModelClosure2x1(this@AuthViewModel))
        }
    }

    /**
     * Matching on triggerId keeps a stale dismissal from clearing a newer alert that replaced the
     * one shown; the other consume methods follow the same pattern.
     */
    fun consumeRealNameAuthPrompt(triggerId: String) {
        if (_realNameAuthPrompt.value?.triggerId == triggerId) {
            _realNameAuthPrompt.value = null
        }
    }

    fun consumeCrisisSupportAlert(triggerId: String) {
        if (_crisisSupportAlert.value?.triggerId == triggerId) {
            _crisisSupportAlert.value = null
        }
    }

    /**
     * Called after a successful login and on a successful logout. Emptying the seen sets lets a
     * trigger id that was already shown be published again.
     */
    private fun clearRealtimeRiskAlerts() {
        _realNameAuthPrompt.value = null
        _crisisSupportAlert.value = null
        seenRealNameAuthPromptIds.clear()
        seenCrisisSupportAlertIds.clear()
        seenUsageTimeReminderIds.clear()
        seenYouthModeReminderIds.clear()
    }

    fun consumeUsageTimeReminder(triggerId: String) {
        if (_usageTimeReminder.value?.triggerId == triggerId) {
            _usageTimeReminder.value = null
        }
    }

    fun consumeYouthModeReminder(triggerId: String) {
        if (_youthModeReminder.value?.triggerId == triggerId) {
            _youthModeReminder.value = null
        }
    }

    /**
     * Blank ids are ignored, and add returning false means the id was already taken, so each id
     * triggers at most one record call. The id itself is not sent, and any non-Success result
     * removes it so a later call retries. Example: calling with "p1" twice sends one request; if
     * that request fails, a third call sends another.
     */
    fun acknowledgeMonthlyRealNameAuthReminderShown(promptId: String) {
        val normalizedPromptId = promptId.takeIf { it.isNotBlank() } ?: return
        if (!acknowledgedMonthlyRealNameReminderPromptIds.add(normalizedPromptId)) return

        viewModelScope.launch {
            when (userRepository.recordMonthlyRealNameAuthReminderShown()) {
                is Resource.Success -> Unit
                else -> acknowledgedMonthlyRealNameReminderPromptIds.remove(normalizedPromptId)
            }
        }
    }

    /**
     * Keeps digits only, at most 11, and clears any error or message on every edit. Example: "+86
     * 138 0013 8000" filters to "8613800138000", then take(11) gives "86138001380".
     */
    fun onPhoneChanged(phone: String) {
        _uiState.update {
            it.copy(phone = phone.filter(Char::isDigit).take(11), error = null, serverMessage = null)
        }
    }

    /**
     * Same filtering as the phone, capped at LOGIN_CODE_LENGTH: "12a34567" becomes "123456".
     */
    fun onCodeChanged(code: String) {
        _uiState.update {
            it.copy(code = code.filter(Char::isDigit).take(LOGIN_CODE_LENGTH), error = null, serverMessage = null)
        }
    }

    fun toggleAgreementAccepted() {
        _uiState.update {
            it.copy(hasAcceptedAgreement = !it.hasAcceptedAgreement, error = null, serverMessage = null)
        }
    }

    fun clearTransientError() {
        _uiState.update {
            it.copy(
                error = null,
                serverMessage = null
            )
        }
    }

    /**
     * Returns from code entry to phone entry. It keeps the phone and any running countdown, so the
     * resend cooldown still applies.
     */
    fun backToPhoneEntry() {
        _uiState.update {
            it.copy(
                code = "",
                isCodeSent = false,
                error = null,
                serverMessage = null
            )
        }
    }

    /**
     * Same reset as backToPhoneEntry; the phone, the agreement choice and the countdown survive.
     */
    fun resetPhoneLoginSheetState() {
        _uiState.update {
            it.copy(
                code = "",
                isCodeSent = false,
                error = null,
                serverMessage = null
            )
        }
    }

    /**
     * Checks run in order: phone length, then agreement, then the cooldown and loading guard. A
     * bad phone sets InvalidPhone in state, while a missing agreement only emits an event. The
     * token, when given, goes to the repository with the phone.
     */
    fun sendCode(turnstileToken: String? = null) {
        val state = _uiState.value
        if (state.phone.length != 11) {
            _uiState.update { it.copy(error = AuthError.InvalidPhone) }
            return
        }
        if (!state.hasAcceptedAgreement) {
            viewModelScope.launch {
                _events.emit(
                    AuthEvent.AgreementConfirmationRequired
                )
            }
            return
        }
        // Blocks a resend during the 60-second cooldown or while a request runs. viewModelScope
        // dispatches on Main.immediate, so when called on the main thread, isLoading is set before
        // sendCode returns.
        if (state.countdown > 0 || state.isLoading) return

        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null, serverMessage = null) }
            when (val result = authRepository.sendCode(state.phone, turnstileToken = turnstileToken)) {
                is Resource.Success -> {
                    // startCountdown runs first and sets countdown to 60 and isCodeSent. The
                    // update below keeps that countdown and clears any stale code.
                    startCountdown()
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            serverMessage = result.data,
                            isCodeSent = true,
                            code = ""
                        )
                    }
                    _events.emit(AuthEvent.CodeSentSuccess)
                }

                is Resource.Error -> {
                    // The challenge is recognised only by this server error code on an
                    // ApiServiceException. In that case serverMessage stays null and the message
                    // travels in TurnstileRequired instead, with a fixed fallback when the result
                    // has none.
                    val requiresTurnstile =
                        (result.throwable as? ApiServiceException)?.code == "TURNSTILE_REQUIRED"
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            serverMessage = if (requiresTurnstile) null else result.message ?: "验证码发送失败"
                        )
                    }
                    if (requiresTurnstile) {
                        _events.emit(
                            AuthEvent.TurnstileRequired(
                                result.message ?: "请先完成人机验证"
                            )
                        )
                    } else {
                        _events.emit(AuthEvent.CodeSentFailed)
                    }
                }

                else -> Unit
            }
        }
    }

    fun setServerMessage(message: String) {
        _uiState.update { it.copy(error = null, serverMessage = message) }
    }

    fun clearServerMessage() {
        _uiState.update { it.copy(serverMessage = null) }
    }

    fun login() {
        val state = _uiState.value
        if (state.phone.length != 11) {
            _uiState.update { it.copy(error = AuthError.InvalidPhone) }
            return
        }
        if (state.code.length != LOGIN_CODE_LENGTH) {
            _uiState.update { it.copy(error = AuthError.InvalidCode) }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null, serverMessage = null) }
            when (val result = authRepository.login(state.phone, state.code)) {
                is Resource.Success -> {
                    // Alerts are cleared before the new user is published. The websocket connects
                    // and push binds only after CurrentUserProvider holds that user, and
                    // LoginSuccess goes out last.
                    clearRealtimeRiskAlerts()
                    _currentUser.value = result.data.user
                    currentUserProvider.update(result.data.user)
                    // Also resets isLoading and stops the countdown, so success needs no separate
                    // loading update.
                    clearOneTimePhoneLoginState()
                    webSocketManager.connectIfNeeded()
                    pushManager.bindIfPossible()
                    _events.emit(AuthEvent.LoginSuccess)
                }

                is Resource.Error -> {
                    // On failure the form keeps phone and code for a retry; a fixed message is
                    // used when the result has none.
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            error = AuthError.LoginFailed,
                            serverMessage = result.message ?: "登录失败"
                        )
                    }
                }

                else -> Unit
            }
        }
    }

    /**
     * Shows loading while WeChat authorization runs outside the app. It also forgets any previous
     * code, so a fresh result is never taken for a duplicate.
     */
    fun prepareWechatLogin() {
        pendingWechatCode = null
        _uiState.update { it.copy(isLoading = true, error = null, serverMessage = null) }
    }

    /**
     * Ends loading with the given message and clears the error, so no AuthError is set for a
     * launch failure.
     */
    fun handleWechatLaunchFailure(message: String) {
        pendingWechatCode = null
        _uiState.update {
            it.copy(
                isLoading = false,
                error = null,
                serverMessage = message
            )
        }
    }

    /**
     * Internal for the WeChat result collector. The code is trimmed first; a blank one fails at
     * once with LoginFailed and a fixed message, without touching pendingWechatCode.
     */
    internal fun loginWithWechat(code: String) {
        val normalizedCode = code.trim()
        if (normalizedCode.isEmpty()) {
            _uiState.update {
                it.copy(isLoading = false, error = AuthError.LoginFailed, serverMessage = "微信授权失败，请重试")
            }
            return
        }
        viewModelScope.launch {
            // The same authorization code may be delivered more than once; only handle it once.
            if (pendingWechatCode == normalizedCode) {
                return@launch
            }
            // Set before the suspending call, so a repeat of the same code during the request
            // returns above. Both outcomes reset it, so the same code arriving after completion is
            // sent again.
            pendingWechatCode = normalizedCode
            _uiState.update { it.copy(isLoading = true, error = null, serverMessage = null) }
            when (val result = authRepository.loginWithWechat(normalizedCode)) {
                is Resource.Success -> {
                    pendingWechatCode = null
                    clearRealtimeRiskAlerts()
                    _currentUser.value = result.data.user
                    currentUserProvider.update(result.data.user)
                    clearOneTimePhoneLoginState()
                    webSocketManager.connectIfNeeded()
                    pushManager.bindIfPossible()
                    _events.emit(AuthEvent.LoginSuccess)
                }

                is Resource.Error -> {
                    pendingWechatCode = null
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            error = AuthError.LoginFailed,
                            serverMessage = result.message ?: "微信登录失败"
                        )
                    }
                }

                else -> Unit
            }
        }
    }

    /**
     * Push unbinding is tried first, and any exception from it is swallowed. Local session state
     * is cleared and LogoutSuccess emitted only when the repository reports Success; otherwise the
     * user stays signed in locally and no event is sent.
     */
    fun logout() {
        viewModelScope.launch {
            runCatching { pushManager.unbindIfPossible() }
            when (authRepository.logout()) {
                is Resource.Success -> {
                    clearOneTimePhoneLoginState()
                    clearRealtimeRiskAlerts()
                    _currentUser.value = null
                    currentUserProvider.update(null)
                    _events.emit(AuthEvent.LogoutSuccess)
                }

                else -> Unit
            }
        }
    }

    /**
     * Refuses to start while isLoading is set. On Error the user stays signed in, and the message
     * goes both to serverMessage and to AccountDeletionFailed. On Success the session is torn down
     * locally.
     */
    fun deleteAccount() {
        if (_uiState.value.isLoading) return

        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null, serverMessage = null) }
            when (val result = userRepository.deleteAccount()) {
                is Resource.Success -> Unit

                is Resource.Error -> {
                    val message = result.message ?: "注销失败，请稍后重试"
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            serverMessage = message
                        )
                    }
                    _events.emit(AuthEvent.AccountDeletionFailed(message))
                    return@launch
                }

                else -> return@launch
            }

            // Exceptions are swallowed and the returned Resource is ignored, so the local sign-out
            // below happens however the logout call ends.
            runCatching { authRepository.logout() }

            clearOneTimePhoneLoginState()
            _currentUser.value = null
            currentUserProvider.update(null)
            _events.emit(AuthEvent.LogoutSuccess)
        }
    }

    /**
     * Publishes a user obtained elsewhere to both holders without a network call.
     */
    fun updateCurrentUser(user: User) {
        _currentUser.value = user
        currentUserProvider.update(user)
    }

    /**
     * Suspends for the profile fetch. On success both holders get the fresh user; Error or Loading
     * leave them untouched and return the cached user, which may be null.
     */
    suspend fun refreshCurrentUser(forceRefresh: Boolean = true): User? {
        return when (val result = userRepository.fetchProfile(forceRefresh = forceRefresh)) {
            is Resource.Success -> {
                _currentUser.value = result.data
                currentUserProvider.update(result.data)
                result.data
            }

            is Resource.Error -> _currentUser.value
            is Resource.Loading -> _currentUser.value
        }
    }

    /**
     * Resets the phone-login form and the loading flag and stops the countdown, but keeps the
     * phone number and the agreement choice.
     */
    private fun clearOneTimePhoneLoginState() {
        countdownJob?.cancel()
        countdownJob = null
        _uiState.update { state ->
            state.copy(
                code = "",
                countdown = 0,
                isLoading = false,
                isCodeSent = false,
                error = null,
                serverMessage = null
            )
        }
    }

    /**
     * Sets 60 seconds, cancels any previous loop, then ticks once a second. Example: from 60,
     * ticks 1 through 59 store 59 down to 1, and tick 60 computes 0, stores 0 and ends, about 60
     * seconds in all.
     */
    private fun startCountdown() {
        _uiState.update { it.copy(countdown = 60, isCodeSent = true, error = null) }
        countdownJob?.cancel()
        countdownJob = viewModelScope.launch {
            while (true) {
                delay(1000)
                // Reads the live value rather than a local counter. Any result at or below zero
                // ends the loop with countdown pinned at 0.
                val newCountdown = _uiState.value.countdown - 1
                if (newCountdown <= 0) {
                    _uiState.update { it.copy(countdown = 0) }
                    break
                }
                _uiState.update { it.copy(countdown = newCountdown) }
            }
        }
    }
}
