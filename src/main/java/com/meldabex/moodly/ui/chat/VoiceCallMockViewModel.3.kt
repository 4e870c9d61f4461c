package com.meldabex.moodly.ui.chat

import android.content.Context
import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlin.ranges.coerceAtMost
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class VoiceCallMockViewModel(
    private val useCase: VoiceCallUseCase,
    private val beginCallUseCase: BeginCallUseCase,
    private val tokenUseCase: TokenUseCase,
    private val appConfigUseCase: AppConfigUseCase,
    private val llmStreamUseCase: LlmStreamUseCase,
    private val waitUntilChannelCutoffReleasedUseCase: WaitUntilChannelCutoffReleasedUseCase,
    private val authSessionHolder: AuthSessionHolder,
    private val context: Context,
) : ViewModel() {
    companion object {
        private const val SLOW_TURN_PENDING_SUBMIT_MIC_OPEN_DELAY_MS = 2500L
    }

    private val _uiState = MutableStateFlow(VoiceCallMockUiState())
    private var idleTurnJob: Job? = null
    private var idleSilenceStartedAtMs: Long = 0L
    private var idleTurnFailureStreak: Int = 0
    private var idleTurnRetryNotBeforeMs: Long = 0L
    private val triggeredIdleTurnStages = mutableSetOf<VoiceCallIdleTurnStage>()
    private var prearmedIdleTurnStage: VoiceCallIdleTurnStage? = null
    private var shouldHangupAfterIdleGoodbye: Boolean = false
    private var hasAudibleAssistantPlayback: Boolean = false

    private var userCapturePauseJob: Job? = null
    private var interruptOnlyFollowupJob: Job? = null
    private var slowTurnOpenMicJob: Job? = null
    private var pendingBargeInInterruption: VoiceCallInterruptionSnapshot? = null
    private var continuedBargeInInterruption: VoiceCallInterruptionSnapshot? = null

    @Volatile
    private var slowTurnMicReopenedGeneration: Int? = null

    private var slowTurnRecoveryRetryJob: Job? = null
    private var pendingSlowTurnRequest: PendingVoiceCallTurnRequest? = null

    @Volatile
    private var activeUserTurnGeneration: Int = 0
    private val userTurnGenerationLock = Any()

    private fun cancelIdleTurnTimer(resetStages: Boolean) {
        idleTurnJob?.cancel()
        idleTurnJob = null
        // Passing false stops only the running timer and keeps the stage history and retry backoff
        // for the next timer.
        if (!resetStages) return
        idleSilenceStartedAtMs = 0L
        idleTurnFailureStreak = 0
        idleTurnRetryNotBeforeMs = 0L
        triggeredIdleTurnStages.clear()
        prearmedIdleTurnStage = null
        shouldHangupAfterIdleGoodbye = false
    }

    /**
     * 闲置轮次失败后累加失败次数（最多 3 次），并设定下次重试的最早时间（默认每次 4 秒，最长 8 秒）。
     */
    private fun markIdleTurnRecoveryDelay(
        stage: VoiceCallIdleTurnStage,
        reason: String,
        delayOverrideMs: Long? = null,
    ) {
        // The streak is capped at 3, so with 4 s per step the default delay runs 4 s, then 8 s,
        // then stays at 8 s; an override ignores the streak entirely.
        idleTurnFailureStreak = (idleTurnFailureStreak + 1).coerceAtMost(3)
        val delayMs = delayOverrideMs ?: (idleTurnFailureStreak * 4_000L).coerceAtMost(8_000L)
        idleTurnRetryNotBeforeMs = SystemClock.elapsedRealtime() + delayMs
        Log.w(
            "VoiceCallLoop",
            "idle turn retry delayed stage=${stage.apiValue} delayMs=$delayMs " +
                "streak=$idleTurnFailureStreak reason=$reason",
        )
    }

    private fun resetIdleTurnRecoveryDelay() {
        idleTurnFailureStreak = 0
        idleTurnRetryNotBeforeMs = 0L
    }

    private fun suppressIdleUntilNextAudibleAssistant(reason: String) {
        // 只取消闲置计时任务，保留已触发阶段；hasAudibleAssistantPlayback 置为 false 后，需等下一次可听的助手播放才重新判定闲置。
        idleTurnJob?.cancel()
        idleTurnJob = null
        idleSilenceStartedAtMs = 0L
        idleTurnFailureStreak = 0
        idleTurnRetryNotBeforeMs = 0L
        hasAudibleAssistantPlayback = false
        Log.w("VoiceCallLoop", "idle suppressed until next audible assistant reason=$reason")
    }

    private fun cancelUserCapturePause() {
        userCapturePauseJob?.cancel()
        userCapturePauseJob = null
        _uiState.update {
            it.copy(
                isUserCapturePaused = false,
            )
        }
    }

    private fun cancelInterruptOnlyFollowup() {
        interruptOnlyFollowupJob?.cancel()
        interruptOnlyFollowupJob = null
    }

    /** Cancels the slow-turn open-mic and recovery retry jobs and clears their state. */
    private fun cancelSlowTurnOpenMic() {
        slowTurnOpenMicJob?.cancel()
        slowTurnOpenMicJob = null
        slowTurnRecoveryRetryJob?.cancel()
        slowTurnRecoveryRetryJob = null
        slowTurnMicReopenedGeneration = null
        continuedBargeInInterruption = null
    }

    private fun clearPendingSlowTurnRequest(generation: Int? = null) {
        val current = pendingSlowTurnRequest ?: return
        if (generation == null || current.userTurnGeneration == generation) {
            pendingSlowTurnRequest = null
            slowTurnRecoveryRetryJob?.cancel()
            slowTurnRecoveryRetryJob = null
        }
    }

    /**
     * Starting and invalidating a turn both advance the same counter under the lock, so every
     * caller gets a distinct value and all older generations become stale.
     */
    private fun beginUserTurnGeneration(): Int =
        synchronized(userTurnGenerationLock) {
            activeUserTurnGeneration += 1
            activeUserTurnGeneration
        }

    private fun invalidateUserTurnGeneration(): Int =
        synchronized(userTurnGenerationLock) {
            activeUserTurnGeneration += 1
            activeUserTurnGeneration
        }

    /**
     * This reads the volatile field without the lock; it only compares, so seeing the latest
     * written value is enough.
     */
    private fun isCurrentUserTurnGeneration(generation: Int): Boolean =
        activeUserTurnGeneration == generation

    private fun scheduleSlowTurnOpenMic(
        sessionId: String,
        turnGeneration: Int,
        clientMessageId: String,
        wasBargeIn: Boolean = false,
    ) {
        slowTurnOpenMicJob?.cancel()
        slowTurnMicReopenedGeneration = null
        slowTurnOpenMicJob =
            viewModelScope.launch {
                val state0 = _uiState.value
                val delayMs =
                    if (wasBargeIn) {
                        SLOW_TURN_PENDING_SUBMIT_MIC_OPEN_DELAY_MS
                    } else if (state0.isUserTurnSubmitting && state0.activeAssistantPlaybackTurnId <= 0) {
                        SLOW_TURN_PENDING_SUBMIT_MIC_OPEN_DELAY_MS
                    } else {
                        slowTurnMicOpenDelayMsForNetwork(context)
                    }
                delay(delayMs)
                val s = _uiState.value
                // Drop the reopen if a newer slow-turn request replaced this one or it was
                // cleared; both checks together tie the job to exactly the turn that scheduled it.
                if (pendingSlowTurnRequest?.userTurnGeneration != turnGeneration) return@launch
                if (!isCurrentUserTurnGeneration(turnGeneration)) return@launch
                val pendingNow = pendingSlowTurnRequest
                // A barge-in that already carries recorded audio keeps the mic closed, so the
                // captured speech is not overtaken by a fresh capture before it is submitted.
                if (pendingNow?.wasBargeIn == true &&
                    !pendingNow.audioB64.isNullOrBlank()
                ) {
                    return@launch
                }
                if (s.session?.sessionId?.trim() != sessionId ||
                    s.endRequested ||
                    s.showInsufficientTimeDialog ||
                    s.showCandyPaymentDialog ||
                    s.isMuted
                ) {
                    return@launch
                }
                // Re-checked after the delay because the submit may still be in flight with no
                // assistant playback started; opening the mic then would start a second user turn
                // over the pending one.
                if (s.isUserTurnSubmitting && s.activeAssistantPlaybackTurnId <= 0) {
                    return@launch
                }
                // Recording the generation lets the recovery retry confirm the mic was actually
                // reopened for this same turn before it resubmits.
                slowTurnMicReopenedGeneration = turnGeneration
                // The pending barge-in snapshot moves to the continued slot and is cleared, so a
                // later reopen cannot apply it a second time.
                continuedBargeInInterruption = pendingBargeInInterruption
                pendingBargeInInterruption = null
                _uiState.update {
                    it.copy(
                        isUserCapturePaused = false,
                        isAssistantPreparing = false,
                        userCaptureNonce = it.userCaptureNonce + 1,
                    )
                }
            }
    }

    /**
     * After a delay, retries the pending slow turn once under a new user turn generation, provided the mic
     * was reopened for [turnGeneration] and the call is otherwise idle. Barge-in turns with audio are not retried.
     */
    private fun scheduleSlowTurnRecoveryRetry(turnGeneration: Int) {
        slowTurnRecoveryRetryJob?.cancel()
        slowTurnRecoveryRetryJob =
            viewModelScope.launch {
                val retryDelayMs =
                    if (pendingSlowTurnRequest?.wasBargeIn == true) 4_500L else 10_500L
                delay(retryDelayMs)
                val pending = pendingSlowTurnRequest
                val s = _uiState.value
                if (
                    pending?.wasBargeIn == true &&
                    !pending.audioB64.isNullOrBlank()
                ) {
                    Log.d(
                        "VoiceCallLoop",
                        "slow turn auto retry deferred for barge-in audio generation=$turnGeneration clientMessageId=${pending.clientMessageId}",
                    )
                    return@launch
                }
                // A request is retried at most once: after one retry retryCount is 1 and this
                // check stops any further retry.
                if (pending?.userTurnGeneration != turnGeneration || pending.retryCount > 0) return@launch
                if (!isCurrentUserTurnGeneration(turnGeneration)) return@launch
                if (slowTurnMicReopenedGeneration != turnGeneration) return@launch
                if (s.session?.sessionId?.trim() != pending.sessionId ||
                    s.endRequested ||
                    s.showInsufficientTimeDialog ||
                    s.showCandyPaymentDialog ||
                    s.isMuted ||
                    s.isAssistantPreparing ||
                    s.isAssistantPlaying ||
                    s.isAssistantPlaybackPrearmed ||
                    s.isUserTurnSubmitting ||
                    s.isUserSpeechDetected
                ) {
                    return@launch
                }
                // The retry runs under a fresh generation so late results for the old one fail
                // isCurrentUserTurnGeneration and are ignored.
                val retryGeneration = beginUserTurnGeneration()
                val retryRequest =
                    pending.copy(
                        userTurnGeneration = retryGeneration,
                        clientMessageId = "${pending.clientMessageId}-retry1",
                        retryCount = pending.retryCount + 1,
                    )
                pendingSlowTurnRequest = retryRequest
                // Cleared so the mic must be reopened again for the new generation before anything
                // else keys off it.
                slowTurnMicReopenedGeneration = null
                Log.w(
                    "VoiceCallLoop",
                    "slow turn auto retry generation=$turnGeneration retryGeneration=$retryGeneration clientMessageId=${retryRequest.clientMessageId}",
                )
                _uiState.update {
                    it.copy(
                        isAssistantPlaying = false,
                        isAssistantPlaybackPrearmed = false,
                        isUserSpeechDetected = false,
                        isAssistantPreparing = true,
                        partialTranscript = "",
                    )
                }
                // The open-mic job is scheduled before the request is sent, so its delay starts
                // counting from the resubmit.
                scheduleSlowTurnOpenMic(
                    sessionId = retryRequest.sessionId,
                    turnGeneration = retryGeneration,
                    clientMessageId = retryRequest.clientMessageId,
                    wasBargeIn = retryRequest.wasBargeIn,
                )
                executePendingVoiceCallTurnRequest(retryRequest)
            }
    }

    private fun reopenMicWhileWaitingForFallback(
        sessionId: String,
        turnGeneration: Int,
        clientMessageId: String,
        reason: String,
    ) {
        if (!isCurrentUserTurnGeneration(turnGeneration)) return
        val s = _uiState.value
        if (s.session?.sessionId?.trim() != sessionId ||
            s.endRequested ||
            s.showInsufficientTimeDialog ||
            s.showCandyPaymentDialog ||
            s.isMuted
        ) {
            return
        }
        Log.d(
            "VoiceCallLoop",
            "reopen mic while fallback pending clientMessageId=$clientMessageId generation=$turnGeneration reason=$reason",
        )
        val pendingTurnRequest = pendingSlowTurnRequest
        // The barge-in context carries over only when the pending request belongs to this
        // generation and was a barge-in; its own snapshot wins over the shared pending one.
        val continuedBargeIn =
            pendingTurnRequest
                ?.takeIf { it.userTurnGeneration == turnGeneration && it.wasBargeIn }
                ?.let { it.interruption ?: pendingBargeInInterruption }
        continuedBargeInInterruption = continuedBargeIn
        slowTurnMicReopenedGeneration = turnGeneration
        _uiState.update {
            it.copy(
                isAssistantPlaying = false,
                isUserTurnSubmitting = false,
                isAssistantPlaybackPrearmed = false,
                isUserSpeechDetected = false,
                isAssistantPreparing = false,
                userCaptureNonce = it.userCaptureNonce + 1,
                partialTranscript = "",
            )
        }
    }

    private fun pauseUserCaptureAfterInterruptOnly() {
        userCapturePauseJob?.cancel()
        _uiState.update {
            it.copy(
                isUserCapturePaused = true,
            )
        }
        userCapturePauseJob =
            viewModelScope.launch {
                delay(700L)
                _uiState.update { state ->
                    if (state.endRequested || !state.isUserCapturePaused) {
                        state.copy(isUserCapturePaused = false)
                    } else {
                        state.copy(
                            isUserCapturePaused = false,
                            userCaptureNonce = state.userCaptureNonce + 1,
                        )
                    }
                }
                // After the 700 ms pause the idle timer may need arming, since it could not run
                // while capture was paused.
                startIdleTurnTimerIfNeeded()
            }
    }

    private fun pauseUserCaptureAfterNoSpeech() {
        pauseUserCaptureAfterNoSpeech(1200L)
    }

    private fun pauseUserCaptureAfterNoSpeech(pauseMillis: Long) {
        userCapturePauseJob?.cancel()
        _uiState.update {
            it.copy(
                isUserCapturePaused = true,
            )
        }
        userCapturePauseJob =
            viewModelScope.launch {
                // The nonce is captured before waiting; if another capture starts meanwhile the
                // nonce differs, and the resume is skipped so capture is not restarted twice.
                val pauseGeneration = _uiState.value.userCaptureNonce
                delay(pauseMillis)
                _uiState.update { state ->
                    val shouldResume =
                        !state.endRequested &&
                            !state.isMuted &&
                            state.isUserCapturePaused &&
                            state.userCaptureNonce == pauseGeneration
                    // The pause flag is always cleared, even when no resume happens, so capture
                    // never stays stuck paused.
                    state.copy(
                        isUserCapturePaused = false,
                        userCaptureNonce =
                            if (shouldResume) {
                                state.userCaptureNonce + 1
                            } else {
                                state.userCaptureNonce
                            },
                    )
                }
            }
    }

}
