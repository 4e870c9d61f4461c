package com.meldabex.moodly.ui.chat

import android.content.Context
import android.media.AudioTrack
import android.media.MediaPlayer
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.repository.MessageRepository
import com.meldabex.moodly.data.repository.isVoiceCallTtsUnavailable
import com.meldabex.moodly.integration.analytics.AnalyticsTracker
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

class VoiceCallMockViewModel @Inject constructor(
    private val messageRepository: MessageRepository,
    private val okHttpClient: OkHttpClient,
    private val analyticsTracker: AnalyticsTracker,
    @ApplicationContext private val appContext: Context
) : ViewModel() {
    private val _uiState = MutableStateFlow(VoiceCallMockUiState())
    val uiState: StateFlow<VoiceCallMockUiState> = _uiState.asStateFlow()

    private var currentAssistantText: String = ""
    private var currentAssistantPlaybackSource: VoiceCallAssistantPlaybackSource =
        VoiceCallAssistantPlaybackSource.Regular
    private val triggeredIdleTurnStages = mutableSetOf<VoiceCallIdleTurnStage>()

    private val assistantPlaybackGenerationLock = Any()
    @Volatile
    private var assistantPlaybackGeneration: Int = 0
    @Volatile
    private var activeUserTurnGeneration: Int = 0
    private val userTurnGenerationLock = Any()

    @Volatile
    private var activeAudioTrack: AudioTrack? = null
    private var activeMediaPlayer: MediaPlayer? = null
    private val assistantPlaybackEchoLock = Any()
    private val assistantPlaybackEchoFrames = ArrayDeque<VoiceCallAssistantEchoFrame>()

    @Volatile
    private var assistantPlaybackInterruptedByBargeIn: Boolean = false
    private var assistantPlaybackPrearmWatchdogJob: Job? = null
    private var continuedBargeInInterruption: VoiceCallInterruptionSnapshot? = null
    private var pendingBargeInInterruption: VoiceCallInterruptionSnapshot? = null
    private var currentAssistantIdleStage: VoiceCallIdleTurnStage? = null
    private var prearmedIdleTurnStage: VoiceCallIdleTurnStage? = null
    private var currentAssistantMessageId: String? = null
    private var currentAssistantPlaybackStartedAtMs: Long = 0L
    private var hasAudibleAssistantPlayback: Boolean = false
    private var idleSilenceStartedAtMs: Long = 0L
    private var idleTurnFailureStreak: Int = 0
    private var idleTurnJob: Job? = null
    private var idleTurnRetryNotBeforeMs: Long = 0L
    private var interruptOnlyFollowupJob: Job? = null
    private var pendingSlowTurnRequest: PendingVoiceCallTurnRequest? = null
    private var shouldHangupAfterIdleGoodbye: Boolean = false
    @Volatile
    private var slowTurnMicReopenedGeneration: Int? = null
    private var slowTurnOpenMicJob: Job? = null
    private var slowTurnRecoveryRetryJob: Job? = null
    private var userCapturePauseJob: Job? = null
    private var userTurnSequence: Int = 0

    private var analyticsChatId: String = ""

    fun createSession(chatId: String, initialCandyBalance: Int = 0) {
        // The trimmed id is used everywhere after this point: analytics, the check and the
        // request.
        val safeChatId = chatId.trim()
        analyticsChatId = safeChatId
        // A negative candy balance is clamped to 0, so the candy fallback's balance comparison
        // never starts from below zero.
        val safeInitialCandyBalance = initialCandyBalance.coerceAtLeast(0)
        // Chat ids with the "temp_" prefix, and blank ids, are rejected here without calling the
        // repository.
        val isTempChat = safeChatId.startsWith("temp_")
        Log.i(
            TAG,
            "createSession start chatId=$safeChatId chatIdLength=${safeChatId.length} isTemp=$isTempChat candy=$safeInitialCandyBalance"
        )
        // Teardown runs before the chat id is checked. Both a rejected id and a new session
        // therefore start without timers, captures, audio or generations left over from an earlier
        // call.
        cancelIdleTurnTimer(true)
        cancelUserCapturePause()
        cancelSlowTurnOpenMic()
        invalidateUserTurnGeneration()
        invalidateAssistantPlaybackGeneration()
        stopActiveStreamPlayback()
        clearAssistantPlaybackContext()
        hasAudibleAssistantPlayback = false
        pendingBargeInInterruption = null
        if (safeChatId.isBlank() || isTempChat) {
            Log.w(TAG, "createSession rejected locally: invalid chatId=$safeChatId")
            trackVoiceCall(
                "voice_call_session_result",
                mapOf(
                    "result" to "fail",
                    "fail_reason" to "invalid_chat"
                )
            )
            // The budget is reset to the 18-second default and every payment flag is cleared, so
            // no prompt from an earlier session stays visible.
            _uiState.update {
                it.copy(
                    isLoading = false,
                    session = null,
                    error = "当前会话还没有准备好",
                    elapsedSeconds = 0,
                    durationBudgetSeconds = 18,
                    hasStartedCall = false,
                    showInsufficientDurationPrompt = false,
                    showCandyPaymentPrompt = false,
                    isCandyPaymentActive = false
                )
            }
            return
        }
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    isLoading = true,
                    error = null
                )
            }
            Log.i(TAG, "createSession request start chatId=$safeChatId")
            when (val result = messageRepository.createVoiceCallMockSession(safeChatId)) {
                is Resource.Success -> {
                    val session = result.data
                    Log.i(
                        TAG,
                        "createSession response success sessionId=${session.sessionId} chatId=${session.chatId} mode=${session.mode} ttsStatus=${session.tts.status} ttsProvider=${session.tts.provider} hasSpeaker=${session.tts.speakerId.isNullOrBlank().not()}"
                    )
                    val ttsReady = isVoiceCallSessionTtsReady(session)
                    // A positive server balance wins. Otherwise "mock" mode falls back to 18
                    // seconds, the same default budget the failure paths set, and any other mode
                    // gets 0.
                    val balanceSeconds = if (session.balanceSeconds > 0) {
                        session.balanceSeconds
                    } else if (session.mode == "mock") {
                        18
                    } else {
                        0
                    }
                    // The opening turn is sent only when TTS is ready and there is balance. A
                    // ready session with 0 seconds shows the insufficient-duration prompt instead.
                    val hasPlayableBalance = ttsReady && balanceSeconds > 0
                    trackVoiceCall(
                        "voice_call_session_result",
                        mapOf(
                            "result" to if (ttsReady) "success" else "fail",
                            "fail_reason" to if (ttsReady) null else "tts_unavailable",
                            "voice_session_id" to session.sessionId,
                            "chat_id" to session.chatId,
                            "character_id" to session.characterId,
                            "provider" to session.provider,
                            "mode" to session.mode,
                            "transport" to session.transport,
                            "tts_status" to session.tts.status,
                            "tts_provider" to session.tts.provider,
                            "has_speaker_id" to session.tts.speakerId.isNullOrBlank().not(),
                            "balance_seconds" to balanceSeconds,
                            "show_insufficient_duration" to (ttsReady && !hasPlayableBalance)
                        )
                    )
                    // Fresh call state for the new session; only the 11th and 21st fields keep their values
                    _uiState.update {
                        // Arguments here are positional, so their order must match the
                        // VoiceCallMockUiState constructor exactly. If a field is added or
                        // reordered there, this call can still compile but put values in the wrong
                        // fields. Named arguments, as in the failure branches, do not have this
                        // risk.
                        it.copy(
                            false,
                            session,
                            if (ttsReady) null else voiceCallSessionTtsUnavailableMessage(session),
                            0,
                            balanceSeconds,
                            safeInitialCandyBalance,
                            hasPlayableBalance,
                            false,
                            false,
                            false,
                            it.component11(),
                            false,
                            false,
                            false,
                            false,
                            "",
                            null,
                            0,
                            0,
                            0,
                            it.component21(),
                            "",
                            "",
                            false,
                            ttsReady && !hasPlayableBalance,
                            false,
                            false
                        )
                    }
                    if (hasPlayableBalance) {
                        // Start tracking happens only for a playable session, so the start event
                        // and the opening turn always go together.
                        trackVoiceCallStart(session, balanceSeconds)
                        sendOpeningTurn(session.sessionId)
                    }
                }

                is Resource.Error -> {
                    Log.e(
                        TAG,
                        "createSession response error chatId=$safeChatId message=${result.message} throwable=${result.throwable?.javaClass?.name}:${result.throwable?.message}",
                        result.throwable
                    )
                    // The throwable may be null. The extension is called on the nullable value, so
                    // the result depends on how it handles null.
                    val ttsUnavailable = result.throwable.isVoiceCallTtsUnavailable()
                    _uiState.update {
                        trackVoiceCall(
                            "voice_call_session_result",
                            mapOf(
                                "result" to "fail",
                                "fail_reason" to if (ttsUnavailable) "tts_unavailable" else "session_create_failed"
                            )
                        )
                        it.copy(
                            isLoading = false,
                            session = null,
                            error = if (ttsUnavailable) {
                                voiceCallSessionCreateTtsUnavailableMessage()
                            } else {
                                // The repository message is shown when present, with a generic
                                // fallback otherwise.
                                result.message ?: "实时语音暂时不可用"
                            },
                            elapsedSeconds = 0,
                            durationBudgetSeconds = 18,
                            hasStartedCall = false,
                            showInsufficientDurationPrompt = false,
                            showCandyPaymentPrompt = false,
                            isCandyPaymentActive = false
                        )
                    }
                }

                // Loading is never acted on here; only Success and Error change state.
                Resource.Loading -> Unit
            }
        }
    }

    fun onCallSecondElapsed() {
        // These flags are set inside the state update and acted on after it. This keeps audio
        // teardown and prompt analytics outside the state transition itself.
        var shouldCancelSlowRecovery = false
        var shouldShowPrompt = false
        _uiState.update { state ->
            if (state.endRequested || state.session == null || !state.hasStartedCall) {
                state
            } else {
                val nextElapsedSeconds = state.elapsedSeconds + 1
                when {
                    // The normal tick stays strictly below the budget. The tick that reaches the
                    // budget goes to either the candy top-up or the insufficient-duration prompt.
                    nextElapsedSeconds < state.durationBudgetSeconds -> {
                        state.copy(elapsedSeconds = nextElapsedSeconds)
                    }

                    // Candy fallback runs only when the budget is already used up and payment mode
                    // is on. Example: budget 18, elapsed 17, candy 250. The next tick is 18, which
                    // is not below 18, so candy drops to 150 and the budget becomes max(18, 18) +
                    // 60 = 78.
                    state.isCandyPaymentActive && state.candyBalance >= CANDY_DURATION_PACK_COST -> {
                        trackVoiceCall(
                            "voice_call_candy_pay_result",
                            mapOf(
                                "result" to "success",
                                "payment_source" to "candy_fallback",
                                "candy_cost" to CANDY_DURATION_PACK_COST,
                                "added_seconds" to CANDY_DURATION_PACK_SECONDS
                            )
                        )
                        val nextBalance = state.candyBalance - CANDY_DURATION_PACK_COST
                        state.copy(
                            elapsedSeconds = nextElapsedSeconds,
                            durationBudgetSeconds = maxOf(
                                state.durationBudgetSeconds,
                                nextElapsedSeconds
                            ) + CANDY_DURATION_PACK_SECONDS,
                            candyBalance = nextBalance,
                            showInsufficientDurationPrompt = false,
                            showCandyPaymentPrompt = false,
                            isCandyPaymentActive = true
                        )
                    }

                    else -> {
                        // Playback is torn down only if some assistant or user activity was
                        // running when the budget ran out. An already-idle call needs no cleanup.
                        shouldCancelSlowRecovery = state.isAssistantPreparing ||
                            state.isAssistantPlaying ||
                            state.isUserRecording ||
                            state.isUserTurnSubmitting
                        cancelIdleTurnTimer(true)
                        shouldShowPrompt = true
                        state.copy(
                            elapsedSeconds = nextElapsedSeconds,
                            isAssistantPreparing = false,
                            isAssistantPlaying = false,
                            isUserRecording = false,
                            isUserTurnSubmitting = false,
                            isUserSpeechDetected = false,
                            showInsufficientDurationPrompt = true,
                            isCandyPaymentActive = false
                        )
                    }
                }
            }
        }

        // The barge-in flag is cleared and the playback generation is bumped before the stream is
        // stopped. Stopping the stream never happens under the old generation.
        if (shouldCancelSlowRecovery) {
            assistantPlaybackInterruptedByBargeIn = false
            invalidateAssistantPlaybackGeneration()
            stopActiveStreamPlayback()
        }
        if (shouldShowPrompt) {
            // Session and candy balance are read after the update, so the event records the state
            // the prompt is shown with.
            val session = _uiState.value.session
            trackVoiceCall(
                "voice_call_balance_popup_show",
                mapOf(
                    "popup_type" to "insufficient_duration",
                    "balance_seconds" to session?.balanceSeconds,
                    "candy_balance" to _uiState.value.candyBalance
                )
            )
        }
    }

}

private const val TAG = "VoiceCallLoop"
private const val CANDY_DURATION_PACK_COST = 100
private const val CANDY_DURATION_PACK_SECONDS = 60
