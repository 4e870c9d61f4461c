/*
 * Drives a screen that links the current user to a chosen character through a scanned QR code,
 * keeping all screen state in one state flow. load checks a per-user, per-character scan cooldown,
 * then fetches the binding and a QR code, records the scan and hands off to startPolling.
 * startPolling checks the QR status every three seconds until the binding points at the character
 * or the code expires. switchCharacter and unbind change the binding directly, and each success
 * path that reaches the target character restarts the cooldown and clears the QR. Polling and the
 * cooldown countdown each run in one replaceable job, and both are cancelled when the view model
 * is cleared.
 */
package com.meldabex.moodly.ui.wechat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.auth.AuthTokenStore
import com.meldabex.moodly.data.repository.WeChatMpRepository

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class WeChatMpBindingViewModel @Inject constructor(
  private val repository: WeChatMpRepository,
  private val authTokenStore: AuthTokenStore,
  private val scanCooldownStore: WeChatMpScanCooldownStore,
) : ViewModel() {

  /**
   * Single writable source of state; methods change it through update so each change copies from
   * the latest value, and uiState gives the UI a read-only view.
   */
  internal val _uiState = MutableStateFlow(WeChatMpBindingUiState())
  val uiState: StateFlow<WeChatMpBindingUiState> = _uiState.asStateFlow()

  private var pollingJob: Job? = null
  private var cooldownCountdownJob: Job? = null
  /**
   * Character id saved when startPolling is asked to start before an activation id exists; load
   * polls for it instead of its own argument once the QR arrives, and starting or stopping polling
   * clears it.
   */
  private var pendingPollingCharacterId: String? = null

  /**
   * Uid of the cached user, or an empty string when none is cached; it keys the cooldown records.
   */
  private fun currentUserId(): String = authTokenStore.getCurrentCachedUser()?.uid.orEmpty()

  /**
   * Seconds left before this user may scan for the given character, as the cooldown store reports
   * them; callers treat any value above zero as blocked.
   */
  internal fun refreshCooldownState(targetCharacterId: String): Int = scanCooldownStore.remainingSeconds(
    userId = currentUserId(),
    targetCharacterId = targetCharacterId,
  )

  /**
   * For example, 45 gives a message that names 45 seconds.
   */
  internal fun cooldownMessage(remainingSeconds: Int): String {
    return "操作频繁，请在 ${remainingSeconds} 秒后再扫码"
  }

  /**
   * Refreshes only the binding, setting isLoading around the request and using a default message
   * when the error carries none.
   */
  fun loadStatus() {
    viewModelScope.launch {
      _uiState.update { it.copy(isLoading = true, errorMessage = null) }
      when (val result = repository.fetchBinding()) {
        is Resource.Success -> {
          _uiState.update { it.copy(binding = result.data, isLoading = false) }
        }
        is Resource.Error -> {
          _uiState.update {
            it.copy(isLoading = false, errorMessage = result.message ?: "加载微信绑定状态失败")
          }
        }
        is Resource.Loading -> {}
      }
    }
  }

  /**
   * A positive cooldown short-circuits the whole flow: the old QR is dropped, the message is shown
   * and a countdown starts.
   */
  fun load(characterId: String) {
    viewModelScope.launch {
      val cooldownSeconds = refreshCooldownState(characterId)
      if (cooldownSeconds > 0) {
        _uiState.update {
          it.copy(
            isLoading = false,
            isLoadingQr = false,
            qrCodeUrl = null,
            qrCodeActivationId = null,
            scanCooldownRemainingSeconds = cooldownSeconds,
            errorMessage = cooldownMessage(cooldownSeconds),
          )
        }
        startCooldownCountdown(characterId, showCooldownMessage = true)
        return@launch
      }

      // Old QR values are cleared first, so a running poll loop, which reads the activation id on
      // every tick, skips ticks instead of checking a stale code.
      _uiState.update {
        it.copy(
          isLoading = true,
          errorMessage = null,
          qrCodeUrl = null,
          qrCodeActivationId = null,
        )
      }

      // This fetch only refreshes the shown binding; a failure is ignored so the QR request still
      // runs.
      when (val bindingResult = repository.fetchBinding()) {
        is Resource.Success -> {
          _uiState.update { it.copy(binding = bindingResult.data) }
        }
        is Resource.Error -> {
          // 绑定状态加载失败不影响二维码展示
        }
        is Resource.Loading -> {}
      }

      when (val qrResult = repository.fetchQrCode(characterId)) {
        is Resource.Success -> {
          _uiState.update {
            it.copy(
              isLoading = false,
              qrCodeUrl = qrResult.data.url,
              qrCodeActivationId = qrResult.data.activationId,
            )
          }
          // The scan is recorded without restarting an existing cooldown, then polling starts for
          // a character queued by an earlier startPolling call, or else for this one.
          startScanCooldown(characterId)
          startPolling(pendingPollingCharacterId ?: characterId)
        }
        is Resource.Error -> {
          _uiState.update {
            it.copy(isLoading = false, errorMessage = qrResult.message ?: "加载二维码失败，请重试")
          }
        }
        is Resource.Loading -> {}
      }
    }
  }

  /**
   * Without an activation id the request is only queued. Otherwise any earlier job is replaced, so
   * at most one poll loop runs at a time.
   */
  fun startPolling(characterId: String) {
    val activationId = _uiState.value.qrCodeActivationId
    if (activationId.isNullOrBlank()) {
      // 二维码尚未就绪，待加载完成后再开始轮询
      pendingPollingCharacterId = characterId
      return
    }
    pollingJob?.cancel()
    pollingJob = null
    pendingPollingCharacterId = null

    pollingJob = viewModelScope.launch {
      _uiState.update { it.copy(isLoadingQr = true) }

      // Runs until a matching binding, an expired code or cancellation; request errors are ignored
      // and retried. Each tick waits 3 s after the previous one finished, so a scan at 1 s is
      // noticed at the 3 s tick.
      while (true) {
        delay(3000L)

        val currentState = _uiState.value
        // While the QR is cleared and isLoadingQr is still set, as during a reload in load, the
        // tick is skipped.
        if (currentState.qrCodeActivationId.isNullOrBlank() && currentState.isLoadingQr) {
          continue
        }

        val activationId = currentState.qrCodeActivationId
        // With no QR and isLoadingQr cleared, for example after load hit a cooldown, the loop only
        // checks whether the binding already names this character.
        if (activationId.isNullOrBlank()) {
          when (val bindingResult = repository.fetchBinding()) {
            is Resource.Success -> {
              _uiState.update { it.copy(binding = bindingResult.data) }
              if (bindingResult.data?.bindCharacterId == characterId) {
                stopPolling()
                return@launch
              }
            }
            else -> {}
          }
          continue
        }

        when (val statusResult = repository.fetchQrCodeStatus(activationId)) {
          is Resource.Success -> {
            val status = statusResult.data
            // A connected code is not enough; polling ends only if the re-read binding or the
            // status names this character, otherwise checking continues.
            if (status.connected) {
              when (val bindingResult = repository.fetchBinding()) {
                is Resource.Success -> {
                  _uiState.update { it.copy(binding = bindingResult.data) }
                  if (
                    bindingResult.data?.bindCharacterId == characterId ||
                    status.bindCharacterId == characterId
                  ) {
                    recordSuccessfulScan(characterId)
                    stopPolling()
                    return@launch
                  }
                }
                else -> {}
              }
            } else if (status.status == "expired") {
              // Only the status expired ends polling with an error; any other unconnected status
              // keeps the loop going.
              _uiState.update { it.copy(errorMessage = "二维码已过期，请返回重试") }
              stopPolling()
              return@launch
            }
          }
          else -> {}
        }
      }
    }
  }

  /**
   * The flag check stops a second call once the first has set isSwitchingCharacter. A positive
   * cooldown only shows the message and, unlike load, starts no countdown.
   */
  fun switchCharacter(characterId: String) {
    if (_uiState.value.isSwitchingCharacter) return
    viewModelScope.launch {
      val cooldownSeconds = refreshCooldownState(characterId)
      if (cooldownSeconds > 0) {
        _uiState.update {
          it.copy(
            scanCooldownRemainingSeconds = cooldownSeconds,
            errorMessage = cooldownMessage(cooldownSeconds),
          )
        }
        return@launch
      }
      _uiState.update { it.copy(isSwitchingCharacter = true, scanCooldownRemainingSeconds = 0, errorMessage = null) }
      when (val result = repository.updateBindingCharacter(characterId)) {
        is Resource.Success -> {
          // The cooldown restarts and polling stops only when the returned binding, which may be
          // null, names the requested character.
          if (result.data?.bindCharacterId == characterId) {
            recordSuccessfulScan(characterId)
            stopPolling()
          }
          _uiState.update {
            it.copy(binding = result.data, isSwitchingCharacter = false)
          }
        }
        is Resource.Error -> {
          _uiState.update {
            it.copy(
              isSwitchingCharacter = false,
              errorMessage = result.message ?: "切换角色失败，请重试",
            )
          }
        }
        is Resource.Loading -> {}
      }
    }
  }

  /**
   * Ignored while an unbind is running; on success the returned binding replaces the old one and a
   * success message waits for clearSuccess.
   */
  fun unbind() {
    if (_uiState.value.isUnbinding) return
    viewModelScope.launch {
      _uiState.update { it.copy(isUnbinding = true, errorMessage = null, successMessage = null) }
      when (val result = repository.unbind()) {
        is Resource.Success -> {
          _uiState.update {
            it.copy(binding = result.data, isUnbinding = false, successMessage = "已解除绑定")
          }
        }
        is Resource.Error -> {
          _uiState.update {
            it.copy(isUnbinding = false, errorMessage = result.message ?: "解除绑定失败，请稍后重试")
          }
        }
        is Resource.Loading -> {}
      }
    }
  }

  fun clearError() {
    _uiState.update { it.copy(errorMessage = null) }
  }

  fun clearSuccess() {
    _uiState.update { it.copy(successMessage = null) }
  }

  /**
   * The cooldown restarts from now, and the QR is dropped so it can't be shown or polled again.
   */
  private fun recordSuccessfulScan(characterId: String) {
    startScanCooldown(characterId, true)
    _uiState.update {
      it.copy(
        qrCodeUrl = null,
        qrCodeActivationId = null,
        scanCooldownRemainingSeconds = 0,
        errorMessage = null,
      )
    }
  }

  /**
   * Passes restartCooldown through to the store, then cancels any running countdown and shows zero
   * remaining seconds.
   */
  private fun startScanCooldown(characterId: String, restartCooldown: Boolean = false) {
    scanCooldownStore.recordScan(
      userId = currentUserId(),
      characterId = characterId,
      restartCooldown = restartCooldown,
    )
    cooldownCountdownJob?.cancel()
    _uiState.update { it.copy(scanCooldownRemainingSeconds = 0) }
  }

  /**
   * Replaces any running countdown with a new job in viewModelScope whose body is the closure
   * object built from the message flag, this view model and the target character.
   */
  private fun startCooldownCountdown(targetCharacterId: String, showCooldownMessage: Boolean) {
    cooldownCountdownJob?.cancel()
    cooldownCountdownJob = viewModelScope.launch(
      block = WeChatMpBindingViewModelStartCooldownCountdownClosure(showCooldownMessage, this, targetCharacterId),
    )
  }

  /**
   * The poll loop calls this itself right before returning; it also drops any queued character and
   * clears isLoadingQr.
   */
  fun stopPolling() {
    pollingJob?.cancel()
    pollingJob = null
    pendingPollingCharacterId = null
    _uiState.update { it.copy(isLoadingQr = false) }
  }

  /**
   * Stops polling, which also resets isLoadingQr, and cancels the countdown.
   */
  override fun onCleared() {
    stopPolling()
    cooldownCountdownJob?.cancel()
    super.onCleared()
  }
}
