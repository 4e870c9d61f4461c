package com.meldabex.moodly.ui.chat

import android.media.AudioTrack
import android.media.MediaPlayer
import android.net.Uri
import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldabex.moodly.data.model.VoiceCallMockSessionResponse
import com.meldabex.moodly.integration.analytics.AnalyticsTracker
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class VoiceCallMockViewModel(
    private val appContainer: AppContainer,
    savedStateHandle: SavedStateHandle,
    private val overrideVoiceCallConfig: AgentConfig? = null,
) : ViewModel() {
    /**
     * A missing argument becomes an empty id, which goes to CharacterCatalog.findById unchanged.
     */
    private val selectedCharacterId: String = savedStateHandle.get<String>(NavDestinations.VOICE_CALL_CHARACTER_ID_ARG)
        ?.let(Uri::decode)
        .orEmpty()
    private val selectedChatId: String? = savedStateHandle.get<String>(NavDestinations.VOICE_CALL_CHAT_ID_ARG)
        ?.takeIf { it.isNotBlank() }
    /**
     * A blank value after decoding is treated as having no transcript to resume.
     */
    private val resumeTranscriptJson: String? = savedStateHandle.get<String>(NavDestinations.VOICE_CALL_RESUME_TRANSCRIPT_ARG)
        ?.let(Uri::decode)
        ?.takeIf { it.isNotBlank() }
    /**
     * This is re-read on every access, so changes in the repository take effect unless an override
     * was passed in.
     */
    private val resolvedVoiceCallConfig: AgentConfig
        get() = overrideVoiceCallConfig
            ?: appContainer.integrationConfigRepository.currentVoiceCallConfig()
    private val client = appContainer.voiceCallLiveClient(
        requestConfigOverride = overrideVoiceCallConfig,
    )
    private val assistantAudioRecordingCoordinator = AssistantAudioRecordingCoordinator(appContainer.audioCaptureManager)

    private val _uiState = MutableStateFlow(
        VoiceCallMockUiState(
            character = CharacterCatalog.findById(selectedCharacterId),
            chatId = selectedChatId,
            durationBudgetSeconds = 0,
            elapsedSeconds = 0,
            isEnding = false,
            message = null,
        )
    )

    private var bootstrappedSelection: String? = null
    private var resumedTranscriptSelection: String? = null
    private var captureRequestId = 0
    private val assistantAudioRecordingSession = AssistantAudioRecordingSession()
    private val triggeredIdleTurnStages = mutableSetOf<VoiceCallIdleTurnStage>()
    private val assistantPlaybackGenerationLock = Any()
    private val assistantPlaybackEchoLock = Any()
    private val assistantPlaybackEchoFrames = ArrayDeque<VoiceCallAssistantEchoFrame>()
    private var analyticsChatId: String? = null
    @Volatile
    private var activeAudioTrack: AudioTrack? = null
    private var activeMediaPlayer: MediaPlayer? = null
    @Volatile
    private var assistantPlaybackGeneration = 0
    @Volatile
    private var assistantPlaybackInterruptedByBargeIn = false
    private var pendingBargeInInterruption: VoiceCallInterruptionSnapshot? = null
    private val analyticsTracker: AnalyticsTracker = appContainer.analyticsTracker
    private var prearmedIdleTurnStage: VoiceCallIdleTurnStage? = null
    private var shouldHangupAfterIdleGoodbye = false
    private var assistantPlaybackPrearmWatchdogJob: Job? = null

    fun toggleMuted() {
        var nextMuted = false
        // The update block may run more than once under contention. nextMuted holds the value from
        // the run that was committed.
        _uiState.update {
            nextMuted = !it.isMuted
            it.copy(isMuted = nextMuted)
        }
        trackVoiceCall(
            event = "voice_call_mute_toggle",
            extraParams = mapOf("muted" to nextMuted),
        )
    }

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

    private fun trackVoiceCall(
        event: String,
        extraParams: Map<String, Any?> = emptyMap(),
    ) {
        // Extra params are written after the base map, so they override base keys of the same
        // name.
        val params = voiceCallBaseParams()
        extraParams.forEach { (key, value) -> params[key] = value }
        analyticsTracker.track(event, params)
    }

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

    private fun stopActiveStreamPlayback() {
        // Each step runs in its own runCatching, so a failure in pause or stop does not skip the
        // later steps.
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
        // The references are cleared even if the player calls threw.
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
        // Stale echo references are dropped so new mic input is not compared against audio that is
        // no longer playing.
        clearAssistantPlaybackEchoFrames()
    }

    private fun cancelAssistantPlaybackPrearmWatchdog() {
        assistantPlaybackPrearmWatchdogJob?.cancel()
        assistantPlaybackPrearmWatchdogJob = null
    }

    /**
     * Only one watchdog exists at a time. Scheduling a new one cancels the previous one.
     */
    private fun scheduleAssistantPlaybackPrearmWatchdog(playbackGeneration: Int) {
        cancelAssistantPlaybackPrearmWatchdog()
        assistantPlaybackPrearmWatchdogJob = viewModelScope.launch {
            delay(ASSISTANT_PLAYBACK_PREARM_TIMEOUT_MS)
            val current = _uiState.value
            // The reset runs only if, after 7 s, the same playback is still prearmed, has not
            // started playing, and no end was requested.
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
            // The idle stage is removed from the triggered set so it can fire again after the
            // recovery delay.
            prearmedIdleTurnStage?.let { abortedStage ->
                triggeredIdleTurnStages.remove(abortedStage)
                markIdleTurnRecoveryDelay(abortedStage, "prearm_timeout", 1_200L)
                prearmedIdleTurnStage = null
            }
            shouldHangupAfterIdleGoodbye = false
            assistantPlaybackInterruptedByBargeIn = false
            invalidateAssistantPlaybackGeneration()
            stopActiveStreamPlayback()
            clearAssistantPlaybackContext()
            // Bumping userCaptureNonce signals that user capture should restart after the aborted
            // turn.
            _uiState.update { state ->
                state.copy(
                    isProcessing = false,
                    isCapturingTurn = false,
                    isAssistantPlaying = false,
                    isAssistantPlaybackPrearmed = false,
                    userCaptureNonce = state.userCaptureNonce + 1,
                    assistantText = "",
                )
            }
            startIdleTurnTimerIfNeeded()
        }
    }

    /**
     * Every new playback gets a fresh number. Callbacks holding an older number fail
     * isCurrentAssistantPlaybackGeneration and should stop.
     */
    private fun beginAssistantPlaybackGeneration(): Int {
        return synchronized(assistantPlaybackGenerationLock) {
            assistantPlaybackGeneration += 1
            assistantPlaybackGeneration
        }
    }

    /**
     * This bumps the counter in the same way as beginAssistantPlaybackGeneration, so every
     * in-flight playback becomes stale without starting a new one.
     */
    private fun invalidateAssistantPlaybackGeneration(): Int {
        return synchronized(assistantPlaybackGenerationLock) {
            assistantPlaybackGeneration += 1
            assistantPlaybackGeneration
        }
    }

    private fun isCurrentAssistantPlaybackGeneration(playbackGeneration: Int): Boolean {
        return assistantPlaybackGeneration == playbackGeneration
    }

    private fun clearAssistantPlaybackEchoFrames() {
        synchronized(assistantPlaybackEchoLock) {
            assistantPlaybackEchoFrames.clear()
        }
    }

    private fun rememberAssistantPlaybackEchoChunk(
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
        val nowElapsedMs = SystemClock.elapsedRealtime()
        val frames = mutableListOf<VoiceCallAssistantEchoFrame>()
        var offset = 0
        while (offset < byteCount) {
            val remaining = byteCount - offset
            // Only the second test matters, since half a frame is always less than a frame. With
            // 2560-byte frames, a 1000-byte tail is dropped and a 1500-byte tail becomes its own
            // short frame.
            if (remaining < chunkByteCount && remaining < chunkByteCount / 2) break
            val size = remaining.coerceAtMost(chunkByteCount)
            val signature = buildVoiceCallEchoSignatureFromPcm16(
                pcm = pcm,
                offset = offset,
                byteCount = size,
                channelCount = channelCount,
            )
            // Quiet or unusable frames are never stored, so silence in the playback cannot later
            // match mic input as echo.
            if (signature.isUsable && signature.rmsAmplitude >= 260.0) {
                frames += VoiceCallAssistantEchoFrame(
                    elapsedMs = nowElapsedMs,
                    signature = signature,
                )
            }
            offset += size
        }
        if (frames.isEmpty()) return
        synchronized(assistantPlaybackEchoLock) {
            assistantPlaybackEchoFrames.addAll(frames)
            trimAssistantPlaybackEchoFramesLocked(nowElapsedMs)
        }
    }

    private fun trimAssistantPlaybackEchoFramesLocked(nowElapsedMs: Long) {
        // The buffer keeps frames at most 1400 ms old and at most 32 entries, oldest first.
        // Callers must hold assistantPlaybackEchoLock.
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
     * Returns true only while the assistant is playing and the mic signature closely matches a
     * recent playback frame. Any false return lets the mic signal count as user speech.
     */
    fun isLikelyAssistantPlaybackEcho(
        signature: VoiceCallEchoSignature,
        nowElapsedMs: Long = SystemClock.elapsedRealtime(),
    ): Boolean {
        // Mic input that is too quiet to be echo is rejected before any comparison.
        if (!signature.isUsable || signature.rmsAmplitude < 220.0 || signature.maxAmplitude < 700) {
            return false
        }
        if (!_uiState.value.isAssistantPlaying) return false
        val playbackFrames = synchronized(assistantPlaybackEchoLock) {
            trimAssistantPlaybackEchoFramesLocked(nowElapsedMs)
            assistantPlaybackEchoFrames.toList()
        }
        if (playbackFrames.isEmpty()) return false

        // Frames stamped later than nowElapsedMs are excluded by the 0..1400 range, as well as
        // frames that are too old.
        val match = playbackFrames
            .filter { nowElapsedMs - it.elapsedMs in 0L..1_400L }
            .maxByOrNull { voiceCallEchoSimilarity(signature, it.signature) }
            ?: return false
        // Similarity is computed again for the chosen frame, because maxByOrNull does not return
        // the score.
        val similarity = voiceCallEchoSimilarity(signature, match.signature)
        if (similarity < 0.72) return false

        // A clearly louder mic signal than the playback reference is treated as a real barge-in.
        val referenceRms = match.signature.rmsAmplitude
        val rmsRatio = signature.rmsAmplitude / referenceRms.coerceAtLeast(1.0)
        // For example, a reference RMS of 1000 needs a mic RMS of at least 1320, and a peak at
        // least 18% above the reference peak, to count as the user talking over playback.
        if (rmsRatio >= 1.32 &&
            signature.maxAmplitude >= (match.signature.maxAmplitude * 1.18).toInt()
        ) {
            return false
        }
        val zeroCrossingClose = abs(signature.zeroCrossingRate - match.signature.zeroCrossingRate) <= 0.07
        val activeRatioClose = abs(signature.activeSampleRatio - match.signature.activeSampleRatio) <= 0.24
        // A milder gain of more than 8% in RMS together with more than 12% in peak also cancels
        // the match, even when the spectral shape agrees.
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

    private companion object {
        const val ASSISTANT_PLAYBACK_PREARM_TIMEOUT_MS = 7_000L

        private const val TAG = "VoiceCallLoop"
    }
}
