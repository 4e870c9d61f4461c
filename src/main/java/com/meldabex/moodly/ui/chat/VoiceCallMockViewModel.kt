/*
 * Runs one voice call against the assistant backend: it creates a session, plays an opening turn,
 * sends each user recording as a turn, plays the assistant's reply, and watches the paid time
 * budget. Everything the screen renders lives in one MutableStateFlow that is changed only through
 * copy() inside update; the rest is private bookkeeping fields and Jobs launched in
 * viewModelScope. Two counters, one for assistant playback and one for user turns, move forward on
 * each new turn or cancel, and async results compare the number they captured with the current one
 * so that late results from a superseded turn are dropped. A reply is first tried as a streamed
 * turn and then through a legacy turn endpoint. Timers fill the gaps around turns: an idle
 * follow-up when the user stays silent, a watchdog for playback that never starts, and a mic
 * reopen plus one retry while a slow reply is pending. Analytics events go through one helper that
 * merges base call parameters with the parameters of each event.
 */
package com.meldabex.moodly.ui.chat

import android.content.Context
import android.media.AudioTrack
import android.media.MediaPlayer
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldabex.moodly.MoodlyApplication
import com.meldabex.moodly.config.AppEnvironment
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
import android.net.Uri
import android.os.SystemClock
import android.util.Base64
import androidx.lifecycle.SavedStateHandle
import com.meldabex.moodly.data.model.VoiceCallAudioStreamResponse
import com.meldabex.moodly.data.model.VoiceCallMockSessionResponse
import com.meldabex.moodly.data.repository.isVoiceCallIdleNotReady
import com.meldabex.moodly.data.repository.isVoiceCallInterruptOnly
import com.meldabex.moodly.data.repository.isVoiceCallNoSpeech
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max
import kotlin.ranges.coerceAtMost
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.Request

/**
 * Hilt ViewModel built from the message repository, an OkHttpClient used only for media downloads,
 * the analytics tracker and the application Context. The Context serves the playback cache
 * directory and client-side transcription. Its state is tied to one session at a time:
 * createSession resets everything before it requests a new session, and endSession tears the call
 * down. Public methods are callbacks from the call screen; the internal members are open to other
 * classes in the module.
 */
@HiltViewModel
class VoiceCallMockViewModel @Inject constructor(
    internal val messageRepository: MessageRepository,
    private val okHttpClient: OkHttpClient,
    private val analyticsTracker: AnalyticsTracker,
    @ApplicationContext private val appContext: Context
) : ViewModel() {
    /**
     * Internal and mutable, so code elsewhere in the module can both read and write the call
     * state. Every change in this class goes through update with copy, so concurrent writers each
     * apply their change to the latest state.
     */
    internal val _uiState = MutableStateFlow(VoiceCallMockUiState())
    val uiState: StateFlow<VoiceCallMockUiState> = _uiState.asStateFlow()

    /**
     * Trimmed text of the reply now playing. currentInterruptionSnapshot cuts it to estimate how
     * much the user heard before cutting in; it is blank when no reply is remembered.
     */
    private var currentAssistantText: String = ""
    /**
     * Whether the reply now playing is a regular turn or an idle follow-up. A barge-in over an
     * idle follow-up keeps the idle stages, while a barge-in over a regular reply resets them.
     */
    private var currentAssistantPlaybackSource: VoiceCallAssistantPlaybackSource =
        VoiceCallAssistantPlaybackSource.Regular
    /**
     * Idle stages already fired during the current silence. startIdleTurnTimerIfNeeded picks the
     * first enum entry not in this set. Failure paths remove a stage again so that it can be
     * retried, and cancelIdleTurnTimer(true) clears the set.
     */
    private val triggeredIdleTurnStages = mutableSetOf<VoiceCallIdleTurnStage>()

    private val assistantPlaybackGenerationLock = Any()
    @Volatile
    internal var assistantPlaybackGeneration: Int = 0
    @Volatile
    private var activeUserTurnGeneration: Int = 0
    private val userTurnGenerationLock = Any()

    @Volatile
    internal var activeAudioTrack: AudioTrack? = null
    /**
     * Player for the current media playback. stopActiveStreamPlayback pauses, stops and releases
     * it, then drops the reference.
     */
    internal var activeMediaPlayer: MediaPlayer? = null
    /**
     * Guards assistantPlaybackEchoFrames, which the playback path writes and echo detection reads.
     */
    private val assistantPlaybackEchoLock = Any()
    /**
     * Rolling window of loudness and shape signatures from recently played assistant audio, oldest
     * first. trimAssistantPlaybackEchoFramesLocked keeps it to at most 32 frames of no more than
     * 1.4 s in age, and isLikelyAssistantPlaybackEcho compares mic frames against it.
     */
    private val assistantPlaybackEchoFrames = ArrayDeque<VoiceCallAssistantEchoFrame>()

    @Volatile
    internal var assistantPlaybackInterruptedByBargeIn: Boolean = false
    /**
     * Job from scheduleAssistantPlaybackPrearmWatchdog; it aborts a prearmed playback that never
     * started.
     */
    private var assistantPlaybackPrearmWatchdogJob: Job? = null
    /**
     * Interruption snapshot carried over from a slow turn whose mic was reopened. The next
     * submitted recording takes it and clears it, so the new turn still tells the backend what was
     * interrupted.
     */
    private var continuedBargeInInterruption: VoiceCallInterruptionSnapshot? = null
    /**
     * Snapshot of the interrupted reply, taken when a barge-in candidate is detected. It is sent
     * with the next barge-in turn and cleared once that turn is accepted, fails or ends.
     */
    internal var pendingBargeInInterruption: VoiceCallInterruptionSnapshot? = null
    /**
     * Idle stage of the reply now playing, or null for a regular reply; it is reported in
     * interruption snapshots and playback analytics.
     */
    private var currentAssistantIdleStage: VoiceCallIdleTurnStage? = null
    /**
     * Idle stage whose reply is prearmed but not yet audible. The prearm watchdog uses it to make
     * that stage retryable, and playback start, finish or failure clears it.
     */
    private var prearmedIdleTurnStage: VoiceCallIdleTurnStage? = null
    /**
     * Backend id of the reply now playing. Without it currentInterruptionSnapshot returns null, so
     * a barge-in carries no interruption context.
     */
    private var currentAssistantMessageId: String? = null
    /**
     * Elapsed-realtime start of audible playback. 0 means playback has not started, and the
     * heard-text estimate is then zero characters.
     */
    private var currentAssistantPlaybackStartedAtMs: Long = 0L
    /**
     * Gate for idle follow-ups: they are scheduled only after some assistant audio has actually
     * been heard. It goes false on each submit and on suppression, and true on playback start or
     * on noise treated as a false barge-in.
     */
    private var hasAudibleAssistantPlayback: Boolean = false
    /**
     * Start of the current silence in elapsed-realtime ms; 0 means the next schedule starts the
     * clock.
     */
    private var idleSilenceStartedAtMs: Long = 0L
    /**
     * Consecutive idle-turn failures, capped at 3; it sets the backoff in
     * markIdleTurnRecoveryDelay.
     */
    private var idleTurnFailureStreak: Int = 0
    internal var idleTurnJob: Job? = null
    /**
     * Earliest elapsed-realtime ms at which the next idle turn may fire after a failure; 0 means
     * no backoff.
     */
    private var idleTurnRetryNotBeforeMs: Long = 0L
    private var interruptOnlyFollowupJob: Job? = null
    /**
     * User turn still waiting for its reply. While it is set, no idle turn is scheduled. It stores
     * what is needed to retry the turn, and it is cleared by generation so that an old turn cannot
     * clear a newer one.
     */
    private var pendingSlowTurnRequest: PendingVoiceCallTurnRequest? = null
    /**
     * True while the goodbye idle stage is playing. When that playback finishes,
     * onAssistantPlaybackFinished emits a hang-up event instead of reopening the mic.
     */
    private var shouldHangupAfterIdleGoodbye: Boolean = false
    @Volatile
    internal var slowTurnMicReopenedGeneration: Int? = null
    private var slowTurnOpenMicJob: Job? = null
    private var slowTurnRecoveryRetryJob: Job? = null
    private var userCapturePauseJob: Job? = null
    /**
     * Increments for each submit so that two recordings in the same millisecond still get distinct
     * client message ids.
     */
    private var userTurnSequence: Int = 0

    /**
     * Chat id from the last createSession. Analytics fall back to it before a session object
     * exists.
     */
    private var analyticsChatId: String = ""

    private companion object {
        /**
         * Time a prearmed playback may wait for audible output before the watchdog gives up and
         * resumes listening.
         */
        const val ASSISTANT_PLAYBACK_PREARM_TIMEOUT_MS = 7_000L
        /**
         * Mic reopen delay used for barge-in turns and for turns still submitting with nothing
         * playing; other slow turns use 1400 ms.
         */
        private const val SLOW_TURN_PENDING_SUBMIT_MIC_OPEN_DELAY_MS = 2500L
        /**
         * Limit for receiving the idle-turn stream response; on timeout the stage becomes
         * retryable with backoff.
         */
        private const val VOICE_CALL_IDLE_REQUEST_TIMEOUT_MS = 8_000L
    }

    /**
     * Starts a call for chatId. It cancels every timer, moves both generation counters forward and
     * stops audio before anything else, so even a rejected id leaves no stale job or playback from
     * an earlier session. A blank id or one starting with "temp_" is rejected locally. Otherwise
     * the session is requested in viewModelScope. On success the UI state is rebuilt, and the
     * opening turn is sent only when TTS is ready and the balance is above zero. A negative candy
     * balance is clamped to 0.
     */
    fun createSession(chatId: String, initialCandyBalance: Int = 0) {
        val safeChatId = chatId.trim()
        analyticsChatId = safeChatId
        val safeInitialCandyBalance = initialCandyBalance.coerceAtLeast(0)
        val isTempChat = safeChatId.startsWith("temp_")
        Log.i(
            TAG,
            "createSession start chatId=$safeChatId chatIdLength=${safeChatId.length} isTemp=$isTempChat candy=$safeInitialCandyBalance"
        )
        cancelIdleTurnTimer(true)
        cancelUserCapturePause()
        cancelSlowTurnOpenMic()
        invalidateUserTurnGeneration()
        invalidateAssistantPlaybackGeneration()
        stopActiveStreamPlayback()
        clearAssistantPlaybackContext()
        hasAudibleAssistantPlayback = false
        pendingBargeInInterruption = null
        // Local rejection skips the network. It still sends a session_result fail event and resets
        // the visible call fields to their idle defaults, including the 18-second placeholder
        // budget.
        if (safeChatId.isBlank() || isTempChat) {
            Log.w(TAG, "createSession rejected locally: invalid chatId=$safeChatId")
            trackVoiceCall(
                "voice_call_session_result",
                mapOf(
                    "result" to "fail",
                    "fail_reason" to "invalid_chat"
                )
            )
            _uiState.update {
                it.copy(
                    isLoading = false,
                    session = null,
                    errorMessage = "当前会话还没有准备好",
                    elapsedSeconds = 0,
                    durationBudgetSeconds = 18,
                    hasStartedCall = false,
                    showInsufficientTimeDialog = false,
                    showCandyPaymentDialog = false,
                    isCandyPaymentActive = false
                )
            }
            return
        }
        viewModelScope.launch {
            // Shows loading and clears the previous error before the suspend call, so the screen
            // does not keep showing an old failure while waiting.
            _uiState.update {
                it.copy(
                    isLoading = true,
                    errorMessage = null
                ,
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
                    // TTS counts as ready only with status "ready", the stream TTS provider and a
                    // non-blank speaker id; without it the call is created but blocked with an
                    // error message.
                    val ttsReady = isVoiceCallSessionTtsReady(session)
                    // Budget fallback: a positive server balance wins. Otherwise mock mode gets 18
                    // s and any other mode gets 0. For example, balance 0 in mode "mock" gives 18
                    // and the call is playable, while balance 0 in mode "live" gives 0 and shows
                    // the insufficient-duration flag.
                    val balanceSeconds = if (session.balanceSeconds > 0) {
                        session.balanceSeconds
                    } else if (session.mode == "mock") {
                        18
                    } else {
                        0
                    }
                    // Both conditions are needed: seconds without TTS would start a call that
                    // cannot speak, and TTS without seconds goes straight to the
                    // insufficient-duration prompt.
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
                        // copy is called positionally here, so the arguments follow the
                        // declaration order of VoiceCallMockUiState; adding or reordering a field
                        // there shifts what each value lands in.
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
                    // Only a playable session logs the call start and plays the opening greeting.
                    // A session without balance waits for a candy payment, which sends the opening
                    // turn itself.
                    if (hasPlayableBalance) {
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
                    // The throwable may be null; a missing throwable does not count as TTS
                    // unavailable.
                    val ttsUnavailable = result.throwable?.isVoiceCallTtsUnavailable() == true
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
                            errorMessage = if (ttsUnavailable) {
                                voiceCallSessionCreateTtsUnavailableMessage()
                            } else {
                                result.message ?: "实时语音暂时不可用"
                            },
                            elapsedSeconds = 0,
                            durationBudgetSeconds = 18,
                            hasStartedCall = false,
                            showInsufficientTimeDialog = false,
                            showCandyPaymentDialog = false,
                            isCandyPaymentActive = false
                        )
                    }
                }

                // Loading is not expected from a finished request and leaves the state unchanged.
                Resource.Loading -> Unit
            }
        }
    }

    /**
     * One-second tick from the call screen; it has no effect until the call has started, while a
     * session exists and before end is requested. Below the budget it only counts. At the budget,
     * an active candy payment with enough balance buys another pack automatically; otherwise all
     * turn activity stops and the insufficient-time dialog opens. Example: budget 18 and elapsed
     * 17 give 18, which is not below 18, so with payment active and 250 candies the budget becomes
     * max(18, 18) + 60 = 78 and the balance becomes 150.
     */
    fun onCallSecondElapsed() {
        var shouldCancelSlowRecovery = false
        var shouldShowPrompt = false
        _uiState.update { state ->
            if (state.endRequested || state.session == null || !state.hasStartedCall) {
                state
            } else {
                val nextElapsedSeconds = state.elapsedSeconds + 1
                when {
                    nextElapsedSeconds < state.durationBudgetSeconds -> {
                        state.copy(elapsedSeconds = nextElapsedSeconds)
                    }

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
                        // maxOf covers an elapsed count that has already passed the budget, so the
                        // new pack is added on top of the later of the two values.
                        state.copy(
                            elapsedSeconds = nextElapsedSeconds,
                            durationBudgetSeconds = maxOf(
                                state.durationBudgetSeconds,
                                nextElapsedSeconds
                            ) + CANDY_DURATION_PACK_SECONDS,
                            candyBalance = nextBalance,
                            showInsufficientTimeDialog = false,
                            showCandyPaymentDialog = false,
                            isCandyPaymentActive = true
                        )
                    }

                    else -> {
                        // Records whether anything was in flight before the state is cleared, so
                        // that stream playback is stopped afterwards, outside the update lambda.
                        shouldCancelSlowRecovery = state.isAssistantPreparing ||
                            state.isAssistantPlaying ||
                            state.isUserRecording ||
                            state.isUserTurnSubmitting
                        // Resets the idle stages too: once the budget runs out, the silence
                        // sequence starts over if the call resumes.
                        cancelIdleTurnTimer(true)
                        shouldShowPrompt = true
                        state.copy(
                            elapsedSeconds = nextElapsedSeconds,
                            isAssistantPreparing = false,
                            isAssistantPlaying = false,
                            isUserRecording = false,
                            isUserTurnSubmitting = false,
                            isUserSpeechDetected = false,
                            showInsufficientTimeDialog = true,
                            isCandyPaymentActive = false
                        )
                    }
                }
            }
        }

        // Clearing the barge-in flag before invalidating means the streaming player's false result
        // is read as a plain stop, not as an interruption.
        if (shouldCancelSlowRecovery) {
            assistantPlaybackInterruptedByBargeIn = false
            invalidateAssistantPlaybackGeneration()
            stopActiveStreamPlayback()
        }
        if (shouldShowPrompt) {
            // The session is read after the update, so the popup event reports the balance of the
            // same state that now shows the dialog.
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

    fun toggleMuted() {
        // nextMuted is assigned inside the update lambda so the analytics event reports the value
        // actually written.
        var nextMuted = false
        _uiState.update {
            nextMuted = !it.isMuted
            it.copy(isMuted = nextMuted)
        }
        trackVoiceCall(
            event = "voice_call_mute_toggle",
            extraParams = mapOf("muted" to nextMuted),
        )
    }

    /**
     * Parameters sent with every call event, in insertion order. The map is mutable so that
     * trackVoiceCall can overlay per-event keys. Session fields are null before a session exists,
     * and chat_id then falls back to analyticsChatId.
     */
    private fun voiceCallBaseParams(): MutableMap<String, Any?> {
        val state = _uiState.value
        val session = state.session
        return linkedMapOf(
            "page" to "voice_call",
            "source" to "voice_call",
            "entrance" to "voice_call",
            "chat_id" to (session?.chatId ?: analyticsChatId),
            "character_id" to session?.characterId,
            "voice_session_id" to session?.sessionId,
            "provider" to session?.provider,
            "mode" to session?.mode,
            "transport" to session?.transport,
            "elapsed_seconds" to state.elapsedSeconds,
            "duration_budget_seconds" to state.durationBudgetSeconds,
            "remaining_seconds" to state.remainingSeconds,
            "has_started_call" to state.hasStartedCall,
            "muted" to state.isMuted,
        )
    }

    /**
     * Per-event extras overwrite base keys with the same name. For example, the session_result
     * event's chat_id replaces the one read from state.
     */
    internal fun trackVoiceCall(
        event: String,
        extraParams: Map<String, Any?> = emptyMap(),
    ) {
        val params = voiceCallBaseParams()
        extraParams.forEach { (key, value) -> params[key] = value }
        analyticsTracker.track(event, params)
    }

    /**
     * Sends voice_call_start. The balance_seconds value is the budget the call starts with, which
     * is the reduced budget after a candy payment, not the server balance.
     */
    private fun trackVoiceCallStart(
        session: VoiceCallMockSessionResponse,
        reducedBudgetSeconds: Int,
    ) {
        trackVoiceCall(
            event = "voice_call_start",
            extraParams = mapOf(
                "voice_session_id" to session.sessionId,
                "chat_id" to session.chatId,
                "character_id" to session.characterId,
                "provider" to session.provider,
                "mode" to session.mode,
                "transport" to session.transport,
                "balance_seconds" to reducedBudgetSeconds,
                "tts_provider" to session.tts.provider,
                "tts_status" to session.tts.status,
            ),
        )
    }

    /**
     * Sends a voice_call_barge_in event. The interruption defaults to pendingBargeInInterruption
     * at call time, and extraParams are added last so they win on key clashes.
     */
    private fun trackVoiceCallBargeIn(
        result: String,
        wasAccepted: Boolean,
        interruption: VoiceCallInterruptionSnapshot? = pendingBargeInInterruption,
        extraParams: Map<String, Any?> = emptyMap(),
    ) {
        trackVoiceCall(
            event = "voice_call_barge_in",
            extraParams = mapOf(
                "result" to result,
                "accepted" to wasAccepted,
                "has_interruption" to (interruption != null),
                "interrupted_source" to interruption?.source?.name?.lowercase(Locale.ROOT),
                "idle_stage" to interruption?.idleStage?.apiValue,
                "played_char_count" to interruption?.playedCharCount,
            ) + extraParams,
        )
    }

    /**
     * Stops both local players. Each step runs in its own runCatching so that an exception on one
     * call, such as stop on a player in the wrong state, does not skip the rest. Both references
     * are dropped either way, and the echo window is cleared because nothing is playing that the
     * mic could pick up.
     */
    internal fun stopActiveStreamPlayback() {
        activeMediaPlayer?.let { player ->
            runCatching {
                player.pause()
            }
            runCatching {
                player.stop()
            }
            runCatching {
                player.release()
            }
        }
        activeMediaPlayer = null

        activeAudioTrack?.let { track ->
            runCatching {
                track.pause()
            }
            runCatching {
                track.flush()
            }
            runCatching {
                track.stop()
            }
        }
        activeAudioTrack = null
        clearAssistantPlaybackEchoFrames()
    }

    /**
     * Cancels the prearm watchdog; this is safe to call when no watchdog is pending.
     */
    private fun cancelAssistantPlaybackPrearmWatchdog() {
        assistantPlaybackPrearmWatchdogJob?.cancel()
        assistantPlaybackPrearmWatchdogJob = null
    }

    /**
     * If playback is still prearmed but silent after 7 s, gives up on it: any idle stage is made
     * retryable after a 1.2 s delay, playback is invalidated and stopped, and the mic reopens. The
     * guard returns early when the generation moved on, the call ended, the prearm was cleared or
     * audio is already playing.
     */
    private fun scheduleAssistantPlaybackPrearmWatchdog(playbackGeneration: Int) {
        cancelAssistantPlaybackPrearmWatchdog()
        assistantPlaybackPrearmWatchdogJob = viewModelScope.launch {
            delay(ASSISTANT_PLAYBACK_PREARM_TIMEOUT_MS)
            val current = _uiState.value
            if (
                !isCurrentAssistantPlaybackGeneration(playbackGeneration) ||
                current.endRequested ||
                !current.isAssistantPlaybackPrearmed ||
                current.isAssistantPlaying
            ) {
                return@launch
            }
            Log.w(
                TAG,
                "assistant playback prearm timeout generation=$playbackGeneration timeoutMs=$ASSISTANT_PLAYBACK_PREARM_TIMEOUT_MS",
            )
            prearmedIdleTurnStage?.let { abortedStage ->
                triggeredIdleTurnStages.remove(abortedStage)
                // The fixed 1200 ms override replaces the streak-based backoff but still counts
                // toward the failure streak.
                markIdleTurnRecoveryDelay(abortedStage, "prearm_timeout", 1_200L)
                prearmedIdleTurnStage = null
            }
            shouldHangupAfterIdleGoodbye = false
            assistantPlaybackInterruptedByBargeIn = false
            // Invalidating before stopping makes late callbacks from the abandoned playback see a
            // stale generation.
            invalidateAssistantPlaybackGeneration()
            stopActiveStreamPlayback()
            clearAssistantPlaybackContext()
            _uiState.update { state ->
                state.copy(
                    isUserTurnSubmitting = false,
                    isUserRecording = false,
                    isAssistantPlaying = false,
                    isAssistantPlaybackPrearmed = false,
                    userCaptureNonce = state.userCaptureNonce + 1,
                    assistantText = "",
                )
            }
            // Idle timing starts again from the state just written; it only schedules if an
            // audible reply was heard before.
            startIdleTurnTimerIfNeeded()
        }
    }

    /**
     * Starts a playback epoch and returns the number the new playback must carry through its
     * callbacks.
     */
    private fun beginAssistantPlaybackGeneration(): Int {
        return synchronized(assistantPlaybackGenerationLock) {
            assistantPlaybackGeneration += 1
            assistantPlaybackGeneration
        }
    }

    /**
     * Moves the epoch forward without starting anything, so in-flight playback and its callbacks
     * become stale; it returns the new value.
     */
    internal fun invalidateAssistantPlaybackGeneration(): Int {
        return synchronized(assistantPlaybackGenerationLock) {
            assistantPlaybackGeneration += 1
            assistantPlaybackGeneration
        }
    }

    /**
     * Lock-free read; a playback is current only while no begin or invalidate has happened since
     * it captured its number.
     */
    internal fun isCurrentAssistantPlaybackGeneration(playbackGeneration: Int): Boolean {
        return assistantPlaybackGeneration == playbackGeneration
    }

    private fun clearAssistantPlaybackEchoFrames() {
        synchronized(assistantPlaybackEchoLock) {
            assistantPlaybackEchoFrames.clear()
        }
    }

    /**
     * Splits a played PCM16 chunk into frames of about 80 ms and keeps the signatures of the loud
     * ones for echo matching. Example for 24000 Hz mono: 1920 samples times 2 bytes gives 3840
     * bytes per frame, so a 9000-byte chunk yields frames of 3840 and 3840 bytes, and the
     * 1320-byte tail is dropped because it is under half a frame (1920). A 2500-byte tail would
     * become a shorter frame of its own.
     */
    internal fun rememberAssistantPlaybackEchoChunk(
        pcm: ByteArray,
        byteCount: Int,
        sampleRate: Int,
        channelCount: Int,
    ) {
        if (byteCount <= 0 || sampleRate <= 0 || channelCount <= 0) {
            return
        }
        // Split the PCM16 chunk into ~80 ms frames; a short tail under half a frame is skipped.
        val chunkByteCount = ((sampleRate * 80L / 1000L).toInt().coerceAtLeast(1) * channelCount * 2)
            .coerceAtLeast(channelCount * 2)
        // All frames of one chunk share one timestamp, the moment the chunk was handed over.
        val nowElapsedMs = SystemClock.elapsedRealtime()
        val frames = mutableListOf<VoiceCallAssistantEchoFrame>()
        var offset = 0
        while (offset < byteCount) {
            val remaining = byteCount - offset
            if (remaining < chunkByteCount && remaining < chunkByteCount / 2) break
            val size = remaining.coerceAtMost(chunkByteCount)
            val signature = buildVoiceCallEchoSignatureFromPcm16(
                bytes = pcm,
                offset = offset,
                byteCount = size,
                channels = channelCount,
            )
            // Frames quieter than RMS 260 are not stored, since silence would match almost any
            // quiet mic input.
            if (signature.isUsable && signature.rmsAmplitude >= 260.0) {
                frames += VoiceCallAssistantEchoFrame(
                    elapsedMs = nowElapsedMs,
                    signature = signature,
                )
            }
            offset += size
        }
        if (frames.isEmpty()) return
        // The playback path runs on Dispatchers.IO while isLikelyAssistantPlaybackEcho reads the
        // window elsewhere, so both sides take assistantPlaybackEchoLock.
        synchronized(assistantPlaybackEchoLock) {
            assistantPlaybackEchoFrames.addAll(frames)
            trimAssistantPlaybackEchoFramesLocked(nowElapsedMs)
        }
    }

    /**
     * Caller must hold assistantPlaybackEchoLock. Frames older than 1.4 s go first, then the
     * oldest go until at most 32 remain. The deque is in insertion order, so removeFirst always
     * drops the oldest.
     */
    private fun trimAssistantPlaybackEchoFramesLocked(nowElapsedMs: Long) {
        while (assistantPlaybackEchoFrames.isNotEmpty() &&
            nowElapsedMs - assistantPlaybackEchoFrames.first().elapsedMs > 1_400L
        ) {
            assistantPlaybackEchoFrames.removeFirst()
        }
        while (assistantPlaybackEchoFrames.size > 32) {
            assistantPlaybackEchoFrames.removeFirst()
        }
    }

    /**
     * Decides whether a mic frame is the assistant's own audio coming back. It needs a usable,
     * loud frame (RMS at least 220, peak at least 700) while playback is running, a best-matching
     * recent frame with similarity at least 0.72, zero-crossing and active-sample ratios close to
     * that frame, and a level not clearly above it. Any failed test returns false, so the caller
     * treats the frame as real user speech.
     */
    internal fun isLikelyAssistantPlaybackEcho(
        signature: VoiceCallEchoSignature,
        nowElapsedMs: Long = SystemClock.elapsedRealtime(),
    ): Boolean {
        if (!signature.isUsable || signature.rmsAmplitude < 220.0 || signature.maxAmplitude < 700) {
            return false
        }
        // Without playback running there is nothing to echo, so even a perfect match is treated as
        // speech.
        if (!_uiState.value.isAssistantPlaying) return false
        val playbackFrames = synchronized(assistantPlaybackEchoLock) {
            trimAssistantPlaybackEchoFramesLocked(nowElapsedMs)
            assistantPlaybackEchoFrames.toList()
        }
        if (playbackFrames.isEmpty()) return false

        // Picks the single most similar frame from the last 1.4 s; the similarity is recomputed
        // for it below because maxByOrNull returns only the element.
        val match = playbackFrames
            .filter { nowElapsedMs - it.elapsedMs in 0L..1_400L }
            .maxByOrNull { voiceCallEchoSimilarity(signature, it.signature) }
            ?: return false
        val similarity = voiceCallEchoSimilarity(signature, match.signature)
        if (similarity < 0.72) return false

        // A clearly louder mic signal than the playback reference is treated as a real barge-in.
        val referenceRms = match.signature.rmsAmplitude
        val rmsRatio = signature.rmsAmplitude / referenceRms.coerceAtLeast(1.0)
        // A mic frame clearly louder than the reference is the user talking over playback.
        // Example: mic RMS 560 against reference 400 gives ratio 1.40, and with mic peak 2100 at
        // or above 1800 × 1.18 = 2124? No, 2100 is below 2124, so this early return is skipped and
        // the later checks decide.
        if (rmsRatio >= 1.32 &&
            signature.maxAmplitude >= (match.signature.maxAmplitude * 1.18).toInt()
        ) {
            return false
        }
        val zeroCrossingClose = abs(signature.zeroCrossingRate - match.signature.zeroCrossingRate) <= 0.07
        val activeRatioClose = abs(signature.activeSampleRatio - match.signature.activeSampleRatio) <= 0.24
        // The final test is looser than the early exit. Ratio 1.25 with mic peak 2000 against
        // reference peak 1700 gives 2000 above 1904 (1700 × 1.12), so the frame is not matched and
        // counts as speech, even though it passed the 1.32 check.
        val matched = zeroCrossingClose &&
            activeRatioClose &&
            !(rmsRatio > 1.08 && signature.maxAmplitude > (match.signature.maxAmplitude * 1.12).toInt())
        if (matched) {
            Log.d(
                TAG,
                "assistant echo matched similarity=${"%.2f".format(similarity)} rmsRatio=${"%.2f".format(rmsRatio)} micRms=${signature.rmsAmplitude.toInt()} refRms=${referenceRms.toInt()}",
            )
        }
        return matched
    }

    /**
     * Cancels the pending idle job. With resetStages false, the silence clock, fired stages and
     * backoff survive, so a brief pause such as playback resumes the sequence. With true, all of
     * them reset and the goodbye hang-up is disarmed.
     */
    private fun cancelIdleTurnTimer(resetStages: Boolean) {
        idleTurnJob?.cancel()
        idleTurnJob = null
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
        idleTurnFailureStreak = (idleTurnFailureStreak + 1).coerceAtMost(3)
        // Example with no override: streak 1 gives 4000 ms, 2 gives 8000, 3 gives 12000 capped to
        // 8000. The prearm watchdog's 1200 override skips the formula but the streak still grows.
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

    /**
     * Unlike cancelIdleTurnTimer(true), this clears the backoff and silence clock but leaves the
     * goodbye flag untouched. Callers clear that flag themselves before calling it.
     */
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

    /**
     * Cancelling also unpauses at once; the delayed nonce bump the job would have made does not
     * happen.
     */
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
    internal fun cancelSlowTurnOpenMic() {
        // Leaves pendingSlowTurnRequest in place; callers that also want the request gone call
        // clearPendingSlowTurnRequest.
        slowTurnOpenMicJob?.cancel()
        slowTurnOpenMicJob = null
        slowTurnRecoveryRetryJob?.cancel()
        slowTurnRecoveryRetryJob = null
        slowTurnMicReopenedGeneration = null
        continuedBargeInInterruption = null
    }

    /**
     * With no generation, any pending request is cleared. Otherwise only a request of that
     * generation is, so that an older turn finishing late cannot drop a newer pending request. The
     * retry job goes with the request it would retry.
     */
    private fun clearPendingSlowTurnRequest(generation: Int? = null) {
        val current = pendingSlowTurnRequest ?: return
        if (generation == null || current.userTurnGeneration == generation) {
            pendingSlowTurnRequest = null
            slowTurnRecoveryRetryJob?.cancel()
            slowTurnRecoveryRetryJob = null
        }
    }

    /**
     * Same increment as invalidateUserTurnGeneration, but its result becomes the generation of the
     * new turn.
     */
    private fun beginUserTurnGeneration(): Int =
        synchronized(userTurnGenerationLock) {
            activeUserTurnGeneration += 1
            activeUserTurnGeneration
        }

    /**
     * Moves the user-turn epoch forward so responses for the current turn count as stale.
     */
    private fun invalidateUserTurnGeneration(): Int =
        synchronized(userTurnGenerationLock) {
            activeUserTurnGeneration += 1
            activeUserTurnGeneration
        }

    internal fun isCurrentUserTurnGeneration(generation: Int): Boolean =
        activeUserTurnGeneration == generation

    /**
     * While a user turn waits for its reply, reopens the mic after a delay so the user can keep
     * talking. Example: a barge-in turn waits 2500 ms; a turn still submitting with nothing
     * playing also waits 2500 ms; anything else waits 1400 ms. The state used to pick the delay is
     * read when the coroutine starts, not at scheduling.
     */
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
                    } else if (state0.isUserTurnSubmitting && !state0.isAssistantPlaying) {
                        SLOW_TURN_PENDING_SUBMIT_MIC_OPEN_DELAY_MS
                    } else {
                        1400L
                    }
                delay(delayMs)
                val s = _uiState.value
                // Gives up if the pending request was cleared or replaced, or if the turn
                // generation moved on during the delay.
                if (pendingSlowTurnRequest?.userTurnGeneration != turnGeneration) return@launch
                if (!isCurrentUserTurnGeneration(turnGeneration)) return@launch
                val pendingNow = pendingSlowTurnRequest
                // A barge-in turn that already sent audio keeps the mic closed; its reply should
                // answer the interruption before new speech is taken.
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
                // The mic stays closed while the upload is still running and no reply is audible.
                if (s.isUserTurnSubmitting && !s.isAssistantPlaying) {
                    return@launch
                }
                // Marks this generation as reopened. onUserSpeechDetected and submitUserRecording
                // use the mark to replace the pending turn, and the recovery retry requires it.
                slowTurnMicReopenedGeneration = turnGeneration
                // The pending barge-in snapshot moves to continuedBargeInInterruption so the next
                // recording inherits it.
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
    internal fun scheduleSlowTurnRecoveryRetry(turnGeneration: Int) {
        slowTurnRecoveryRetryJob?.cancel()
        slowTurnRecoveryRetryJob =
            viewModelScope.launch {
                // Barge-in turns retry after 4.5 s, others after 10.5 s; the choice reads the
                // request present when the job is scheduled.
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
                // retryCount above 0 allows a single automatic retry per turn. A mismatched
                // generation means a newer request replaced this one.
                if (pending?.userTurnGeneration != turnGeneration || pending.retryCount > 0) return@launch
                if (!isCurrentUserTurnGeneration(turnGeneration)) return@launch
                // The retry runs only if the reopened mic was not used: new speech or a submit
                // clears this mark first.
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
                // A fresh generation makes any late answer to the original request stale, so only
                // the retry's result is used.
                val retryGeneration = beginUserTurnGeneration()
                val retryRequest =
                    pending.copy(
                        userTurnGeneration = retryGeneration,
                        clientMessageId = "${pending.clientMessageId}-retry1",
                        retryCount = pending.retryCount + 1,
                    )
                pendingSlowTurnRequest = retryRequest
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
                    )
                }
                // The retried turn gets its own mic-reopen timer under the new generation before
                // the request is sent.
                scheduleSlowTurnOpenMic(
                    sessionId = retryRequest.sessionId,
                    turnGeneration = retryGeneration,
                    clientMessageId = retryRequest.clientMessageId,
                    wasBargeIn = retryRequest.wasBargeIn,
                )
                executePendingVoiceCallTurnRequest(retryRequest)
            }
    }

    /**
     * Reopens the mic while a failed stream turn falls back to the legacy endpoint, so the user is
     * not stuck waiting. It does nothing for a stale generation, a different session, an ended
     * call, an open dialog or a muted mic. For a barge-in turn of the same generation, its
     * interruption, or else the pending one, carries over to the next recording.
     */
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
            )
        }
    }

    /**
     * Holds the mic closed for 700 ms after an interrupt-only result, then reopens it with a nonce
     * bump if it is still paused and the call is live; the idle timer is then rechecked.
     */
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
                startIdleTurnTimerIfNeeded()
            }
    }

    private fun pauseUserCaptureAfterNoSpeech() {
        pauseUserCaptureAfterNoSpeech(1200L)
    }

    /**
     * Pauses capture for pauseMillis. The nonce captured when the job starts serves as a guard: if
     * anything else bumped it in the meantime, that newer capture is left alone and only the pause
     * flag is cleared. Muting or ending also skips the bump.
     */
    private fun pauseUserCaptureAfterNoSpeech(pauseMillis: Long) {
        userCapturePauseJob?.cancel()
        _uiState.update {
            it.copy(
                isUserCapturePaused = true,
            )
        }
        userCapturePauseJob =
            viewModelScope.launch {
                val pauseGeneration = _uiState.value.userCaptureNonce
                delay(pauseMillis)
                _uiState.update { state ->
                    val shouldResume =
                        !state.endRequested &&
                            !state.isMuted &&
                            state.isUserCapturePaused &&
                            state.userCaptureNonce == pauseGeneration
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

    /**
     * Blocks barge-in detection for 2 s from now through noiseBargeInPenaltyUntilElapsedMs. maxOf
     * keeps an existing longer block. Example: an existing block until 10000 and now 9500 give
     * 11500, while an existing block until 12000 stays at 12000.
     */
    private fun applyFalseBargeInNoisePenalty(
        reason: String,
        localSpeechMs: Int? = null,
        localSpeechFrames: Int? = null,
        localVadSpeechFrames: Int? = null
    ) {
        val pauseUntil = SystemClock.elapsedRealtime() + 2000L
        Log.d(
            "VoiceCallLoop",
            "false barge-in noise penalty reason=$reason localSpeechMs=${localSpeechMs ?: -1} " +
                    "frames=${localSpeechFrames ?: -1} vadFrames=${localVadSpeechFrames ?: -1} " +
                    "durationMs=2000"
        )
        _uiState.update { current ->
            current.copy(
                noiseBargeInPenaltyUntilElapsedMs = maxOf(
                    current.noiseBargeInPenaltyUntilElapsedMs,
                    pauseUntil
                )
            )
        }
    }

    /**
     * Handles a barge-in that the backend found to contain no speech as noise: it applies the
     * noise penalty, drops the interruption context, stops treating playback as interrupted and
     * pauses capture for 2 s. hasAudibleAssistantPlayback is set back to true and the silence
     * clock is reset, so idle follow-ups can resume from this point.
     */
    private fun finishNoSpeechBargeInAsNoise(
        reason: String,
        localSpeechMs: Int? = null,
        localSpeechFrames: Int? = null,
        localVadSpeechFrames: Int? = null
    ) {
        applyFalseBargeInNoisePenalty(
            reason = reason,
            localSpeechMs = localSpeechMs,
            localSpeechFrames = localSpeechFrames,
            localVadSpeechFrames = localVadSpeechFrames
        )
        cancelInterruptOnlyFollowup()
        pendingBargeInInterruption = null
        assistantPlaybackInterruptedByBargeIn = false
        clearAssistantPlaybackContext()
        hasAudibleAssistantPlayback = true
        idleSilenceStartedAtMs = 0L
        _uiState.update { current ->
            current.copy(
                isAssistantPlaying = false,
                isAssistantPreparing = false,
                isAssistantPlaybackPrearmed = false,
                isUserRecording = false,
                isUserSpeechDetected = false,
                isUserTurnSubmitting = false,
            )
        }
        pauseUserCaptureAfterNoSpeech(2000L)
        startIdleTurnTimerIfNeeded()
    }

    /**
     * The same noise handling for a normal listen without barge-in; it leaves the playback
     * context, the silence clock and the idle timer as they are.
     */
    private fun finishNoSpeechListenAsNoise(reason: String) {
        applyFalseBargeInNoisePenalty(reason)
        Log.d(
            "VoiceCallLoop",
            "listen no-speech treated as noise reason=$reason durationMs=2000"
        )
        cancelInterruptOnlyFollowup()
        _uiState.update { current ->
            current.copy(
                isAssistantPlaying = false,
                isAssistantPreparing = false,
                isAssistantPlaybackPrearmed = false,
                isUserRecording = false,
                isUserSpeechDetected = false,
                isUserTurnSubmitting = false,
            )
        }
        pauseUserCaptureAfterNoSpeech(2000L)
    }

    /**
     * Entry for the capture side to report a suspected false barge-in; it only applies the
     * 2-second noise penalty.
     */
    fun onFalseBargeInNoiseCandidate(
        reason: String,
        localSpeechFrames: Int? = null,
        localVadSpeechFrames: Int? = null
    ) {
        applyFalseBargeInNoisePenalty(
            reason = reason,
            localSpeechFrames = localSpeechFrames,
            localVadSpeechFrames = localVadSpeechFrames
        )
    }

    /**
     * Idle follow-ups need a started call that has produced audible assistant audio, no dialog, no
     * pending slow turn, and no assistant or user activity in progress. Mute is not checked, so a
     * muted user still gets follow-ups.
     */
    internal fun canScheduleIdleTurn(
        state: VoiceCallMockUiState = _uiState.value
    ): Boolean {
        return state.session != null &&
                state.hasStartedCall &&
                hasAudibleAssistantPlayback &&
                !state.endRequested &&
                !state.showInsufficientTimeDialog &&
                !state.showCandyPaymentDialog &&
                pendingSlowTurnRequest == null &&
                !state.isAssistantPreparing &&
                !state.isAssistantPlaying &&
                !state.isUserTurnSubmitting &&
                !state.isUserSpeechDetected
    }

    /**
     * Stricter than canScheduleIdleTurn: it also blocks on mute, prearmed playback and active
     * recording, because the follow-up would speak over them.
     */
    private fun canPlayInterruptOnlyFollowup(
        state: VoiceCallMockUiState = _uiState.value
    ): Boolean {
        return state.session != null &&
                state.hasStartedCall &&
                !state.endRequested &&
                !state.isMuted &&
                !state.showInsufficientTimeDialog &&
                !state.showCandyPaymentDialog &&
                !state.isAssistantPreparing &&
                !state.isAssistantPlaying &&
                !state.isAssistantPlaybackPrearmed &&
                !state.isUserRecording &&
                !state.isUserTurnSubmitting &&
                !state.isUserSpeechDetected
    }

    /**
     * Schedules the next unfired idle stage. The wait is the stage delay minus a 900 ms early lead
     * minus the silence already elapsed, and never less than any remaining failure backoff.
     * Example: a stage of 15000 ms with 4000 ms of silence waits 15000 − 900 − 4000 = 10100 ms; if
     * a retry is blocked for another 12000 ms, it waits 12000 ms. When the state no longer allows
     * idle turns, any pending job is cancelled instead.
     */
    internal fun startIdleTurnTimerIfNeeded() {
        val currentState = _uiState.value
        if (!canScheduleIdleTurn(currentState)) {
            idleTurnJob?.cancel()
            idleTurnJob = null
            return
        }
        // An active job keeps its deadline; calling again does not push it back.
        if (idleTurnJob?.isActive == true) return
        val sessionId = currentState.session?.sessionId?.trim().orEmpty()
        if (sessionId.isBlank()) return

        // Stages fire in enum declaration order; once all have fired, nothing more is scheduled
        // until the set is reset.
        val nextStage = VoiceCallIdleTurnStage.entries.firstOrNull { stage ->
            stage !in triggeredIdleTurnStages
        } ?: return
        val now = SystemClock.elapsedRealtime()
        // The silence clock starts on the first schedule and is kept across reschedules, so a
        // stage is not delayed again by each recheck.
        if (idleSilenceStartedAtMs == 0L) {
            idleSilenceStartedAtMs = now
        }
        val elapsedSilenceMs = (now - idleSilenceStartedAtMs).coerceAtLeast(0L)
        val earlyTriggerLeadMs = 900L
        val remaining =
            (nextStage.delayMillis - earlyTriggerLeadMs).coerceAtLeast(0L) - elapsedSilenceMs
        val retryRemainingMs = (idleTurnRetryNotBeforeMs - now).coerceAtLeast(0L)
        val remainingWithRetry = maxOf(remaining.coerceAtLeast(0L), retryRemainingMs)
        Log.d(
            "VoiceCallLoop",
            "idle turn scheduled stage=${nextStage.apiValue} remainingMs=$remainingWithRetry targetMs=${nextStage.delayMillis} " +
                    "leadMs=$earlyTriggerLeadMs silenceElapsedMs=$elapsedSilenceMs retryRemainingMs=$retryRemainingMs " +
                    "session=$sessionId"
        )
        idleTurnJob = viewModelScope.launch {
            try {
                delay(remainingWithRetry)
                val latest = _uiState.value
                // State is re-checked after the wait, because speech, playback or a new session
                // may have arrived; the session id must also still match.
                if (!canScheduleIdleTurn(latest) || latest.session?.sessionId?.trim().orEmpty() != sessionId) {
                    Log.d(
                        "VoiceCallLoop",
                        "idle turn skipped before submit stage=${nextStage.apiValue} session=$sessionId " +
                                "canSchedule=${canScheduleIdleTurn(latest)} playing=${latest.isAssistantPlaying} " +
                                "preparing=${latest.isAssistantPreparing} submitting=${latest.isUserTurnSubmitting} " +
                                "speechDetected=${latest.isUserSpeechDetected} pendingTurn=${pendingSlowTurnRequest != null} " +
                                "recording=${latest.isUserRecording} prearmed=${latest.isAssistantPlaybackPrearmed} " +
                                "session=${latest.session?.sessionId?.trim().orEmpty()}"
                    )
                    return@launch
                }
                // The silence clock is reset before submitting, so a reschedule during the submit
                // does not count the old silence; requestAndPlayIdleTurn claims the stage itself.
                idleSilenceStartedAtMs = 0L
                idleTurnJob = null
                requestAndPlayIdleTurn(sessionId, nextStage)
            } finally {
                // Clears the field only if no newer job was stored in it meanwhile, for example by
                // a reschedule during requestAndPlayIdleTurn.
                if (idleTurnJob?.isActive != true) {
                    idleTurnJob = null
                }
            }
        }
    }

    /**
     * True when a result for sessionId should be dropped: the session changed, the call is ending,
     * or a payment dialog has paused the call.
     */
    internal fun shouldIgnoreTurnResult(sessionId: String): Boolean {
        val currentState = _uiState.value
        val currentSessionId = currentState.session?.sessionId?.trim()
        return currentSessionId != sessionId ||
                currentState.endRequested ||
                currentState.showInsufficientTimeDialog ||
                currentState.showCandyPaymentDialog
    }

    /**
     * Idle replies are also dropped once the user is speaking or submitting, so that a follow-up
     * does not talk over a live user turn.
     */
    private fun shouldAbortIdleTurnPlayback(sessionId: String): Boolean {
        val currentState = _uiState.value
        return shouldIgnoreTurnResult(sessionId) ||
                currentState.isUserSpeechDetected ||
                currentState.isUserTurnSubmitting
    }

    private fun hasActiveUserInput(
        state: VoiceCallMockUiState = _uiState.value
    ): Boolean {
        return state.isUserRecording || state.isUserSpeechDetected || state.isUserTurnSubmitting
    }

    /**
     * Stores the reply about to play so that a barge-in can describe it. A blank message id
     * becomes null, and the start time is zeroed until onAssistantPlaybackStarted sets it.
     */
    private fun rememberAssistantPlayback(
        assistantMessageId: String?,
        assistantText: String,
        source: VoiceCallAssistantPlaybackSource = VoiceCallAssistantPlaybackSource.Regular,
        idleStage: VoiceCallIdleTurnStage? = null
    ) {
        currentAssistantMessageId = assistantMessageId?.trim()?.takeIf { it.isNotBlank() }
        currentAssistantText = assistantText.trim()
        currentAssistantPlaybackStartedAtMs = 0L
        currentAssistantPlaybackSource = source
        currentAssistantIdleStage = idleStage
    }

    private fun clearAssistantPlaybackContext() {
        currentAssistantMessageId = null
        currentAssistantText = ""
        currentAssistantPlaybackStartedAtMs = 0L
        currentAssistantPlaybackSource = VoiceCallAssistantPlaybackSource.Regular
        currentAssistantIdleStage = null
    }

    /**
     * Builds the interruption context for a barge-in, or returns null without a message id or
     * text. Example: 3.2 s of playback gives ceil(3.2 × 5.6) = ceil(17.92) = 18 characters; a
     * 12-character reply is capped at 12, and a playback that never started gives 0.
     */
    private fun currentInterruptionSnapshot(): VoiceCallInterruptionSnapshot? {
        val assistantMessageId = currentAssistantMessageId?.trim()?.takeIf { it.isNotBlank() }
            ?: return null
        val assistantText = currentAssistantText.trim()
        if (assistantText.isBlank()) {
            return null
        }
        val startedAt = currentAssistantPlaybackStartedAtMs
        val elapsedSeconds = if (startedAt > 0L) {
            (SystemClock.elapsedRealtime() - startedAt).coerceAtLeast(0L) / 1000.0
        } else {
            0.0
        }
        // Estimate how much of the reply was heard, assuming about 5.6 characters per second.
        val heardCharCount = ceil(elapsedSeconds * 5.6)
            .toInt()
            .coerceIn(0, assistantText.length)
        return VoiceCallInterruptionSnapshot(
            assistantMessageId = assistantMessageId,
            playedText = assistantText.take(heardCharCount),
            playedCharCount = heardCharCount,
            source = currentAssistantPlaybackSource,
            idleStage = currentAssistantIdleStage
        )
    }

    /**
     * Drops a short acknowledgement reply to a barge-in on an idle follow-up, since the user is
     * already speaking. After whitespace is removed and edge punctuation trimmed, the reply must
     * be at most 18 characters and contain one fixed phrase plus one of four others. Any other
     * interruption source, or a non-barge-in turn, returns false.
     */
    private fun shouldSuppressIdleInterruptAckPlayback(
        wasBargeIn: Boolean,
        interruption: VoiceCallInterruptionSnapshot?,
        assistantText: String
    ): Boolean {
        if (!wasBargeIn || interruption?.source != VoiceCallAssistantPlaybackSource.IdleFollowup) {
            return false
        }
        val normalized = assistantText
            .filterNot { it.isWhitespace() }
            .trim('。', '，', ',', '.', '！', '!', '？', '?')
        if (normalized.length > 18) return false
        return normalized.contains("继续说") &&
                (normalized.contains("听着") || normalized.contains("我在") || normalized.contains("先停") || normalized.contains("接着说"))
    }

    /**
     * Streaming needs the current session to match, TTS status "ready" and the stream TTS
     * provider. Unlike isVoiceCallSessionTtsReady, it does not require a speaker id.
     */
    private fun canUseDirectAudioStream(sessionId: String): Boolean {
        val currentSession = _uiState.value.session
        val currentSessionId = currentSession?.sessionId?.trim().orEmpty()
        if (currentSessionId != sessionId || currentSession == null) {
            return false
        }
        val ttsStatus = currentSession.tts.status.trim()
        val ttsProvider = currentSession.tts.provider?.trim().orEmpty()
        val canStream = ttsStatus == "ready" && ttsProvider == "voice_call_stream_tts"
        if (!canStream) {
            Log.d(
                "VoiceCallLoop",
                "skip stream turn ttsStatus=$ttsStatus provider=$ttsProvider session=$sessionId"
            )
        }
        return canStream
    }

    private fun isVoiceCallSessionTtsReady(session: VoiceCallMockSessionResponse): Boolean {
        return session.tts.status.trim() == "ready" &&
                session.tts.provider?.trim() == "voice_call_stream_tts" &&
                !session.tts.speakerId.isNullOrBlank()
    }

    /**
     * Logs the TTS fields of the session and returns the same generic message as a failed create;
     * the details go only to the log.
     */
    private fun voiceCallSessionTtsUnavailableMessage(
        session: VoiceCallMockSessionResponse
    ): String {
        val status = session.tts.status.trim().ifBlank { "unknown" }
        val provider = session.tts.provider.orEmpty()
        val speakerId = !session.tts.speakerId.isNullOrBlank()
        Log.w(
            "VoiceCallLoop",
            "voice call session blocked because TTS is not ready status=$status provider=$provider speaker=$speakerId"
        )
        return voiceCallSessionCreateTtsUnavailableMessage()
    }

    private fun voiceCallSessionCreateTtsUnavailableMessage(): String {
        return "当前角色暂不支持语音通话，换个角色或稍后再试"
    }

    /**
     * Closes the body of a response that will not be played, on the IO dispatcher, so the
     * connection is not left open.
     */
    private suspend fun closeIgnoredStreamBody(response: VoiceCallAudioStreamResponse) {
        withContext(Dispatchers.IO) {
            VoiceCallMockViewModelCloseIgnoredStreamBodyClosure2(response).invoke(this)
        }
    }

    /**
     * Plays a streamed reply through the closure on Dispatchers.IO and returns whether audible
     * playback completed. It stops any earlier playback and clears the barge-in flag first.
     * Example: a 60-character reply gives 60 × 250 = 15000 ms as the limit, and a 20-character
     * reply gives 5000, raised to 10000.
     */
    private suspend fun playStreamingVoiceCallAudio(
        response: VoiceCallAudioStreamResponse,
        headersReadyAtMs: Long,
        playbackGeneration: Int
    ): Boolean {
        stopActiveStreamPlayback()
        assistantPlaybackInterruptedByBargeIn = false
        val playbackWatchdogTimedOut = AtomicBoolean(false)
        val audiblePlaybackStarted = AtomicBoolean(false)
        // The playback limit follows the reply length at about four characters a second, and is
        // never under 10 s.
        val maxPlaybackMillis = (response.text.trim().length * 250L).coerceAtLeast(10_000L)
        return withContext(Dispatchers.IO) {
            VoiceCallMockViewModelPlayStreamingVoiceCallAudioClosure2(
                response = response,
                viewModel = this@VoiceCallMockViewModel,
                maxPlaybackMillis = maxPlaybackMillis,
                playbackWatchdogTimedOut = playbackWatchdogTimedOut,
                audiblePlaybackStarted = audiblePlaybackStarted,
                playbackGeneration = playbackGeneration,
                headersReadyAtMs = headersReadyAtMs
            ).invoke(this)
        }
    }

    /**
     * Sends one turn over the streaming endpoint and plays the reply. It returns true when the
     * turn was handled in any way: played, interrupted, stale, interrupt-only, no speech,
     * suppressed or ignored. It returns false when the caller should try the legacy endpoint:
     * timeout, TTS unavailable, request error or no audible playback. User-turn callers pass
     * userTurnGeneration so that stale responses are dropped.
     */
    private suspend fun requestAndPlayVoiceCallTurnStream(
        sessionId: String,
        text: String? = null,
        audioB64: String? = null,
        mimeType: String? = null,
        durationSeconds: Double? = null,
        clientMessageId: String,
        wasBargeIn: Boolean = false,
        interruption: VoiceCallInterruptionSnapshot? = null,
        userTurnGeneration: Int? = null,
        abortOnUserActivity: Boolean = false,
        bargeInStrongShort: Boolean? = null,
        localSpeechMs: Int? = null,
        localSpeechFrames: Int? = null,
        localVadSpeechFrames: Int? = null,
        localMaxAmplitude: Int? = null,
        localRmsAmplitude: Double? = null,
        localActiveRatio: Double? = null
    ): Boolean {
        val startedAt = SystemClock.elapsedRealtime()
        val hasAudio = audioB64?.isNotBlank() == true
        // The turn type for analytics: audio input wins over text, and the fixed interruption text
        // is reported separately from other text such as the opening greeting.
        val turnType = when {
            hasAudio -> "user_audio"
            text == "等下" -> "interrupt_ack"
            !text.isNullOrBlank() -> "opening_or_text"
            else -> "unknown"
        }
        Log.d(
            "VoiceCallLoop",
            "stream turn request start session=$sessionId bargeIn=$wasBargeIn interruption=${interruption?.assistantMessageId.orEmpty()} hasAudio=$hasAudio"
        )
        trackVoiceCall(
            "voice_call_turn_start",
            mapOf(
                "turn_type" to turnType,
                "transport" to "stream",
                "has_audio_input" to hasAudio,
                "barge_in" to wasBargeIn,
                "has_interruption" to (interruption != null),
                "audio_duration_ms" to durationSeconds?.times(1000)?.toInt()
            )
        )
        // Null when the backend did not return the stream headers in time.
        val result = withTimeoutOrNull(8_500L) {
            messageRepository.streamVoiceCallTurnAudio(
                sessionId = sessionId,
                text = text,
                clientMessageId = clientMessageId,
                audioB64 = audioB64,
                mimeType = mimeType,
                durationSeconds = durationSeconds,
                interruptedAssistantMessageId = interruption?.assistantMessageId,
                interruptedPlayedText = interruption?.playedText,
                interruptedPlayedCharCount = interruption?.playedCharCount,
                interruptedPlayedSegmentCount = interruption?.playedSegmentCount,
                bargeInConfirmed = wasBargeIn,
                bargeInStrongShort = bargeInStrongShort,
                localSpeechMs = localSpeechMs,
                localSpeechFrames = localSpeechFrames,
                localVadSpeechFrames = localVadSpeechFrames,
                localMaxAmplitude = localMaxAmplitude,
                localRmsAmplitude = localRmsAmplitude,
                localActiveRatio = localActiveRatio
            )
        }
        val response = when (result) {
            null -> {
                Log.w(
                    "VoiceCallLoop",
                    "stream turn request timeout timeoutMs=8500 session=$sessionId bargeIn=$wasBargeIn hasAudio=$hasAudio"
                )
                // A timed-out barge-in turn drops its interruption snapshot, so a fallback or
                // later turn does not resend it.
                if (wasBargeIn) pendingBargeInInterruption = null
                trackVoiceCall(
                    "voice_call_turn_result",
                    mapOf(
                        "turn_type" to turnType,
                        "transport" to "stream",
                        "result" to "fail",
                        "fail_reason" to "timeout",
                        "duration_ms" to (SystemClock.elapsedRealtime() - startedAt),
                        "has_audio_input" to hasAudio,
                        "barge_in" to wasBargeIn
                    )
                )
                return false
            }
            is Resource.Error -> {
                val ttsUnavailable = result.throwable?.isVoiceCallTtsUnavailable() == true
                // A stale generation is checked first: its error must not touch the state of the
                // newer turn, and it counts as handled so no fallback is tried.
                if (userTurnGeneration != null && !isCurrentUserTurnGeneration(userTurnGeneration)) {
                    val currentGeneration = activeUserTurnGeneration
                    Log.d(
                        "VoiceCallLoop",
                        "stream turn error ignored stale user generation=$userTurnGeneration current=$currentGeneration session=$sessionId"
                    )
                    clearPendingSlowTurnRequest(userTurnGeneration)
                    return true
                }
                // Slow-turn timers stop on a final error, but a TTS-unavailable error keeps them,
                // because a legacy fallback follows and the reopened mic should stay valid during
                // it.
                if (userTurnGeneration != null && !ttsUnavailable) {
                    cancelSlowTurnOpenMic()
                    clearPendingSlowTurnRequest(userTurnGeneration)
                }
                if (shouldIgnoreTurnResult(sessionId)) {
                    Log.d(
                        "VoiceCallLoop",
                        "stream turn error ignored because call is no longer active session=$sessionId"
                    )
                    return true
                }
                if (result.throwable?.isVoiceCallInterruptOnly() == true) {
                    Log.d("VoiceCallLoop", "stream turn handled as interrupt-only")
                    userTurnGeneration?.let { clearPendingSlowTurnRequest(it) }
                    // An interrupt-only barge-in plays the acknowledgement flow; a non-barge-in
                    // interrupt-only result just returns to listening.
                    if (wasBargeIn) {
                        trackVoiceCallBargeIn("interrupt_only", true, interruption)
                        finishInterruptOnlyBargeIn(interruption)
                        return true
                    }
                    _uiState.update {
                        it.copy(
                            isAssistantPreparing = false,
                            isUserRecording = false,
                            isUserTurnSubmitting = false,
                            errorMessage = null,
                        )
                    }
                    startIdleTurnTimerIfNeeded()
                    trackVoiceCall(
                        "voice_call_turn_result",
                        mapOf(
                            "turn_type" to turnType,
                            "transport" to "stream",
                            "result" to "success",
                            "result_type" to "interrupt_only",
                            "duration_ms" to (SystemClock.elapsedRealtime() - startedAt),
                            "has_audio_input" to hasAudio,
                            "barge_in" to wasBargeIn
                        )
                    )
                    return true
                } else if (result.throwable?.isVoiceCallNoSpeech() == true) {
                    Log.d("VoiceCallLoop", "stream turn ignored because ASR detected no speech")
                    userTurnGeneration?.let { clearPendingSlowTurnRequest(it) }
                    if (wasBargeIn) {
                        trackVoiceCallBargeIn("no_speech", false, interruption)
                        finishNoSpeechBargeInAsNoise(
                            "stream_asr_no_speech",
                            localSpeechMs,
                            localSpeechFrames,
                            localVadSpeechFrames
                        )
                    } else {
                        finishNoSpeechListenAsNoise("stream_asr_no_speech")
                        trackVoiceCall(
                            "voice_call_turn_result",
                            mapOf(
                                "turn_type" to turnType,
                                "transport" to "stream",
                                "result" to "fail",
                                "fail_reason" to "asr_no_speech",
                                "duration_ms" to (SystemClock.elapsedRealtime() - startedAt),
                                "has_audio_input" to hasAudio,
                                "barge_in" to wasBargeIn
                            )
                        )
                    }
                    return true
                } else if (ttsUnavailable) {
                    Log.w(
                        "VoiceCallLoop",
                        "stream turn TTS unavailable; fallback required session=$sessionId"
                    )
                    // Only an audio turn tied to a generation reopens the mic while the legacy
                    // fallback runs; text turns have no slow-turn state to keep.
                    if (userTurnGeneration != null && hasAudio) {
                        reopenMicWhileWaitingForFallback(
                            sessionId = sessionId,
                            turnGeneration = userTurnGeneration,
                            clientMessageId = clientMessageId,
                            reason = "stream_tts_unavailable"
                        )
                    }
                    Log.w("VoiceCallLoop", "stream turn failed message=${result.message}", result.throwable)
                    trackVoiceCall(
                        "voice_call_turn_result",
                        mapOf(
                            "turn_type" to turnType,
                            "transport" to "stream",
                            "result" to "fail",
                            "fail_reason" to "tts_unavailable",
                            "duration_ms" to (SystemClock.elapsedRealtime() - startedAt),
                            "has_audio_input" to hasAudio,
                            "barge_in" to wasBargeIn
                        )
                    )
                    return false
                } else {
                    Log.w("VoiceCallLoop", "stream turn failed message=${result.message}", result.throwable)
                    // Falls through to return false after a plain request error, so the caller
                    // tries the legacy endpoint.
                    if (wasBargeIn) pendingBargeInInterruption = null
                    trackVoiceCall(
                        "voice_call_turn_result",
                        mapOf(
                            "turn_type" to turnType,
                            "transport" to "stream",
                            "result" to "fail",
                            "fail_reason" to "request_error",
                            "duration_ms" to (SystemClock.elapsedRealtime() - startedAt),
                            "has_audio_input" to hasAudio,
                            "barge_in" to wasBargeIn
                        )
                    )
                }
                return false
            }
            Resource.Loading -> return false
            is Resource.Success -> result.data
        }
        val responseHeadersReadyAt = SystemClock.elapsedRealtime()
        val assistantMessageId = response.assistantMessageId
        Log.d(
            "VoiceCallLoop",
            "stream turn headers ready durationMs=${responseHeadersReadyAt - startedAt} session=$sessionId bargeIn=$wasBargeIn hasAudio=$hasAudio assistant=${assistantMessageId.orEmpty()}"
        )
        // The stream headers came back, but the turn was replaced meanwhile; the body is closed
        // unplayed and the turn counts as handled.
        if (userTurnGeneration != null && !isCurrentUserTurnGeneration(userTurnGeneration)) {
            val currentGeneration = activeUserTurnGeneration
            Log.d(
                "VoiceCallLoop",
                "stream turn ignored stale user generation=$userTurnGeneration current=$currentGeneration session=$sessionId"
            )
            clearPendingSlowTurnRequest(userTurnGeneration)
            closeIgnoredStreamBody(response)
            return true
        }
        // A reply arrived, so the mic-reopen and retry timers for this turn are no longer needed.
        userTurnGeneration?.let { cancelSlowTurnOpenMic() }
        if (abortOnUserActivity && hasActiveUserInput()) {
            Log.d("VoiceCallLoop", "stream turn ignored because user became active session=$sessionId")
            closeIgnoredStreamBody(response)
            return true
        }
        if (shouldIgnoreTurnResult(sessionId)) {
            Log.d("VoiceCallLoop", "stream turn ignored because call is no longer active session=$sessionId")
            closeIgnoredStreamBody(response)
            return true
        }
        val responseText = response.text.trim()
        if (
            shouldSuppressIdleInterruptAckPlayback(
                wasBargeIn = wasBargeIn,
                interruption = interruption,
                assistantText = responseText
            )
        ) {
            Log.d(
                "VoiceCallLoop",
                "idle followup interrupt ack playback suppressed textChars=${responseText.length} session=$sessionId"
            )
            userTurnGeneration?.let { clearPendingSlowTurnRequest(it) }
            closeIgnoredStreamBody(response)
            finishInterruptOnlyBargeIn(interruption)
            return true
        }
        // An accepted barge-in stops the interrupted audio, resets idle stages and clears the
        // snapshot before the reply plays.
        if (wasBargeIn) {
            stopAssistantPlaybackForAcceptedBargeIn()
            pendingBargeInInterruption = null
            // Short pause so the interrupted playback is fully stopped before the new reply starts.
            delay(120)
        }
        // The new playback epoch is taken before prearming so that the watchdog and the player
        // callbacks all carry this number.
        val playbackGeneration = beginAssistantPlaybackGeneration()
        rememberAssistantPlayback(assistantMessageId, responseText)
        _uiState.update {
            it.copy(
                isAssistantPreparing = true,
                isUserRecording = false,
                assistantText = responseText,
                errorMessage = null,
            )
        }
        onAssistantPlaybackPrearmed(playbackGeneration)
        val played = playStreamingVoiceCallAudio(response, responseHeadersReadyAt, playbackGeneration)
        // A barge-in or another turn during playback moved the epoch; whoever moved it owns the
        // state, so this result changes nothing.
        if (!isCurrentAssistantPlaybackGeneration(playbackGeneration)) {
            Log.d(
                "VoiceCallLoop",
                "stream turn playback result ignored stale generation=$playbackGeneration current=$assistantPlaybackGeneration session=$sessionId"
            )
            return true
        }
        Log.d(
            "VoiceCallLoop",
            "stream turn playback completed totalMs=${SystemClock.elapsedRealtime() - startedAt} played=$played session=$sessionId"
        )
        // Completed playback clears the pending request and runs the normal finish path, which
        // reopens the mic and restarts idle timing.
        if (played) {
            userTurnGeneration?.let { clearPendingSlowTurnRequest(it) }
            assistantPlaybackInterruptedByBargeIn = false
            onAssistantPlaybackFinished(playbackGeneration)
            trackVoiceCall(
                "voice_call_turn_result",
                mapOf(
                    "turn_type" to turnType,
                    "transport" to "stream",
                    "result" to "success",
                    "duration_ms" to (SystemClock.elapsedRealtime() - startedAt),
                    "has_audio_input" to hasAudio,
                    "barge_in" to wasBargeIn,
                    "assistant_message_id" to (assistantMessageId ?: "")
                )
            )
        } else if (assistantPlaybackInterruptedByBargeIn) {
            userTurnGeneration?.let { clearPendingSlowTurnRequest(it) }
            Log.d("VoiceCallLoop", "assistant playback interrupted by user speech")
            assistantPlaybackInterruptedByBargeIn = false
            _uiState.update {
                it.copy(
                    isAssistantPreparing = false,
                    isUserRecording = false,
                    isUserTurnSubmitting = false,
                )
            }
            return true
        } else {
            // A failed playback of an audio turn keeps the mic open while the caller falls back to
            // the legacy endpoint.
            val fallbackPending = hasAudio && userTurnGeneration != null
            Log.w(
                "VoiceCallPlayback",
                "stream playback failed or unsupported; fallbackPending=$hasAudio"
            )
            if (fallbackPending) {
                reopenMicWhileWaitingForFallback(
                    sessionId = sessionId,
                    turnGeneration = userTurnGeneration ?: return false,
                    clientMessageId = clientMessageId,
                    reason = "stream_no_audible"
                )
            }
            clearAssistantPlaybackContext()
            _uiState.update {
                it.copy(
                    isAssistantPreparing = hasAudio && !fallbackPending,
                    isUserRecording = false,
                    isUserTurnSubmitting = false,
                )
            }
            trackVoiceCall(
                "voice_call_turn_result",
                mapOf(
                    "turn_type" to turnType,
                    "transport" to "stream",
                    "result" to "fail",
                    "fail_reason" to "playback_unavailable",
                    "duration_ms" to (SystemClock.elapsedRealtime() - startedAt),
                    "has_audio_input" to hasAudio,
                    "barge_in" to wasBargeIn
                )
            )
            // false sends the caller on to the legacy endpoint.
            return false
        }
        return true
    }

    // Requests the assistant's follow-up for an idle stage and plays it; on failure the stage stays retryable.
    internal suspend fun requestAndPlayIdleTurn(
        sessionId: String,
        stage: VoiceCallIdleTurnStage
    ) {
        // The stage may have fired already, or the call may have stopped, while the timer waited;
        // either way only rescheduling is left.
        if (stage in triggeredIdleTurnStages || shouldIgnoreTurnResult(sessionId)) {
            startIdleTurnTimerIfNeeded()
            return
        }
        // The stage is claimed before the request so a concurrent schedule picks the next stage;
        // failure paths below remove it again.
        triggeredIdleTurnStages += stage
        // Clears leftover turn flags and bumps the capture nonce before the request goes out.
        _uiState.update {
            it.copy(
                isAssistantPlaying = false,
                isLoading = false,
                isUserSpeechDetected = false,
                isUserTurnSubmitting = false,
                isAssistantPreparing = false,
                userCaptureNonce = it.userCaptureNonce + 1,
            )
        }

        val requestStartedAtMs = SystemClock.elapsedRealtime()
        val result = withTimeoutOrNull(VOICE_CALL_IDLE_REQUEST_TIMEOUT_MS) {
            messageRepository.streamVoiceCallIdleTurnAudio(
                sessionId = sessionId,
                stage = stage.apiValue
            )
        }

        // On timeout the stage becomes retryable, the silence clock restarts from now and the
        // failure backoff applies, so the same stage fires again after both.
        if (result == null) {
            if (shouldIgnoreTurnResult(sessionId)) return
            val timeoutMs = VOICE_CALL_IDLE_REQUEST_TIMEOUT_MS
            Log.w(
                TAG,
                "idle turn request timeout stage=${stage.apiValue} timeoutMs=$timeoutMs session=$sessionId"
            )
            shouldHangupAfterIdleGoodbye = false
            triggeredIdleTurnStages -= stage
            idleSilenceStartedAtMs = SystemClock.elapsedRealtime()
            markIdleTurnRecoveryDelay(stage, reason = "request_timeout")
            _uiState.update {
                it.copy(
                    isAssistantPlaying = false,
                    isLoading = false,
                    isUserRecording = false,
                    isUserTurnSubmitting = false,
                    userCaptureNonce = it.userCaptureNonce + 1,
                )
            }
            startIdleTurnTimerIfNeeded()
            return
        }
        when (result) {
            is Resource.Success -> {
                val responseHeadersMs = SystemClock.elapsedRealtime()
                // The user started talking while the request ran: the stage is returned, the body
                // closed and the silence clock restarted, so the follow-up comes after fresh
                // silence.
                if (shouldAbortIdleTurnPlayback(sessionId)) {
                    triggeredIdleTurnStages -= stage
                    idleSilenceStartedAtMs = SystemClock.elapsedRealtime()
                    Log.d(
                        TAG,
                        "idle turn aborted before playback; keep stage retryable stage=${stage.apiValue} session=$sessionId"
                    )
                    closeIgnoredStreamBody(result.data)
                    startIdleTurnTimerIfNeeded()
                    return
                }
                val spokenText = result.data.text.trim()
                val playbackGeneration = beginAssistantPlaybackGeneration()
                rememberAssistantPlayback(
                    assistantMessageId = result.data.assistantMessageId,
                    assistantText = spokenText,
                    source = VoiceCallAssistantPlaybackSource.IdleFollowup,
                    idleStage = stage
                )
                // Marks playback before prearming; onAssistantPlaybackPrearmed then turns this
                // into preparing and prearmed until audio actually starts.
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        isAssistantPlaying = true,
                        assistantText = spokenText,
                        errorMessage = null,
                    )
                }
                // Only the goodbye stage arms the hang-up; any other stage clears a leftover flag.
                shouldHangupAfterIdleGoodbye = stage == VoiceCallIdleTurnStage.Goodbye60s
                // Lets the prearm watchdog return this stage to the retryable set if audio never
                // starts.
                prearmedIdleTurnStage = stage
                onAssistantPlaybackPrearmed(playbackGeneration)
                val played = playStreamingVoiceCallAudio(
                    response = result.data,
                    headersReadyAtMs = responseHeadersMs,
                    playbackGeneration = playbackGeneration
                )
                if (!isCurrentAssistantPlaybackGeneration(playbackGeneration)) {
                    Log.d(
                        TAG,
                        "idle turn playback result ignored stale generation=$playbackGeneration current=$assistantPlaybackGeneration session=$sessionId"
                    )
                    return
                }
                Log.d(
                    TAG,
                    "idle turn playback completed stage=${stage.apiValue} totalMs=${SystemClock.elapsedRealtime() - requestStartedAtMs} played=$played session=$sessionId"
                )
                // Success clears the failure backoff, and the finish handler either hangs up after
                // the goodbye stage or reopens the mic.
                if (played) {
                    resetIdleTurnRecoveryDelay()
                    assistantPlaybackInterruptedByBargeIn = false
                    onAssistantPlaybackFinished(playbackGeneration)
                } else {
                    // A barge-in cut the follow-up: the stage stays fired and no backoff applies,
                    // because the user is now talking.
                    if (assistantPlaybackInterruptedByBargeIn) {
                        shouldHangupAfterIdleGoodbye = false
                        assistantPlaybackInterruptedByBargeIn = false
                        _uiState.update {
                            it.copy(
                                isAssistantPlaying = false,
                                isLoading = false,
                                isUserRecording = false,
                            )
                        }
                        return
                    }
                    // Silent playback makes the stage retryable with backoff and suppresses idle
                    // turns until a reply is heard again, so a broken audio path does not loop on
                    // follow-ups.
                    shouldHangupAfterIdleGoodbye = false
                    triggeredIdleTurnStages -= stage
                    markIdleTurnRecoveryDelay(stage, reason = "no_audible_playback")
                    Log.w(
                        TAG,
                        "idle turn produced no audible playback; keep stage retryable stage=${stage.apiValue} session=$sessionId"
                    )
                    suppressIdleUntilNextAudibleAssistant("idle_no_audible_playback")
                    onAssistantPlaybackFailed()
                }
            }
            is Resource.Error -> {
                if (shouldIgnoreTurnResult(sessionId)) return
                // The backend is not ready for an idle turn yet: the stage is returned without
                // backoff, and idle turns wait for the next audible reply.
                if (result.throwable?.isVoiceCallIdleNotReady() == true) {
                    Log.d(
                        TAG,
                        "idle turn ignored because anchor is not ready stage=${stage.apiValue} session=$sessionId"
                    )
                    shouldHangupAfterIdleGoodbye = false
                    triggeredIdleTurnStages -= stage
                    suppressIdleUntilNextAudibleAssistant("idle_anchor_not_ready")
                    _uiState.update {
                        it.copy(
                            isAssistantPlaying = false,
                            isLoading = false,
                            isUserRecording = false,
                            isUserTurnSubmitting = false,
                            userCaptureNonce = it.userCaptureNonce + 1,
                        )
                    }
                    return
                }
                // Without stream TTS, the legacy idle endpoint is tried; its result, or an
                // inactive call, ends the attempt with the backoff cleared.
                if (result.throwable?.isVoiceCallTtsUnavailable() == true) {
                    Log.w(
                        TAG,
                        "idle turn TTS unavailable; keep stage retryable stage=${stage.apiValue} session=$sessionId",
                        result.throwable
                    )
                    val legacyFallbackPlayed = requestLegacyVoiceCallIdleTurn(sessionId, stage)
                    if (legacyFallbackPlayed || shouldIgnoreTurnResult(sessionId)) {
                        resetIdleTurnRecoveryDelay()
                        return
                    }
                    shouldHangupAfterIdleGoodbye = false
                    triggeredIdleTurnStages -= stage
                    suppressIdleUntilNextAudibleAssistant("idle_tts_unavailable")
                    _uiState.update {
                        it.copy(
                            isAssistantPlaying = false,
                            isLoading = false,
                            isUserRecording = false,
                            isUserTurnSubmitting = false,
                            userCaptureNonce = it.userCaptureNonce + 1,
                        )
                    }
                    return
                }
                Log.w(
                    TAG,
                    "idle turn failed stage=${stage.apiValue} message=${result.message}",
                    result.throwable
                )
                shouldHangupAfterIdleGoodbye = false
                // Other errors make the stage retryable from fresh silence with growing backoff,
                // then reschedule.
                triggeredIdleTurnStages -= stage
                idleSilenceStartedAtMs = SystemClock.elapsedRealtime()
                markIdleTurnRecoveryDelay(stage, reason = "request_error")
                _uiState.update {
                    it.copy(
                        isAssistantPlaying = false,
                        isLoading = false,
                        isUserRecording = false,
                        isUserTurnSubmitting = false,
                        userCaptureNonce = it.userCaptureNonce + 1,
                    )
                }
                startIdleTurnTimerIfNeeded()
            }
            Resource.Loading -> Unit
        }
    }

    /**
     * Legacy idle turn: the reply's media URL is put in the UI state and the playback nonce
     * bumped, so that playback happens outside this class. It returns true when handed over, or
     * when the call became active meanwhile, so the caller should not retry. It returns false when
     * there is no audio or the request fails.
     */
    private suspend fun requestLegacyVoiceCallIdleTurn(sessionId: String, stage: VoiceCallIdleTurnStage): Boolean {
        Log.d("VoiceCallLoop", "idle turn legacy fallback start stage=${stage.apiValue} session=$sessionId")
        when (val result = messageRepository.createVoiceCallIdleTurn(sessionId, stage.apiValue)) {
            is Resource.Success -> {
                if (shouldAbortIdleTurnPlayback(sessionId)) {
                    Log.d("VoiceCallLoop", "idle legacy fallback ignored because call became active stage=${stage.apiValue} session=$sessionId")
                    return true
                }
                // resolveMoodlyMediaUrl turns the response URL into a full remote URL; a null
                // result becomes blank and fails the check below.
                val audioUrl = result.data.tts.mediaUrl.resolveMoodlyMediaUrl().orEmpty()
                val assistantText = result.data.tts.text.trim()
                Log.d("VoiceCallLoop", "idle legacy fallback success stage=${stage.apiValue} ttsStatus=${result.data.tts.status} media=${audioUrl.isNotBlank()} textChars=${assistantText.length}")
                if (audioUrl.isBlank()) {
                    Log.w("VoiceCallLoop", "idle legacy fallback has no role audio stage=${stage.apiValue} textChars=${assistantText.length} session=$sessionId")
                    return false
                }
                // Bumps the epoch without keeping the number, so any stream playback still running
                // becomes stale; player callbacks for this URL pass no generation.
                beginAssistantPlaybackGeneration()
                rememberAssistantPlayback(
                    assistantMessageId = result.data.assistantMessageId,
                    assistantText = assistantText,
                    source = VoiceCallAssistantPlaybackSource.IdleFollowup,
                    idleStage = stage,
                )
                shouldHangupAfterIdleGoodbye = stage == VoiceCallIdleTurnStage.Goodbye60s
                _uiState.update {
                    it.copy(
                        assistantText = assistantText,
                        assistantMediaUrl = audioUrl,
                        assistantPlaybackNonce = it.assistantPlaybackNonce + 1,
                        isAssistantPlaying = true,
                        isAssistantPreparing = false,
                        isUserRecording = false,
                        isUserSpeechDetected = false,
                    )
                }
                return true
            }
            is Resource.Error -> Log.w("VoiceCallLoop", "idle legacy fallback failed stage=${stage.apiValue} message=${result.message}", result.throwable)
            Resource.Loading -> Unit
        }
        return false
    }

    /** 请求一句打断确认（“等下”）并直接播放；流式不可用或无声时回退到旧接口。 */
    private suspend fun requestAndPlayInterruptAckTurn(sessionId: String): Boolean {
        // Wall-clock time makes the id unique per acknowledgement; the legacy attempt adds a
        // "-legacy" suffix so the backend sees two distinct requests.
        val ackClientMessageId = "android_voice_call_interrupt_ack_${System.currentTimeMillis()}"
        Log.d("VoiceCallLoop", "interrupt ack turn request start session=$sessionId")
        val streamPlayed = if (canUseDirectAudioStream(sessionId)) {
            requestAndPlayVoiceCallTurnStream(
                sessionId = sessionId,
                text = "\u7b49\u4e0b",
                clientMessageId = ackClientMessageId,
            )
        } else false
        // When the stream played the acknowledgement, or the call stopped meanwhile, no legacy
        // request is made.
        if (streamPlayed || shouldIgnoreTurnResult(sessionId)) return streamPlayed
        Log.w("VoiceCallLoop", "interrupt ack stream unavailable or inaudible; requesting legacy fallback clientMessageId=$ackClientMessageId")
        return requestLegacyVoiceCallTurn(
            sessionId = sessionId,
            text = "\u7b49\u4e0b",
            clientMessageId = "$ackClientMessageId-legacy",
        )
    }

    /**
     * Sends a turn to the legacy endpoint, which returns a media URL instead of a stream. On
     * success it publishes the URL and text in the UI state and bumps assistantPlaybackNonce. It
     * returns true when the turn is handled, including stale, ignored and interrupt-only results.
     * It returns false on a reply without media outside a barge-in, on a plain request error, or
     * on Loading.
     */
    private suspend fun requestLegacyVoiceCallTurn(
        sessionId: String,
        text: String? = null,
        audioBase64: String? = null,
        audioFormat: String? = null,
        audioDurationSeconds: Double? = null,
        clientMessageId: String,
        bargeIn: Boolean = false,
        interruption: VoiceCallInterruptionSnapshot? = null,
        userTurnGeneration: Int? = null,
        bargeInStrongShort: Boolean? = null,
        bargeInLocalSpeechMs: Int? = null,
        bargeInLocalSpeechFrames: Int? = null,
        bargeInLocalVadSpeechFrames: Int? = null,
        bargeInLocalMaxAmplitude: Int? = null,
        bargeInLocalRmsAmplitude: Double? = null,
        bargeInLocalActiveRatio: Double? = null
    ): Boolean {
        val turnStartedAtMs = android.os.SystemClock.elapsedRealtime()
        val hasAudioInput = !audioBase64.isNullOrBlank()
        // The same classification as the stream path, but the acknowledgement is matched against
        // BARGE_IN_ACK_TEXT.
        val turnType = when {
            audioBase64 != null && audioBase64.isNotBlank() -> "user_audio"
            text == BARGE_IN_ACK_TEXT -> "interrupt_ack"
            !text.isNullOrBlank() -> "opening_or_text"
            else -> "unknown"
        }

        trackVoiceCall(
            "voice_call_turn_start",
            mapOf(
                "turn_type" to turnType,
                "transport" to "legacy",
                "has_audio_input" to hasAudioInput,
                "barge_in" to bargeIn,
                "has_interruption" to (interruption != null),
                "audio_duration_ms" to audioDurationSeconds?.let { (it * 1000).toInt() }
            )
        )
        val response = messageRepository.createVoiceCallTurn(
            sessionId = sessionId,
            text = text,
            clientMessageId = clientMessageId,
            audioB64 = audioBase64,
            mimeType = audioFormat,
            durationSeconds = audioDurationSeconds,
            interruptedAssistantMessageId = interruption?.assistantMessageId,
            interruptedPlayedText = interruption?.playedText,
            interruptedPlayedCharCount = interruption?.playedCharCount,
            interruptedPlayedSegmentCount = interruption?.playedSegmentCount,
            bargeInConfirmed = bargeIn,
            bargeInStrongShort = bargeInStrongShort,
            localSpeechMs = bargeInLocalSpeechMs,
            localSpeechFrames = bargeInLocalSpeechFrames,
            localVadSpeechFrames = bargeInLocalVadSpeechFrames,
            localMaxAmplitude = bargeInLocalMaxAmplitude,
            localRmsAmplitude = bargeInLocalRmsAmplitude,
            localActiveRatio = bargeInLocalActiveRatio
        )

        when (response) {
            is Resource.Success -> {
                // A reply for a replaced turn counts as handled without touching the state.
                if (userTurnGeneration != null && !isCurrentUserTurnGeneration(userTurnGeneration)) {
                    val activeGeneration = activeUserTurnGeneration
                    Log.d(
                        "VoiceCallLoop",
                        "legacy turn ignored stale user generation=$userTurnGeneration current=$activeGeneration session=$sessionId"
                    )
                    clearPendingSlowTurnRequest(userTurnGeneration)
                    return true
                }
                userTurnGeneration?.let { cancelSlowTurnOpenMic() }
                val turn = response.data
                val roleAudio = turn.tts
                val mediaUrl = roleAudio.mediaUrl.resolveMoodlyMediaUrl().orEmpty()
                val roleText = roleAudio.text.trim()
                val turnStatus = turn.status
                val turnTtsStatus = roleAudio.status
                Log.d(
                    "VoiceCallLoop",
                    "legacy turn success status=$turnStatus ttsStatus=$turnTtsStatus media=${mediaUrl.isNotBlank()} textChars=${roleText.length}"
                )
                if (shouldIgnoreTurnResult(sessionId)) {
                    Log.d("VoiceCallLoop", "legacy turn ignored because call is no longer active session=$sessionId")
                    return true
                }
                // The same short-acknowledgement suppression as the stream path, for barge-ins on
                // idle follow-ups.
                if (shouldSuppressIdleInterruptAckPlayback(bargeIn, interruption, roleText)) {
                    Log.d(
                        "VoiceCallLoop",
                        "idle followup legacy interrupt ack playback suppressed textChars=${roleText.length} session=$sessionId"
                    )
                    userTurnGeneration?.let { clearPendingSlowTurnRequest(it) }
                    finishInterruptOnlyBargeIn(interruption)
                    return true
                }
                // A reply without audio sends the user back to listening; for a barge-in it
                // continues through the interrupt-only flow instead.
                if (mediaUrl.isBlank()) {
                    Log.w("VoiceCallLoop", "legacy turn has no role audio textChars=${roleText.length}; resume listening session=$sessionId")
                    userTurnGeneration?.let { clearPendingSlowTurnRequest(it) }
                    if (bargeIn) {
                        Log.w("VoiceCallLoop", "legacy barge-in turn has no role audio; trigger interrupt-only followup session=$sessionId")
                        trackVoiceCallBargeIn("legacy_no_media", false, interruption)
                        finishInterruptOnlyBargeIn(interruption)
                        return true
                    }
                    _uiState.update {
                        it.copy(
                            isAssistantPreparing = false,
                            isAssistantPlaying = false,
                            isUserTurnSubmitting = false,
                            assistantText = roleText,
                            assistantMediaUrl = null,
                            userCaptureNonce = it.userCaptureNonce + 1,
                        )
                    }
                    startIdleTurnTimerIfNeeded()
                    trackVoiceCall(
                        "voice_call_turn_result",
                        mapOf(
                            "turn_type" to turnType,
                            "transport" to "legacy",
                            "result" to "fail",
                            "fail_reason" to "no_media",
                            "duration_ms" to (android.os.SystemClock.elapsedRealtime() - turnStartedAtMs),
                            "has_audio_input" to hasAudioInput,
                            "barge_in" to bargeIn
                        )
                    )
                    return false
                }

                // An accepted barge-in stops the interrupted audio before the new URL is
                // published, with a short gap as in the stream path.
                if (bargeIn) {
                    stopAssistantPlaybackForAcceptedBargeIn()
                    pendingBargeInInterruption = null
                    // Short pause after stopping the interrupted playback
                    delay(120L)
                }
                beginAssistantPlaybackGeneration()
                rememberAssistantPlayback(
                    turn.assistantMessageId,
                    roleText
                )
                // Both the preparing and playing flags go false here; the player outside this
                // class reports start and finish through the public playback callbacks.
                _uiState.update {
                    it.copy(
                        isAssistantPreparing = false,
                        isAssistantPlaying = false,
                        isUserTurnSubmitting = false,
                        assistantText = roleText,
                        assistantMediaUrl = mediaUrl,
                        assistantPlaybackNonce = it.assistantPlaybackNonce + 1,
                    )
                }
                trackVoiceCall(
                    "voice_call_turn_result",
                    mapOf(
                        "turn_type" to turnType,
                        "transport" to "legacy",
                        "result" to "success",
                        "duration_ms" to (android.os.SystemClock.elapsedRealtime() - turnStartedAtMs),
                        "has_audio_input" to hasAudioInput,
                        "barge_in" to bargeIn,
                        "assistant_message_id" to (turn.assistantMessageId ?: "")
                    )
                )
                return true
            }
            is Resource.Error -> {
                if (userTurnGeneration != null && !isCurrentUserTurnGeneration(userTurnGeneration)) {
                    val activeGeneration = activeUserTurnGeneration
                    Log.d(
                        "VoiceCallLoop",
                        "legacy turn error ignored stale user generation=$userTurnGeneration current=$activeGeneration session=$sessionId"
                    )
                    clearPendingSlowTurnRequest(userTurnGeneration)
                    return true
                }
                // Any final response for the current generation ends the slow-turn timers.
                userTurnGeneration?.let { cancelSlowTurnOpenMic() }
                if (response.throwable?.isVoiceCallInterruptOnly() == true) {
                    Log.d("VoiceCallLoop", "legacy turn handled as interrupt-only")
                    userTurnGeneration?.let { clearPendingSlowTurnRequest(it) }
                    if (bargeIn) {
                        trackVoiceCallBargeIn("interrupt_only", true, interruption)
                        finishInterruptOnlyBargeIn(interruption)
                        return true
                    }
                    _uiState.update {
                        it.copy(
                            isAssistantPreparing = false,
                            isAssistantPlaying = false,
                            isUserRecording = false,
                            isUserTurnSubmitting = false,
                            assistantMediaUrl = null,
                        )
                    }
                    startIdleTurnTimerIfNeeded()
                    trackVoiceCall(
                        "voice_call_turn_result",
                        mapOf(
                            "turn_type" to turnType,
                            "transport" to "legacy",
                            "result" to "success",
                            "result_type" to "interrupt_only",
                            "duration_ms" to (android.os.SystemClock.elapsedRealtime() - turnStartedAtMs),
                            "has_audio_input" to hasAudioInput,
                            "barge_in" to bargeIn
                        )
                    )
                    return true
                }
                if (response.throwable?.isVoiceCallNoSpeech() == true) {
                    Log.d("VoiceCallLoop", "legacy turn ignored because ASR detected no speech")
                    userTurnGeneration?.let { clearPendingSlowTurnRequest(it) }
                    if (bargeIn) {
                        trackVoiceCallBargeIn("no_speech", false, interruption)
                        finishNoSpeechBargeInAsNoise(
                            reason = "legacy_asr_no_speech",
                            localSpeechMs = bargeInLocalSpeechMs,
                            localSpeechFrames = bargeInLocalSpeechFrames,
                            localVadSpeechFrames = bargeInLocalVadSpeechFrames
                        )
                        return true
                    }
                    finishNoSpeechListenAsNoise("legacy_asr_no_speech")
                    trackVoiceCall(
                        "voice_call_turn_result",
                        mapOf(
                            "turn_type" to turnType,
                            "transport" to "legacy",
                            "result" to "fail",
                            "fail_reason" to "asr_no_speech",
                            "duration_ms" to (android.os.SystemClock.elapsedRealtime() - turnStartedAtMs),
                            "has_audio_input" to hasAudioInput,
                            "barge_in" to bargeIn
                        )
                    )
                    return true
                }
                // TTS unavailable on the legacy path has no further fallback: a barge-in ends as
                // interrupt-only, and other turns resume capture. The turn counts as handled so
                // callers do not add a second reset.
                if (response.throwable?.isVoiceCallTtsUnavailable() == true) {
                    Log.w("VoiceCallLoop", "legacy turn TTS unavailable; resume capture session=$sessionId", response.throwable)
                    userTurnGeneration?.let { clearPendingSlowTurnRequest(it) }
                    if (bargeIn) {
                        trackVoiceCallBargeIn("tts_unavailable", false, interruption)
                        finishInterruptOnlyBargeIn(interruption)
                        return true
                    }
                    _uiState.update {
                        it.copy(
                            isAssistantPreparing = false,
                            isAssistantPlaying = false,
                            isUserRecording = false,
                            isUserTurnSubmitting = false,
                            assistantMediaUrl = null,
                            userCaptureNonce = it.userCaptureNonce + 1,
                        )
                    }
                    startIdleTurnTimerIfNeeded()
                    trackVoiceCall(
                        "voice_call_turn_result",
                        mapOf(
                            "turn_type" to turnType,
                            "transport" to "legacy",
                            "result" to "fail",
                            "fail_reason" to "tts_unavailable",
                            "duration_ms" to (android.os.SystemClock.elapsedRealtime() - turnStartedAtMs),
                            "has_audio_input" to hasAudioInput,
                            "barge_in" to bargeIn
                        )
                    )
                    return true
                }
                // A plain request error drops the barge-in snapshot and falls through to false,
                // and the caller resets the UI.
                Log.w("VoiceCallLoop", "legacy turn failed message=${response.message}", response.throwable)
                if (bargeIn) {
                    pendingBargeInInterruption = null
                }
                trackVoiceCall(
                    "voice_call_turn_result",
                    mapOf(
                        "turn_type" to turnType,
                        "transport" to "legacy",
                        "result" to "fail",
                        "fail_reason" to "request_error",
                        "duration_ms" to (android.os.SystemClock.elapsedRealtime() - turnStartedAtMs),
                        "has_audio_input" to hasAudioInput,
                        "barge_in" to bargeIn
                    )
                )
            }
            Resource.Loading -> Unit
        }
        return false
    }

    /**
     * Opening greeting: it shows preparing, tries the stream when the session supports it, then
     * the legacy endpoint. If both fail, it resumes listening without an error message.
     */
    private suspend fun sendOpeningTurn(sessionId: String) {
        _uiState.update {
            it.copy(
                isAssistantPreparing = true,
                isAssistantPlaying = false,
                isUserRecording = false,
                isUserSpeechDetected = false,
                isUserTurnSubmitting = false,
            )
        }
        val requestId = "android_voice_call_opening_" + System.currentTimeMillis()
        // The && short-circuits, so the stream request is never sent for a session without stream
        // TTS.
        val streamed = canUseDirectAudioStream(sessionId) && requestAndPlayVoiceCallTurnStream(
            sessionId,
            "你好，听得到吗？",
            clientMessageId = requestId
        )
        if (streamed || shouldIgnoreTurnResult(sessionId)) {
            return
        }
        // Streaming was unavailable or failed: retry through the legacy turn endpoint.
        val legacyHandled = requestLegacyVoiceCallTurn(
            sessionId,
            "你好，听得到吗？",
            clientMessageId = "$requestId-legacy"
        )
        if (!legacyHandled) {
            _uiState.update {
                it.copy(
                    isAssistantPreparing = false,
                    isAssistantPlaying = false,
                    isAssistantPlaybackPrearmed = false,
                    isUserSpeechDetected = false,
                    isUserTurnSubmitting = false,
                    errorMessage = null,
                    userCaptureNonce = it.userCaptureNonce + 1,
                )
            }
        }
    }

    /**
     * Between receiving a reply and hearing it: the idle timer pauses without losing progress,
     * capture flags clear, and the 7-second watchdog starts. A stale generation is ignored, and an
     * ended call keeps its state unchanged.
     */
    private fun onAssistantPlaybackPrearmed(playbackGeneration: Int) {
        if (!isCurrentAssistantPlaybackGeneration(playbackGeneration)) {
            Log.d(
                "VoiceCallLoop",
                "assistant playback prearm ignored stale generation=$playbackGeneration current=$assistantPlaybackGeneration"
            )
            return
        }
        cancelIdleTurnTimer(false)
        _uiState.update { state ->
            if (state.endRequested) {
                state
            } else {
                Log.d("VoiceCallLoop", "assistant playback prearmed generation=$playbackGeneration")
                state.copy(
                    isAssistantPreparing = true,
                    isAssistantPlaying = false,
                    isAssistantPlaybackPrearmed = true,
                    isUserRecording = false,
                    isUserSpeechDetected = false,
                )
            }
        }
        scheduleAssistantPlaybackPrearmWatchdog(playbackGeneration)
    }

    /**
     * Audible playback began. With a generation, a stale call is ignored; a null generation, as
     * from the legacy media player, always applies. It stops the watchdog, clears any pending slow
     * turn, starts the heard-text clock and allows idle follow-ups again.
     */
    fun onAssistantPlaybackStarted(playbackGeneration: Int? = null) {
        if (playbackGeneration != null && !isCurrentAssistantPlaybackGeneration(playbackGeneration)) {
            Log.d(
                "VoiceCallLoop",
                "assistant playback started ignored stale generation=$playbackGeneration current=$assistantPlaybackGeneration"
            )
            return
        }
        cancelAssistantPlaybackPrearmWatchdog()
        prearmedIdleTurnStage = null
        cancelIdleTurnTimer(false)
        clearPendingSlowTurnRequest()
        currentAssistantPlaybackStartedAtMs = SystemClock.elapsedRealtime()
        hasAudibleAssistantPlayback = true
        _uiState.update {
            it.copy(
                isAssistantPreparing = false,
                isAssistantPlaying = true,
                isAssistantPlaybackPrearmed = false,
                isUserRecording = false,
                isUserSpeechDetected = false,
            )
        }
        trackVoiceCall(
            "voice_call_playback_start",
            mapOf(
                "playback_generation" to playbackGeneration,
                "playback_source" to currentAssistantPlaybackSource.name.lowercase(Locale.ROOT),
                "idle_stage" to currentAssistantIdleStage?.apiValue,
                "has_assistant_message_id" to !currentAssistantMessageId.isNullOrBlank()
            )
        )
        // The idle check runs here but schedules nothing while isAssistantPlaying is true; the
        // finish handler schedules again.
        startIdleTurnTimerIfNeeded()
    }

    /**
     * Playback ended normally. After the goodbye idle stage it emits a hang-up event instead of
     * reopening capture. Otherwise it bumps the capture nonce, unless the user already started
     * recording or speaking, and resumes idle timing.
     */
    fun onAssistantPlaybackFinished(playbackGeneration: Int? = null) {
        if (playbackGeneration != null && !isCurrentAssistantPlaybackGeneration(playbackGeneration)) {
            Log.d(
                "VoiceCallLoop",
                "assistant playback finished ignored stale generation=$playbackGeneration current=$assistantPlaybackGeneration"
            )
            return
        }
        // The hang-up flag, source and stage are read before they are cleared below, because the
        // analytics event needs their values for this playback.
        val shouldEndCall = shouldHangupAfterIdleGoodbye
        val playbackSource = currentAssistantPlaybackSource.name.lowercase(Locale.ROOT)
        val idleStage = currentAssistantIdleStage?.apiValue
        shouldHangupAfterIdleGoodbye = false
        cancelAssistantPlaybackPrearmWatchdog()
        prearmedIdleTurnStage = null
        clearAssistantPlaybackContext()
        _uiState.update { state ->
            // A capture the user already started survives the end of playback.
            val preserveUserCapture = !shouldEndCall && (state.isUserRecording || state.isUserSpeechDetected)
            val nextCapture = if (!shouldEndCall && !preserveUserCapture) {
                state.userCaptureNonce + 1
            } else {
                state.userCaptureNonce
            }
            Log.d(
                "VoiceCallLoop",
                "assistant playback finished nextCapture=$nextCapture preserveUserCapture=$preserveUserCapture shouldEnd=$shouldEndCall"
            )
            // A non-empty idleGoodbyeHangupEventId built from the wall clock is the one-shot
            // hang-up signal; consumeIdleGoodbyeHangupEvent sets it back to an empty string.
            state.copy(
                isAssistantPreparing = false,
                isAssistantPlaying = false,
                isAssistantPlaybackPrearmed = false,
                isUserRecording = if (preserveUserCapture) state.isUserRecording else false,
                isUserSpeechDetected = if (preserveUserCapture) state.isUserSpeechDetected else false,
                userCaptureNonce = nextCapture,
                idleGoodbyeHangupEventId = if (shouldEndCall) {
                    "idle_goodbye_" + System.currentTimeMillis()
                } else {
                    state.idleGoodbyeHangupEventId
                }
            )
        }
        trackVoiceCall(
            "voice_call_playback_result",
            mapOf(
                "playback_generation" to playbackGeneration,
                "result" to "finished",
                "playback_source" to playbackSource,
                "idle_stage" to idleStage,
                "should_end_call" to shouldEndCall,
                "interrupted_by_barge_in" to false
            )
        )
        if (!shouldEndCall) {
            startIdleTurnTimerIfNeeded()
        }
    }

    /**
     * Playback failed: the watchdog and context are cleared, any pending slow turn is dropped, and
     * the mic reopens with a nonce bump. Stale generations are ignored as in the other callbacks.
     */
    fun onAssistantPlaybackFailed(playbackGeneration: Int? = null) {
        if (playbackGeneration != null && !isCurrentAssistantPlaybackGeneration(playbackGeneration)) {
            Log.d(
                "VoiceCallLoop",
                "assistant playback failed ignored stale generation=$playbackGeneration current=$assistantPlaybackGeneration"
            )
            return
        }
        cancelAssistantPlaybackPrearmWatchdog()
        prearmedIdleTurnStage = null
        clearAssistantPlaybackContext()
        clearPendingSlowTurnRequest()
        _uiState.update { state ->
            Log.d("VoiceCallLoop", "assistant playback failed nextCapture=${state.userCaptureNonce + 1}")
            state.copy(
                isAssistantPreparing = false,
                isAssistantPlaying = false,
                isAssistantPlaybackPrearmed = false,
                isUserSpeechDetected = false,
                userCaptureNonce = state.userCaptureNonce + 1,
            )
        }
        trackVoiceCall(
            "voice_call_playback_result",
            mapOf(
                "playback_generation" to playbackGeneration,
                "result" to "fail",
                "fail_reason" to "playback_failed"
            )
        )
        startIdleTurnTimerIfNeeded()
    }

    /**
     * Recording starts only on a live, unmuted call with no submit in progress. While the
     * assistant prepares or plays, it is allowed only with allowDuringAssistantPlayback, and
     * during preparing only once playback is prearmed. Example: allow true with playing true and
     * preparing false is accepted; preparing true while still waiting for the reply (not prearmed)
     * is rejected.
     */
    fun onUserRecordingStarted(allowDuringAssistantPlayback: Boolean = false) {
        _uiState.update { state ->
            if (!state.endRequested &&
                !state.isMuted &&
                (!state.isAssistantPreparing || allowDuringAssistantPlayback && state.isAssistantPlaybackPrearmed) &&
                (!state.isAssistantPlaying || allowDuringAssistantPlayback) &&
                !state.isUserTurnSubmitting
            ) {
                Log.d("VoiceCallLoop", "record start nonce=${state.userCaptureNonce}")
                state.copy(
                    isUserRecording = true,
                    isUserSpeechDetected = false,
                )
            } else {
                Log.d(
                    "VoiceCallLoop",
                    "record start ignored ended=${state.endRequested} muted=${state.isMuted}" +
                        " preparing=${state.isAssistantPreparing} prearmed=${state.isAssistantPlaybackPrearmed}" +
                        " playing=${state.isAssistantPlaying} submitting=${state.isUserTurnSubmitting}" +
                        " allowBargeIn=$allowDuringAssistantPlayback"
                )
                state
            }
        }
    }

    fun onUserSpeechCandidateStarted() {
        cancelInterruptOnlyFollowup()
    }

    /**
     * Any speech candidate reset rechecks idle timing, because user speech was one of the blocking
     * conditions.
     */
    fun onUserSpeechCandidateReset(reason: String) {
        _uiState.update { state ->
            if (state.isUserSpeechDetected) {
                Log.d("VoiceCallLoop", "speech candidate reset reason=$reason")
                state.copy(
                    isUserSpeechDetected = false,
                )
            } else {
                Log.d("VoiceCallLoop", "speech candidate reset before stable voice reason=$reason")
                state
            }
        }
        startIdleTurnTimerIfNeeded()
    }

    /**
     * Stable user speech: it stops follow-ups and pauses idle timing. If the mic had been reopened
     * for a still-pending slow turn, the new speech replaces that turn by moving the generation
     * forward and dropping its request. The speech flag is set only on a live, unmuted call with
     * no submit or dialog.
     */
    fun onUserSpeechDetected() {
        cancelInterruptOnlyFollowup()
        cancelIdleTurnTimer(false)
        _uiState.update { state ->
            val reopenedGeneration = slowTurnMicReopenedGeneration
            // New speech after the mic was reopened during a slow turn supersedes that pending turn.
            if (reopenedGeneration != null && isCurrentUserTurnGeneration(reopenedGeneration)) {
                if (pendingSlowTurnRequest?.userTurnGeneration == reopenedGeneration) {
                    val nextGeneration = invalidateUserTurnGeneration()
                    Log.d(
                        "VoiceCallLoop",
                        "slow turn reopened speech invalidates pending generation=$reopenedGeneration next=$nextGeneration"
                    )
                    slowTurnMicReopenedGeneration = null
                    clearPendingSlowTurnRequest(reopenedGeneration)
                    continuedBargeInInterruption = null
                }
            }
            if (!state.endRequested &&
                !state.isMuted &&
                !state.isUserTurnSubmitting &&
                !state.showInsufficientTimeDialog &&
                !state.showCandyPaymentDialog
            ) {
                state.copy(
                    isUserSpeechDetected = true,
                )
            } else {
                state
            }
        }
    }

    /**
     * Takes the interruption snapshot while playback context and start time are still in place,
     * then marks the user as recording and speaking.
     */
    fun onUserBargeInCandidateDetected() {
        cancelInterruptOnlyFollowup()
        cancelIdleTurnTimer(false)
        pendingBargeInInterruption = currentInterruptionSnapshot()
        _uiState.update {
            it.copy(
                isUserRecording = true,
                isUserSpeechDetected = true,
            )
        }
    }

    /**
     * Confirmed barge-in: the snapshot is taken first through the candidate handler, because
     * clearAssistantPlaybackContext wipes the data it needs. Idle stages reset unless the
     * interrupted reply was itself an idle follow-up.
     */
    fun onUserBargeInDetected() {
        onUserBargeInCandidateDetected()
        cancelIdleTurnTimer(pendingBargeInInterruption?.source != VoiceCallAssistantPlaybackSource.IdleFollowup)
        clearAssistantPlaybackContext()
        // The flag is set before the epoch moves and audio stops, so the streaming player's false
        // result is read as an interruption.
        assistantPlaybackInterruptedByBargeIn = true
        invalidateAssistantPlaybackGeneration()
        stopActiveStreamPlayback()
        _uiState.update {
            it.copy(
                isAssistantPreparing = false,
                isAssistantPlaying = false,
                isAssistantPlaybackPrearmed = false,
                assistantPlaybackStopNonce = it.assistantPlaybackStopNonce + 1,
            )
        }
        trackVoiceCallBargeIn("local_confirmed", true, pendingBargeInInterruption)
    }

    /**
     * Stops playback for a barge-in the backend accepted, disarms the goodbye hang-up and signals
     * an external stop through the nonce.
     */
    private fun stopAssistantPlaybackForAcceptedBargeIn(resetIdleStages: Boolean = true) {
        cancelIdleTurnTimer(resetStages = resetIdleStages)
        shouldHangupAfterIdleGoodbye = false
        assistantPlaybackInterruptedByBargeIn = true
        invalidateAssistantPlaybackGeneration()
        stopActiveStreamPlayback()
        _uiState.update {
            it.copy(
                isAssistantPlaying = false,
                assistantPlaybackStopNonce = it.assistantPlaybackStopNonce + 1,
            )
        }
    }

    /**
     * Ends a barge-in that the backend treated as interrupt-only. For an idle follow-up, the stage
     * stays fired so it does not repeat, capture pauses briefly and idle timing resumes. For other
     * replies, after 250 ms and a recheck, it plays a spoken acknowledgement, and it resumes
     * capture if that fails.
     */
    private fun finishInterruptOnlyBargeIn(interruption: VoiceCallInterruptionSnapshot? = pendingBargeInInterruption) {
        val state = _uiState.value
        val sessionId = state.session?.sessionId?.trim().orEmpty()
        val interruptedStage = interruption?.idleStage
        val idleTimeout = interruption?.source == VoiceCallAssistantPlaybackSource.IdleFollowup
        cancelInterruptOnlyFollowup()
        stopAssistantPlaybackForAcceptedBargeIn(resetIdleStages = !idleTimeout)
        // Re-adds the interrupted stage, because stopAssistantPlaybackForAcceptedBargeIn kept the
        // set for idle sources but a failure path may have removed it.
        interruptedStage?.let { triggeredIdleTurnStages += it }
        pendingBargeInInterruption = null
        clearAssistantPlaybackContext()
        _uiState.update {
            it.copy(
                isUserTurnSubmitting = false,
                isAssistantPreparing = false,
                isAssistantPlaying = false,
            )
        }
        pauseUserCaptureAfterInterruptOnly()
        if (idleTimeout) {
            Log.d(
                "VoiceCallLoop",
                "interrupt-only idle followup suppressed ack stage=${interruptedStage?.apiValue.orEmpty()} session=$sessionId"
            )
            startIdleTurnTimerIfNeeded()
            return
        }
        if (sessionId.isNotBlank()) {
            interruptOnlyFollowupJob = viewModelScope.launch {
                // The short wait lets the capture pause settle; the recheck then drops the
                // acknowledgement if the user, a dialog or a new reply took over.
                delay(250L)
                if (shouldIgnoreTurnResult(sessionId) || !canPlayInterruptOnlyFollowup()) {
                    startIdleTurnTimerIfNeeded()
                    interruptOnlyFollowupJob = null
                    return@launch
                }
                Log.d("VoiceCallLoop", "interrupt-only followup firing session=$sessionId")
                cancelIdleTurnTimer(resetStages = false)
                val completed = requestAndPlayInterruptAckTurn(sessionId)
                if (!completed && !shouldIgnoreTurnResult(sessionId)) {
                    Log.w("VoiceCallLoop", "interrupt ack fallback failed; resume capture session=$sessionId")
                    _uiState.update {
                        it.copy(
                            isUserTurnSubmitting = false,
                            isAssistantPreparing = false,
                            isAssistantPlaying = false,
                            userCaptureNonce = it.userCaptureNonce + 1,
                        )
                    }
                    startIdleTurnTimerIfNeeded()
                }
                interruptOnlyFollowupJob = null
            }
        } else {
            startIdleTurnTimerIfNeeded()
        }
    }

    /**
     * Asks the backend whether a barge-in recording matches the caller's voice before accepting
     * it. A blank session, an ended call, a muted mic or empty audio returns false without a
     * request. The barge-in is allowed only when allowed is true and matched is not false, and any
     * error blocks it.
     */
    suspend fun verifyBargeInVoiceprint(file: File, durationSeconds: Double, mimeType: String): Boolean {
        val sessionId = _uiState.value.session?.sessionId?.trim().orEmpty()
        if (sessionId.isBlank() || _uiState.value.endRequested || _uiState.value.isMuted) {
            Log.d("VoiceCallLoop", "voiceprint verify skipped sessionBlank=${sessionId.isBlank()} ended=${_uiState.value.endRequested} muted=${_uiState.value.isMuted}")
            return false
        }
        val audioBase64 = encodeRecordingBase64(file)
        if (audioBase64.isNullOrBlank()) {
            Log.d("VoiceCallLoop", "voiceprint verify skipped because audio encode empty")
            return false
        }
        return when (
            val result = messageRepository.verifyVoiceCallBargeInVoiceprint(
                sessionId = sessionId,
                audioB64 = audioBase64,
                mimeType = mimeType,
                durationSeconds = durationSeconds
            )
        ) {
            is Resource.Success -> {
                Log.d(
                    "VoiceCallLoop",
                    "voiceprint verify allowed=${result.data.allowed} " +
                        "matched=${result.data.matched} confidence=${result.data.confidence} " +
                        "threshold=${result.data.threshold} mode=${result.data.mode} reason=${result.data.reason}"
                )
                // An unknown match result (null) does not block an allowed barge-in.
                trackVoiceCallBargeIn(
                    result = if (result.data.allowed && result.data.matched != false) {
                        "voiceprint_allowed"
                    } else {
                        "voiceprint_blocked"
                    },
                    wasAccepted = result.data.allowed && result.data.matched != false,
                    extraParams = mapOf(
                        "matched" to result.data.matched,
                        "mode" to result.data.mode,
                        "reason" to result.data.reason,
                        "duration_ms" to (durationSeconds * 1000).toInt()
                    )
                )
                result.data.allowed && result.data.matched != false
            }
            is Resource.Error -> {
                Log.w("VoiceCallLoop", "voiceprint verify failed; barge-in candidate blocked", result.throwable)
                trackVoiceCallBargeIn(
                    result = "voiceprint_failed",
                    wasAccepted = false,
                    extraParams = mapOf("duration_ms" to (durationSeconds * 1000).toInt())
                )
                false
            }
            is Resource.Loading -> false
        }
    }

    /**
     * The capture produced nothing worth sending: the carried interruption is dropped, the submit
     * flags clear, and capture restarts with a nonce bump.
     */
    fun onUserRecordingSkipped() {
        continuedBargeInInterruption = null
        _uiState.update { state ->
            Log.d("VoiceCallLoop", "record skipped nextCapture=${state.userCaptureNonce + 1}")
            state.copy(
                isAssistantPlaying = false,
                isUserTurnSubmitting = false,
                userCaptureNonce = state.userCaptureNonce + 1,
            )
        }
        startIdleTurnTimerIfNeeded()
    }

    /**
     * Sends a finished recording as a user turn. After guards, it claims a new turn generation,
     * shows preparing and starts the slow-turn mic timer. In viewModelScope it then uses a
     * client-side transcript with the stream and legacy endpoints when session TTS is ready and a
     * transcript comes out; otherwise it sends base64 audio as a pending slow turn. The recording
     * file is deleted in the finally block on every path, and on early rejection.
     */
    fun submitUserRecording(
        file: File,
        durationSeconds: Double,
        mimeType: String,
        wasBargeIn: Boolean,
        bargeInStrongShort: Boolean?,
        localSpeechMs: Int?,
        localSpeechFrames: Int?,
        localVadSpeechFrames: Int?,
        localMaxAmplitude: Int?,
        localRmsAmplitude: Double?,
        localActiveRatio: Double?,
    ) {
        cancelInterruptOnlyFollowup()
        val submitStartedAt = SystemClock.elapsedRealtime()
        // A new user turn resets all idle stages, so the follow-up sequence starts over after the
        // reply.
        cancelIdleTurnTimer(resetStages = true)
        val sessionId = _uiState.value.session?.sessionId?.trim().orEmpty()
        if (
            sessionId.isBlank() ||
            _uiState.value.endRequested ||
            _uiState.value.isMuted
        ) {
            Log.d(
                "VoiceCallLoop",
                "submit ignored sessionBlank=${sessionId.isBlank()} ended=${_uiState.value.endRequested} muted=${_uiState.value.isMuted}",
            )
            runCatching { file.delete() }
            _uiState.update {
                it.copy(
                    isUserRecording = false,
                )
            }
            return
        }

        // A recording made on a mic reopened for a still-pending turn replaces that turn. A
        // barge-in context of that turn carries over, so the new turn still reports the
        // interruption.
        val capturedSlowTurnGeneration = slowTurnMicReopenedGeneration
        if (
            capturedSlowTurnGeneration != null &&
            isCurrentUserTurnGeneration(capturedSlowTurnGeneration)
        ) {
            val pendingRequest = pendingSlowTurnRequest
            if (
                pendingRequest != null &&
                pendingRequest.userTurnGeneration == capturedSlowTurnGeneration &&
                pendingRequest.wasBargeIn
            ) {
                continuedBargeInInterruption =
                    pendingRequest.interruption ?: pendingBargeInInterruption
                Log.d(
                    "VoiceCallLoop",
                    "slow turn reopened accepted speech inherits barge-in context generation=$capturedSlowTurnGeneration hasInterruption=${continuedBargeInInterruption != null}",
                )
            }
            slowTurnMicReopenedGeneration = null
            clearPendingSlowTurnRequest(capturedSlowTurnGeneration)
            Log.d(
                "VoiceCallLoop",
                "slow turn ignored after reopened mic accepted new speech generation=$capturedSlowTurnGeneration current=${activeUserTurnGeneration}",
            )
        }

        val clientMessageId =
            "android_voice_call_user_${System.currentTimeMillis()}_${++userTurnSequence}"
        // Starting a generation here makes responses to any earlier turn, including one just
        // replaced, stale.
        val userTurnGeneration = beginUserTurnGeneration()
        // No idle follow-up may start until this turn's reply is actually heard.
        hasAudibleAssistantPlayback = false
        var interruption = continuedBargeInInterruption
        // Example: a normal recording on a reopened mic that inherited a barge-in snapshot has
        // wasBargeIn false but effectiveBargeIn true, so it is still sent as a barge-in turn.
        val effectiveBargeIn = wasBargeIn || interruption != null
        Log.d(
            "VoiceCallLoop",
            "submit recording clientMessageId=$clientMessageId generation=$userTurnGeneration bytes=${file.length()} duration=$durationSeconds mime=$mimeType bargeIn=$wasBargeIn effectiveBargeIn=$effectiveBargeIn",
        )
        // A recording that is itself a barge-in uses the snapshot from its own detection, not a
        // carried-over one.
        if (wasBargeIn) {
            interruption = pendingBargeInInterruption
        }
        // Consume the carried-over interruption so it can't leak into a later turn.
        continuedBargeInInterruption = null
        if (effectiveBargeIn && interruption == null) {
            Log.d(
                "VoiceCallLoop",
                "barge-in interruption context unavailable; submitting audio without interrupted assistant id",
            )
        }
        _uiState.update {
            it.copy(
                isAssistantPlaying = false,
                isUserRecording = false,
                isAssistantPreparing = true,
                assistantText = "",
            )
        }
        scheduleSlowTurnOpenMic(
            sessionId = sessionId,
            turnGeneration = userTurnGeneration,
            clientMessageId = clientMessageId,
            wasBargeIn = effectiveBargeIn,
        )

        viewModelScope.launch {
            try {
                val activeSession = _uiState.value.session
                val shouldTranscribeOnClient =
                    activeSession != null && isVoiceCallSessionTtsReady(activeSession)
                if (shouldTranscribeOnClient) {
                    val localTranscript =
                        withContext(Dispatchers.IO) {
                            ChatVoiceTranscriber.transcribe(
                                appContext,
                                file,
                                durationSeconds,
                            )?.text
                        }
                    // The transcript is trimmed and truncated to ChatInputTextLimit characters; a
                    // null transcription gives an empty string, which falls through to the audio
                    // path.
                    val transcript = localTranscript?.trim()?.take(ChatInputTextLimit).orEmpty()
                    if (!transcript.isNullOrBlank()) {
                        // Transcription can take a while, so the call and generation are checked
                        // again before anything is sent.
                        if (shouldIgnoreTurnResult(sessionId) || !isCurrentUserTurnGeneration(userTurnGeneration)) {
                            return@launch
                        }
                        if (wasBargeIn) {
                            val currentUiState = _uiState.value
                            // Latency is recorded only for a barge-in whose reply is still
                            // preparing, or whose interrupted reply is still the one playing.
                            val shouldRecordLatency =
                                !effectiveBargeIn ||
                                    currentUiState.isAssistantPreparing ||
                                    (
                                        interruption != null &&
                                            currentUiState.isAssistantPlaying &&
                                            currentAssistantMessageId == interruption.assistantMessageId
                                    )
                            if (shouldRecordLatency) {
                                (appContext.applicationContext as? MoodlyApplication)
                                    ?.recordVoiceEchoBargeInUserLatency(
                                        clientMessageId = clientMessageId,
                                        acceptedElapsedMs = submitStartedAt,
                                        processingStartedElapsedMs = SystemClock.elapsedRealtime(),
                                        processingStartedWallMs = System.currentTimeMillis(),
                                    )
                            }
                        }
                        // Stops any local stream playback before the user's turn is sent.
                        stopActiveStreamPlayback()
                        // The transcript goes as text with no audio; mime type and duration still
                        // describe the recording, with "audio/mp4" as the default.
                        val streamServed = requestAndPlayVoiceCallTurnStream(
                            sessionId = sessionId,
                            text = transcript,
                            audioB64 = null,
                            mimeType = mimeType.ifBlank { "audio/mp4" },
                            durationSeconds = durationSeconds,
                            clientMessageId = clientMessageId,
                            wasBargeIn = effectiveBargeIn,
                            interruption = interruption,
                            userTurnGeneration = userTurnGeneration,
                            bargeInStrongShort = bargeInStrongShort,
                            localSpeechMs = localSpeechMs,
                            localSpeechFrames = localSpeechFrames,
                            localVadSpeechFrames = localVadSpeechFrames,
                            localMaxAmplitude = localMaxAmplitude,
                            localRmsAmplitude = localRmsAmplitude,
                            localActiveRatio = localActiveRatio,
                        )
                        // Handled or inactive ends here; only a false result with the call still
                        // live moves on to the legacy endpoint.
                        if (streamServed || shouldIgnoreTurnResult(sessionId)) {
                            return@launch
                        }
                        val legacyServed = requestLegacyVoiceCallTurn(
                            sessionId = sessionId,
                            text = transcript,
                            audioFormat = mimeType.ifBlank { "audio/mp4" },
                            audioDurationSeconds = durationSeconds,
                            clientMessageId = "$clientMessageId-legacy",
                            bargeIn = effectiveBargeIn,
                            interruption = interruption,
                            userTurnGeneration = userTurnGeneration,
                            bargeInStrongShort = bargeInStrongShort,
                            bargeInLocalSpeechMs = localSpeechMs,
                            bargeInLocalSpeechFrames = localSpeechFrames,
                            bargeInLocalVadSpeechFrames = localVadSpeechFrames,
                            bargeInLocalMaxAmplitude = localMaxAmplitude,
                            bargeInLocalRmsAmplitude = localRmsAmplitude,
                            bargeInLocalActiveRatio = localActiveRatio,
                        )
                        // Both endpoints failed: the barge-in snapshot goes, the UI returns to
                        // listening and idle timing resumes.
                        if (!legacyServed) {
                            if (effectiveBargeIn) {
                                pendingBargeInInterruption = null
                            }
                            _uiState.update {
                                it.copy(
                                    isAssistantPlaying = false,
                                    isUserRecording = false,
                                    isAssistantPreparing = false,
                                    userCaptureNonce = it.userCaptureNonce + 1,
                                    assistantText = "",
                                )
                            }
                            startIdleTurnTimerIfNeeded()
                        }
                        return@launch
                    }
                }
                // Audio path: the whole file is read and Base64-encoded without line breaks on the
                // IO dispatcher.
                val audioB64 =
                    withContext(Dispatchers.IO) {
                        Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
                    }
                if (shouldIgnoreTurnResult(sessionId) || !isCurrentUserTurnGeneration(userTurnGeneration)) {
                    return@launch
                }
                if (wasBargeIn) {
                    val currentUiState = _uiState.value
                    val shouldRecordLatency =
                        !effectiveBargeIn ||
                            currentUiState.isAssistantPreparing ||
                            (
                                interruption != null &&
                                    currentUiState.isAssistantPlaying &&
                                    currentAssistantMessageId == interruption.assistantMessageId
                            )
                    if (shouldRecordLatency) {
                        (appContext.applicationContext as? MoodlyApplication)
                            ?.recordVoiceEchoBargeInUserLatency(
                                clientMessageId = clientMessageId,
                                acceptedElapsedMs = submitStartedAt,
                                processingStartedElapsedMs = SystemClock.elapsedRealtime(),
                                processingStartedWallMs = System.currentTimeMillis(),
                            )
                    }
                }
                stopActiveStreamPlayback()
                // Stores the request as the pending slow turn before it runs, so the mic-reopen
                // and retry timers can find it; executePendingVoiceCallTurnRequest stores it again
                // itself.
                pendingSlowTurnRequest =
                    PendingVoiceCallTurnRequest(
                        sessionId = sessionId,
                        text = null,
                        audioB64 = audioB64,
                        mimeType = mimeType.ifBlank { "audio/mp4" },
                        durationSeconds = durationSeconds,
                        clientMessageId = clientMessageId,
                        wasBargeIn = effectiveBargeIn,
                        interruption = interruption,
                        userTurnGeneration = userTurnGeneration,
                        retryCount = 0,
                        bargeInStrongShort = bargeInStrongShort,
                        localSpeechMs = localSpeechMs,
                        localSpeechFrames = localSpeechFrames,
                        localVadSpeechFrames = localVadSpeechFrames,
                        localMaxAmplitude = localMaxAmplitude,
                        localRmsAmplitude = localRmsAmplitude,
                        localActiveRatio = localActiveRatio,
                    ).also { request ->
                        executePendingVoiceCallTurnRequest(request)
                    }
            } catch (error: Exception) {
                if (!isCurrentUserTurnGeneration(userTurnGeneration)) {
                    return@launch
                }
                clearPendingSlowTurnRequest(userTurnGeneration)
                if (wasBargeIn) {
                    pendingBargeInInterruption = null
                }
                _uiState.update {
                    it.copy(
                        isAssistantPreparing = false,
                        isAssistantPlaying = false,
                        userCaptureNonce = it.userCaptureNonce + 1,
                    )
                }
                startIdleTurnTimerIfNeeded()
            } finally {
                runCatching { file.delete() }
            }
        }
    }

    /**
     * Runs a stored turn in viewModelScope: stream first when the session allows it, then the
     * legacy endpoint. For audio turns, the mic reopens before the fallback. When both fail, the
     * request and any barge-in snapshot are cleared and listening resumes. An inactive call clears
     * the request without sending it.
     */
    internal fun executePendingVoiceCallTurnRequest(request: PendingVoiceCallTurnRequest) {
        pendingSlowTurnRequest = request
        viewModelScope.launch {
            if (shouldIgnoreTurnResult(request.sessionId)) {
                clearPendingSlowTurnRequest(request.userTurnGeneration)
                return@launch
            }
            // The && skips the stream request for sessions without stream TTS and goes straight to
            // the fallback.
            val streamServed =
                canUseDirectAudioStream(request.sessionId) && requestAndPlayVoiceCallTurnStream(
                    sessionId = request.sessionId,
                    text = request.text,
                    audioB64 = request.audioB64,
                    mimeType = request.mimeType,
                    durationSeconds = request.durationSeconds,
                    clientMessageId = request.clientMessageId,
                    wasBargeIn = request.wasBargeIn,
                    interruption = request.interruption,
                    userTurnGeneration = request.userTurnGeneration,
                    bargeInStrongShort = request.bargeInStrongShort,
                    localSpeechMs = request.localSpeechMs,
                    localSpeechFrames = request.localSpeechFrames,
                    localVadSpeechFrames = request.localVadSpeechFrames,
                    localMaxAmplitude = request.localMaxAmplitude,
                    localRmsAmplitude = request.localRmsAmplitude,
                    localActiveRatio = request.localActiveRatio,
                )
            if (streamServed || shouldIgnoreTurnResult(request.sessionId)) {
                return@launch
            }

            Log.w(
                "VoiceCallLoop",
                "stream turn unavailable; requesting legacy fallback clientMessageId=${request.clientMessageId} bargeIn=${request.wasBargeIn} retry=${request.retryCount}",
            )
            if (!request.audioB64.isNullOrBlank()) {
                reopenMicWhileWaitingForFallback(
                    sessionId = request.sessionId,
                    turnGeneration = request.userTurnGeneration,
                    clientMessageId = request.clientMessageId,
                    reason = if (request.wasBargeIn) "barge_in_stream_unavailable" else "stream_unavailable",
                )
            }
            val served =
                requestLegacyVoiceCallTurn(
                    sessionId = request.sessionId,
                    text = request.text,
                    audioBase64 = request.audioB64,
                    audioFormat = request.mimeType,
                    audioDurationSeconds = request.durationSeconds,
                    clientMessageId = "${request.clientMessageId}-legacy",
                    bargeIn = request.wasBargeIn,
                    interruption = request.interruption,
                    userTurnGeneration = request.userTurnGeneration,
                    bargeInStrongShort = request.bargeInStrongShort,
                    bargeInLocalSpeechMs = request.localSpeechMs,
                    bargeInLocalSpeechFrames = request.localSpeechFrames,
                    bargeInLocalVadSpeechFrames = request.localVadSpeechFrames,
                    bargeInLocalMaxAmplitude = request.localMaxAmplitude,
                    bargeInLocalRmsAmplitude = request.localRmsAmplitude,
                    bargeInLocalActiveRatio = request.localActiveRatio,
                )
            if (!served) {
                clearPendingSlowTurnRequest(request.userTurnGeneration)
                if (request.wasBargeIn) {
                    pendingBargeInInterruption = null
                }
                _uiState.update {
                    it.copy(
                        isAssistantPlaying = false,
                        isUserRecording = false,
                        isAssistantPreparing = false,
                        userCaptureNonce = it.userCaptureNonce + 1,
                        assistantText = "",
                    )
                }
                startIdleTurnTimerIfNeeded()
            }
        }
    }

    /**
     * Ends the call once. A second call reports a duplicate end event and still invokes onEnded
     * with a local summary, charging the elapsed seconds. The first call cancels every timer,
     * moves both generations forward, stops audio and sets endRequested before the end request is
     * launched. Without a session id it returns without invoking onEnded.
     */
    internal fun endSession(
        endReason: String = "completed",
        onEnded: (VoiceCallEndedSummary) -> Unit = {},
    ) {
        cancelIdleTurnTimer(resetStages = true)
        val sessionId = _uiState.value.session?.sessionId?.trim().orEmpty()
        if (sessionId.isBlank()) return
        // endRequested makes the method idempotent; repeat calls from several hang-up paths get a
        // summary but no second request.
        if (_uiState.value.endRequested) {
            trackVoiceCall(
                "voice_call_end",
                mapOf(
                    "result" to "duplicate",
                    "end_reason" to endReason,
                    "duration_seconds" to _uiState.value.elapsedSeconds.coerceAtLeast(0),
                ),
            )
            onEnded(
                VoiceCallEndedSummary(
                    eventId = "${sessionId}_${System.currentTimeMillis()}",
                    durationSeconds = _uiState.value.elapsedSeconds.coerceAtLeast(0),
                    chargedSeconds = _uiState.value.elapsedSeconds.coerceAtLeast(0),
                    balanceSeconds = _uiState.value.session?.balanceSeconds ?: 0,
                    0,
                    "",
                ),
            )
            return
        }
        // Elapsed seconds are captured before the state changes and passed to the end request;
        // negative counts become 0.
        val elapsedSeconds = _uiState.value.elapsedSeconds.coerceAtLeast(0)
        assistantPlaybackInterruptedByBargeIn = false
        pendingBargeInInterruption = null
        cancelUserCapturePause()
        cancelInterruptOnlyFollowup()
        cancelSlowTurnOpenMic()
        invalidateUserTurnGeneration()
        clearAssistantPlaybackContext()
        hasAudibleAssistantPlayback = false
        invalidateAssistantPlaybackGeneration()
        stopActiveStreamPlayback()
        // endRequested set here makes the guards in the turn paths drop any response still
        // arriving.
        _uiState.update {
            it.copy(
                isUserSpeechDetected = false,
                isAssistantPlaying = false,
                isUserRecording = false,
                isAssistantPreparing = false,
                assistantText = "",
                endRequested = true,
            )
        }
        // The end request and the onEnded delivery continue in
        // VoiceCallMockViewModelEndSessionClosure3, which receives the session id, elapsed
        // seconds, this ViewModel, the reason and the callback.
        viewModelScope.launch(
            block = VoiceCallMockViewModelEndSessionClosure3(sessionId, elapsedSeconds, this@VoiceCallMockViewModel, endReason, onEnded)
        )
    }

    /**
     * Opens the insufficient-time dialog on request; while it is open, turn results are ignored
     * and idle turns do not fire.
     */
    fun showInsufficientTimeDialog() {
        _uiState.update { it.copy(showInsufficientTimeDialog = true) }
        trackVoiceCall(
            "voice_call_balance_popup_show",
            mapOf("popup_type" to "insufficient_duration"),
        )
    }

    fun dismissInsufficientTimeDialog() {
        _uiState.update { it.copy(showInsufficientTimeDialog = false) }
    }

    /**
     * Tracks the click, then either moves from the insufficient-time dialog to the candy payment
     * dialog or, when session TTS is not ready, closes both and shows the TTS error instead.
     */
    fun showCandyPaymentDialog() {
        trackVoiceCall(
            "voice_call_balance_popup_click",
            mapOf(
                "popup_type" to "insufficient_duration",
                "button_name" to "use_candy",
            ),
        )
        _uiState.update {
            val currentSession = it.session
            if (currentSession != null && !isVoiceCallSessionTtsReady(currentSession)) {
                it.copy(
                    errorMessage = voiceCallSessionTtsUnavailableMessage(currentSession),
                    showInsufficientTimeDialog = false,
                    showCandyPaymentDialog = false,
                    isCandyPaymentActive = false,
                )
            } else {
                it.copy(
                    showInsufficientTimeDialog = false,
                    showCandyPaymentDialog = true,
                )
            }
        }
    }

    fun dismissCandyPaymentDialog() {
        trackVoiceCall(
            "voice_call_balance_popup_click",
            mapOf("popup_type" to "candy_payment", "button_name" to "close")
        )
        _uiState.update { state ->
            state.copy(
                showCandyPaymentDialog = false
            )
        }
    }

    /**
     * Spends 100 candies for 60 seconds. Example: a started call with budget 18 and elapsed 18
     * becomes max(18, 18) + 60 = 78. A call that has not started gets a budget of exactly 60, is
     * marked started and sends the opening turn. TTS not ready or fewer than 100 candies closes
     * the dialog and turns off automatic payment.
     */
    fun confirmCandyPayment() {
        val sessionId = _uiState.value.session?.sessionId?.trim() ?: ""
        // The outcome is assigned inside the update lambda and read after it for the analytics
        // event.
        var failReason: String? = null
        var result = "success"
        var shouldSendOpeningTurn = false
        _uiState.update { state ->
            val session = state.session
            if (session != null && !isVoiceCallSessionTtsReady(session)) {
                failReason = "tts_unavailable"
                result = "fail"
                state.copy(
                    errorMessage = voiceCallSessionTtsUnavailableMessage(session),
                    showCandyPaymentDialog = false,
                    isCandyPaymentActive = false
                )
            } else if (state.candyBalance >= 100) {
                // 100 candies buy 60 seconds; an ongoing call extends its budget instead of restarting it.
                shouldSendOpeningTurn = !state.hasStartedCall && sessionId.isNotBlank()
                state.copy(
                    durationBudgetSeconds = if (state.hasStartedCall) {
                        max(state.durationBudgetSeconds, state.elapsedSeconds) + 60
                    } else {
                        60
                    },
                    candyBalance = state.candyBalance - 100,
                    hasStartedCall = true,
                    showCandyPaymentDialog = false,
                    isCandyPaymentActive = true
                )
            } else {
                failReason = "insufficient_candy"
                result = "fail"
                state.copy(
                    showCandyPaymentDialog = false,
                    isCandyPaymentActive = false
                )
            }
        }
        trackVoiceCall(
            "voice_call_candy_pay_result",
            mapOf(
                "result" to result,
                "fail_reason" to failReason,
                "payment_source" to "candy_fallback",
                "candy_cost" to 100,
                "added_seconds" to if (result == "success") 60 else 0
            )
        )
        // The start event reports the budget just written, and the opening turn is sent only for a
        // call this payment started.
        if (shouldSendOpeningTurn) {
            _uiState.value.session?.let { session ->
                trackVoiceCallStart(session, _uiState.value.durationBudgetSeconds)
            }
            viewModelScope.launch {
                sendOpeningTurn(sessionId)
            }
        }
    }

    fun selectDurationPackage(minutes: Int) {
        _uiState.update { it.copy(selectedDurationPackageMinutes = minutes) }
    }

    /**
     * viewModelScope cancels its own jobs on clear. The generations move forward and audio stops
     * here so that players and IO work outside those jobs do not keep running or apply results.
     */
    override fun onCleared() {
        cancelIdleTurnTimer(true)
        cancelSlowTurnOpenMic()
        invalidateUserTurnGeneration()
        invalidateAssistantPlaybackGeneration()
        stopActiveStreamPlayback()
        super.onCleared()
    }

    /**
     * Clears the hang-up event once the screen has acted on it, so that it fires only once.
     */
    fun consumeIdleGoodbyeHangupEvent() {
        _uiState.update { it.copy(idleGoodbyeHangupEventId = "") }
    }

    /** Downloads the media into the playback cache; returns null when the URL is blank or the download fails. */
    suspend fun cacheMediaForPlayback(mediaUrl: String): File? {
        // A blank URL returns null before any IO work.
        val normalizedUrl = mediaUrl.trim()
        if (normalizedUrl.isBlank()) return null
        return withContext(Dispatchers.IO) {
            runCatching {
                // Files go to a fixed subdirectory of the app cache, which prunePlaybackCache
                // trims before each download.
                val cacheDir = File(appContext.cacheDir, "voice-call-playback")
                cacheDir.mkdirs()
                prunePlaybackCache(cacheDir)
                val request = Request.Builder().url(normalizedUrl).get().build()
                // use closes the response whatever happens. A non-2xx code or a missing body
                // throws, and runCatching turns that into null.
                okHttpClient.newCall(request).execute().use { response ->
                    check(response.isSuccessful) { "media download failed code=${response.code}" }
                    val body = checkNotNull(response.body) { "media download empty body" }
                    val file = File.createTempFile("voice-call-tts-", ".wav", cacheDir)
                    FileOutputStream(file).use { output ->
                        body.byteStream().use { input -> input.copyTo(output) }
                    }
                    // An empty download is deleted and treated as a failure, so no zero-length
                    // file is returned for playback.
                    if (file.length() <= 0L) {
                        runCatching { file.delete() }
                        error("media download empty file")
                    }
                    // The WAV header size fields are rewritten from the actual file before the
                    // file is returned.
                    normalizeWavHeaderSizes(file)
                    Log.d("VoiceCallPlayback", "cached bytes=${file.length()} ${describeWavHeader(file)}")
                    file
                }
            }.onFailure {
                Log.w("VoiceCallPlayback", "cache failed", it)
            }.getOrNull()
        }
    }
}

private const val TAG = "VoiceCallLoop"
/**
 * Text of the interruption acknowledgement; requestLegacyVoiceCallTurn matches it to label the
 * turn as interrupt_ack.
 */
internal const val BARGE_IN_ACK_TEXT = "等下"
/**
 * The candy price of one automatic duration pack used by onCallSecondElapsed; confirmCandyPayment
 * uses the same value written out as 100.
 */
private const val CANDY_DURATION_PACK_COST = 100
/**
 * Seconds added by one automatic pack; confirmCandyPayment adds the same 60 written out directly.
 */
private const val CANDY_DURATION_PACK_SECONDS = 60

/**
 * Resolves a possibly relative or null media URL through AppEnvironment.resolveRemoteUrl; callers
 * treat a null result as no audio.
 */
private fun String?.resolveMoodlyMediaUrl(): String? = AppEnvironment.resolveRemoteUrl(this)
