/*
 * Runs a billed voice call with the character, driven by launched effects keyed on fields of the
 * view model's uiState. Nonces in that state act as triggers: a new assistantPlaybackNonce plays a
 * reply, assistantPlaybackStopNonce stops it, and userCaptureNonce starts one microphone turn. The
 * single MediaPlayer is referenced both by this composable's player state and by
 * viewModel.activeMediaPlayer, and every release path clears both. endCall reports a summary once,
 * after which the body shows only the result and both payment dialogs stay hidden.
 */
package com.meldabex.moodly.ui.screens

import android.Manifest
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.os.SystemClock
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.meldabex.moodly.ui.chat.VoiceCallEndedSummary
import com.meldabex.moodly.ui.chat.VoiceCallMockViewModel
import com.meldabex.moodly.ui.chat.VoiceCallSpeakingPhase
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/** Frames louder than this RMS count as speech when the WebRTC VAD is unavailable. */
private const val VOICE_CALL_ENERGY_SPEECH_RMS = 900.0
/** Speech must last this long before it counts as a turn (or, over playback, a barge-in). */
private const val VOICE_CALL_SPEECH_CONFIRM_MS = 300L
/** Silence after confirmed speech that ends the user's turn. */
private const val VOICE_CALL_END_OF_TURN_SILENCE_MS = 900L
/** Silence that drops an unconfirmed speech candidate. */
private const val VOICE_CALL_CANDIDATE_RESET_MS = 400L
/** Longest user turn; the recorder also trims to ten seconds. */
private const val VOICE_CALL_MAX_TURN_MS = 10_000L

/**
 * A timed, billed voice call with the character: the session starts on entry, the microphone
 * listens turn by turn through [VoiceCallRecorderSession] and its VAD gate (speaking over the
 * character's reply interrupts it), the remaining time counts down, and hanging up reports the
 * call's summary back to the chat.
 */
@Composable
internal fun VoiceCallMockScreen(
    chatId: String,
    roleName: String,
    roleAvatarUrl: String,
    candyBalance: Int,
    isVipActive: Boolean,
    onBack: () -> Unit,
    onVoiceCallEnded: (VoiceCallEndedSummary) -> Unit,
    onVoiceRateCard: () -> Unit,
    viewModel: VoiceCallMockViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val uiState by viewModel.uiState.collectAsState()
    // The capture loop keeps running across recompositions, so it reads latestState on each frame
    // to see the newest flags, not the snapshot taken when the effect started.
    val latestState by rememberUpdatedState(uiState)
    // The initial value comes from the current permission. The launcher updates it, and since
    // micGranted is a key of the capture effect, a grant restarts capture.
    var micGranted by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
        )
    }
    // This is set once by endCall's callback. A non-null value switches the body to the summary
    // view and suppresses both payment dialogs.
    var endedSummary by remember { mutableStateOf<VoiceCallEndedSummary?>(null) }
    val player = remember { mutableStateOf<MediaPlayer?>(null) }
    val requestMic = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        micGranted = granted
    }

    // Both references are cleared before stop and release, so the completion and error listeners'
    // identity checks no longer match this player. Failures from stop or release are ignored.
    fun releasePlayer() {
        val current = player.value ?: return
        player.value = null
        if (viewModel.activeMediaPlayer === current) viewModel.activeMediaPlayer = null
        runCatching { current.stop() }
        runCatching { current.release() }
    }

    fun endCall(reason: String) {
        releasePlayer()
        // Only the first summary is stored and passed to onVoiceCallEnded. A second endCall, such
        // as an idle goodbye after a hang-up, cannot report twice.
        viewModel.endSession(reason) { summary ->
            if (endedSummary == null) {
                endedSummary = summary
                onVoiceCallEnded(summary)
            }
        }
    }

    LaunchedEffect(chatId) {
        if (!micGranted) requestMic.launch(Manifest.permission.RECORD_AUDIO)
        // A session is created only if the view model does not already hold one, as happens when
        // it outlives a configuration change.
        if (viewModel.uiState.value.session == null) viewModel.createSession(chatId, candyBalance)
    }
    DisposableEffect(Unit) {
        // Playback is stopped whenever the screen leaves composition.
        onDispose { releasePlayer() }
    }

    // One tick a second while the call runs; the view model bills the budget and raises the
    // insufficient-time prompt.
    LaunchedEffect(uiState.hasStartedCall, uiState.endRequested, uiState.session?.sessionId) {
        // The effect restarts when the call starts, ends or changes session. It does nothing until
        // a call is running and is cancelled once endRequested becomes a key change.
        if (!uiState.hasStartedCall || uiState.endRequested || uiState.session == null) return@LaunchedEffect
        while (isActive) {
            // The delay comes first, so the first onCallSecondElapsed arrives one second after the
            // call starts, not immediately.
            delay(1_000L)
            viewModel.onCallSecondElapsed()
        }
    }

    // The character's reply: each new nonce plays the reply's audio for the current generation.
    LaunchedEffect(uiState.assistantPlaybackNonce) {
        val url = uiState.assistantMediaUrl
        // Nonce 0 is the initial value and means no reply has been queued yet.
        if (uiState.assistantPlaybackNonce == 0 || url.isNullOrBlank()) return@LaunchedEffect
        // The generation is captured before the suspending download. If a newer reply or a
        // barge-in moves it on meanwhile, this stale reply is dropped unplayed.
        val generation = viewModel.assistantPlaybackGeneration
        releasePlayer()
        val file = viewModel.cacheMediaForPlayback(url)
        if (file == null || !viewModel.isCurrentAssistantPlaybackGeneration(generation)) {
            // Only a failed download is reported as a playback failure; a stale generation simply
            // returns.
            if (file == null) viewModel.onAssistantPlaybackFailed(generation)
            return@LaunchedEffect
        }
        val mediaPlayer = MediaPlayer()
        runCatching {
            mediaPlayer.setDataSource(file.absolutePath)
            // The listeners clear each reference only if it still points at this player, because a
            // newer player may have replaced it. They then release it and report using this
            // reply's generation.
            mediaPlayer.setOnCompletionListener {
                if (player.value === it) player.value = null
                if (viewModel.activeMediaPlayer === it) viewModel.activeMediaPlayer = null
                it.release()
                viewModel.onAssistantPlaybackFinished(generation)
            }
            mediaPlayer.setOnErrorListener { mp, _, _ ->
                if (player.value === mp) player.value = null
                if (viewModel.activeMediaPlayer === mp) viewModel.activeMediaPlayer = null
                mp.release()
                viewModel.onAssistantPlaybackFailed(generation)
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                true
            }
            // prepare runs synchronously on the cached local file. The player is published to both
            // references only once it is ready to start.
            mediaPlayer.prepare()
            player.value = mediaPlayer
            viewModel.activeMediaPlayer = mediaPlayer
            mediaPlayer.start()
            viewModel.onAssistantPlaybackStarted(generation)
        }.onFailure {
            // A failure anywhere in setup releases the half-built player and reports failure for
            // this generation.
            runCatching { mediaPlayer.release() }
            player.value = null
            viewModel.onAssistantPlaybackFailed(generation)
        }
    }
    LaunchedEffect(uiState.assistantPlaybackStopNonce) {
        // Nonce 0 means no stop has been requested yet.
        if (uiState.assistantPlaybackStopNonce > 0) releasePlayer()
    }

    // The user's turn: each capture nonce opens the microphone, waits for speech the VAD gate
    // confirms, and submits the turn after a pause. Speech over the character's reply is a
    // barge-in, checked against the user's voiceprint before the turn is sent.
    LaunchedEffect(uiState.userCaptureNonce, micGranted, uiState.isMuted, uiState.endRequested, uiState.session?.sessionId) {
        val state = uiState
        // Nonce 0 means no capture has been requested. Because muting, ending and the session id
        // are keys, changing any of them cancels a running capture and releases it in the finally
        // block.
        if (!micGranted || state.isMuted || state.endRequested || state.session == null || state.userCaptureNonce == 0) {
            return@LaunchedEffect
        }
        // Without a recorder (no permission or no microphone), the effect ends quietly until a key
        // changes.
        val session = startVoiceCallRecorderSession(context) ?: return@LaunchedEffect
        try {
            viewModel.onUserRecordingStarted(allowDuringAssistantPlayback = latestState.isAssistantPlaying)
            // speechStartedAt of 0 means no speech candidate is open. The counts and sums cover
            // only frames judged to be speech and feed the averages sent with the turn.
            var speechStartedAt = 0L
            var lastSpeechAt = 0L
            var confirmed = false
            var wasBargeIn = false
            var speechFrames = 0
            var vadSpeechFrames = 0
            var rmsSum = 0.0
            var activeRatioSum = 0.0
            var maxAmplitude = 0
            var lastDiscardAt = System.currentTimeMillis()
            while (isActive) {
                val frame = session.pollFrame()
                val now = System.currentTimeMillis()
                // An empty poll means no new samples yet, so the loop waits 20 ms and polls again.
                if (frame.sampleCount == 0) {
                    delay(20L)
                    continue
                }
                val current = latestState
                // While the penalty window set in the view model is open, no frame counts as
                // speech.
                val penalised = SystemClock.elapsedRealtime() < current.noiseBargeInPenaltyUntilElapsedMs
                // While the reply plays, a frame whose signature matches the playback is treated
                // as echo rather than as the user.
                val echo = current.isAssistantPlaying &&
                    frame.echoSignature?.let { viewModel.isLikelyAssistantPlaybackEcho(it) } == true
                // The WebRTC VAD decides when it is available. Otherwise an RMS of at least 900
                // counts: RMS 1,200 is speech and 600 is not.
                val speech = !penalised && !echo && !current.isUserCapturePaused &&
                    (if (frame.webRtcVadAvailable) frame.webRtcSpeech else frame.rmsAmplitude >= VOICE_CALL_ENERGY_SPEECH_RMS)
                if (speech) {
                    if (speechStartedAt == 0L) {
                        speechStartedAt = now
                        viewModel.onUserSpeechCandidateStarted()
                    }
                    lastSpeechAt = now
                    speechFrames++
                    if (frame.webRtcSpeech) vadSpeechFrames++
                    rmsSum += frame.rmsAmplitude
                    activeRatioSum += frame.activeSampleRatio
                    maxAmplitude = maxOf(maxAmplitude, frame.maxAmplitude)
                    // Confirmation comes 300 ms after the first speech frame: a candidate begun at
                    // t=1,000 is confirmed by a speech frame at t≥1,300. The session is then
                    // rewound to the candidate's start time.
                    if (!confirmed && now - speechStartedAt >= VOICE_CALL_SPEECH_CONFIRM_MS) {
                        confirmed = true
                        session.rewindToRecentSpeechStart(speechStartedAt)
                        // Confirmed speech while the reply plays or is being prepared counts as a
                        // barge-in. Playback stops at once, and the turn will need a voiceprint
                        // check before it is sent.
                        if (current.isAssistantPlaying || current.isAssistantPreparing) {
                            wasBargeIn = true
                            releasePlayer()
                            viewModel.onUserBargeInDetected()
                        } else {
                            viewModel.onUserSpeechDetected()
                        }
                    }
                } else if (speechStartedAt != 0L) {
                    // An unconfirmed candidate that stays silent for 400 ms is dropped as noise:
                    // its audio is discarded and the counters reset, so the next candidate starts
                    // clean. If the reply is playing, it is also logged as a false barge-in.
                    if (!confirmed && now - lastSpeechAt >= VOICE_CALL_CANDIDATE_RESET_MS) {
                        if (current.isAssistantPlaying) {
                            viewModel.onFalseBargeInNoiseCandidate("short_noise", speechFrames, vadSpeechFrames)
                        }
                        viewModel.onUserSpeechCandidateReset("short_noise")
                        session.discardCapturedAudio()
                        speechStartedAt = 0L
                        speechFrames = 0
                        vadSpeechFrames = 0
                        rmsSum = 0.0
                        activeRatioSum = 0.0
                        maxAmplitude = 0
                    }
                }
                // Silence before any speech is dropped every few seconds, so a quiet line does not
                // grow the turn's file.
                if (speechStartedAt == 0L && now - lastDiscardAt >= 5_000L) {
                    session.discardCapturedAudio()
                    lastDiscardAt = now
                }
                // A confirmed turn ends after 900 ms of silence or 10,000 ms from its start. For
                // example, speech from t=0 to t=2,000 ends at the first frame at t≥2,900.
                val turnOver = confirmed &&
                    (now - lastSpeechAt >= VOICE_CALL_END_OF_TURN_SILENCE_MS || now - speechStartedAt >= VOICE_CALL_MAX_TURN_MS)
                if (turnOver) break
                delay(20L)
            }
            // This is the span from the first to the last speech frame, never negative; in the
            // example above it is 2,000 ms.
            val speechMs = (lastSpeechAt - speechStartedAt).toInt().coerceAtLeast(0)
            val recording = session.stop(cancelled = false)
            // When stop returns no recording, the turn is reported as skipped instead of
            // submitted.
            if (recording == null) {
                viewModel.onUserRecordingSkipped()
                return@LaunchedEffect
            }
            // A barge-in whose recording fails the voiceprint check is deleted and counted as
            // false barge-in noise rather than sent.
            if (wasBargeIn && !viewModel.verifyBargeInVoiceprint(recording.file, recording.durationSeconds, recording.mimeType)) {
                recording.file.delete()
                viewModel.onFalseBargeInNoiseCandidate("voiceprint_blocked", speechFrames, vadSpeechFrames)
                viewModel.onUserRecordingSkipped()
                return@LaunchedEffect
            }
            // bargeInStrongShort is set only for barge-ins, and is true when speech lasted under
            // 800 ms. The averages are null when no frame counted as speech, and the peak is the
            // larger of the loop's and the recording's.
            viewModel.submitUserRecording(
                file = recording.file,
                durationSeconds = recording.durationSeconds,
                mimeType = recording.mimeType,
                wasBargeIn = wasBargeIn,
                bargeInStrongShort = if (wasBargeIn) speechMs < 800 else null,
                localSpeechMs = speechMs,
                localSpeechFrames = speechFrames,
                localVadSpeechFrames = vadSpeechFrames,
                localMaxAmplitude = maxOf(maxAmplitude, recording.maxAmplitude),
                localRmsAmplitude = if (speechFrames > 0) rmsSum / speechFrames else null,
                localActiveRatio = if (speechFrames > 0) activeRatioSum / speechFrames else null,
            )
        } finally {
            // This runs on every exit, including cancellation by a key change, so the recorder
            // session is always released.
            session.releaseAndDelete()
        }
    }

    // A goodbye after long silence hangs up by itself.
    LaunchedEffect(uiState.idleGoodbyeHangupEventId) {
        if (uiState.idleGoodbyeHangupEventId.isBlank()) return@LaunchedEffect
        // A blank id means no pending event. The event is consumed before hanging up so the view
        // model holds no leftover id.
        viewModel.consumeIdleGoodbyeHangupEvent()
        endCall("idle_goodbye")
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        if (roleAvatarUrl.isNotBlank()) {
            AsyncImage(model = roleAvatarUrl, contentDescription = roleName, modifier = Modifier.size(96.dp).clip(CircleShape))
        }
        // A blank role name falls back to a fixed label.
        Text(roleName.ifBlank { "TA" }, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
        val summary = endedSummary
        when {
            summary != null -> {
                Text("通话已结束")
                Text("通话时长 ${formatCallSeconds(summary.durationSeconds)}，计费 ${formatCallSeconds(summary.chargedSeconds)}")
                Text("剩余通话时长 ${formatCallSeconds(summary.balanceSeconds)}")
                if (summary.candyCharged > 0) Text("消耗糖果 ${summary.candyCharged}")
                Button(onClick = onBack) { Text("返回聊天") }
                // Returning from the Column skips the mute and hang-up row and the purchase
                // button, so an ended call shows only its summary and the back button.
                return@Column
            }
            uiState.isLoading -> Text("正在接通…")
            uiState.errorMessage != null -> {
                Text(uiState.errorMessage.orEmpty())
                // The error view and the idle view retry with the same chatId and starting
                // balance.
                Button(onClick = { viewModel.createSession(chatId, candyBalance) }) { Text("开始通话") }
            }
            uiState.session == null -> Button(onClick = { viewModel.createSession(chatId, candyBalance) }) { Text("开始通话") }
            uiState.endRequested -> Text("正在挂断…")
            else -> {
                Text("通话中 ${formatCallSeconds(uiState.elapsedSeconds)}")
                Text("剩余 ${formatCallSeconds(uiState.remainingSeconds)}" + if (uiState.isCandyPaymentActive) "（糖果计费）" else "")
                Text(
                    when {
                        // The order sets precedence: preparing beats both speaking phases, which
                        // beat submitting and then muted.
                        uiState.isAssistantPreparing -> "TA正在想…"
                        uiState.speakingPhase == VoiceCallSpeakingPhase.Character -> "TA正在说话"
                        uiState.speakingPhase == VoiceCallSpeakingPhase.User -> "你正在说话"
                        uiState.isUserTurnSubmitting -> "TA在听…"
                        uiState.isMuted -> "已静音"
                        else -> "请说话"
                    }
                )
                if (uiState.assistantText.isNotBlank()) Text(uiState.assistantText, fontSize = 14.sp)
                if (uiState.sceneHint.isNotBlank()) Text(uiState.sceneHint, fontSize = 12.sp)
                if (!micGranted) {
                    OutlinedButton(onClick = { requestMic.launch(Manifest.permission.RECORD_AUDIO) }) { Text("允许使用麦克风") }
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Mute is disabled when there is no session or while the call is hanging up.
            OutlinedButton(onClick = { viewModel.toggleMuted() }, enabled = uiState.session != null && !uiState.endRequested) {
                Text(if (uiState.isMuted) "取消静音" else "静音")
            }
            // Without a session, hang-up just leaves the screen. Otherwise it ends the call with
            // reason user_hangup, and the summary view follows.
            Button(onClick = {
                if (uiState.session == null) onBack() else endCall("user_hangup")
            }) { Text("挂断") }
        }
        // The purchase link is hidden for VIP users.
        if (!isVipActive) {
            TextButton(onClick = onVoiceRateCard) { Text("购买通话时长") }
        }
    }

    // Both dialogs are hidden once a summary exists, so a late prompt cannot appear over an ended
    // call.
    if (uiState.showInsufficientTimeDialog && endedSummary == null) {
        AlertDialog(
            onDismissRequest = { viewModel.dismissInsufficientTimeDialog() },
            title = { Text("通话时长不足") },
            text = { Text("可用糖果继续通话（100糖果/分钟），当前糖果 ${uiState.candyBalance}") },
            confirmButton = {
                Column {
                    TextButton(onClick = { viewModel.showCandyPaymentDialog() }) { Text("用糖果续时") }
                    // Buying time closes this prompt before opening the rate card. Ending the call
                    // from the prompt uses reason insufficient_balance.
                    TextButton(onClick = {
                        viewModel.dismissInsufficientTimeDialog()
                        onVoiceRateCard()
                    }) { Text("购买通话时长") }
                }
            },
            dismissButton = {
                TextButton(onClick = {
                    viewModel.dismissInsufficientTimeDialog()
                    endCall("insufficient_balance")
                }) { Text("结束通话") }
            },
        )
    }
    if (uiState.showCandyPaymentDialog && endedSummary == null) {
        AlertDialog(
            onDismissRequest = { viewModel.dismissCandyPaymentDialog() },
            title = { Text("糖果续时") },
            text = { Text("支付 100 糖果继续通话 60 秒，当前糖果 ${uiState.candyBalance}") },
            confirmButton = { TextButton(onClick = { viewModel.confirmCandyPayment() }) { Text("确认支付") } },
            dismissButton = { TextButton(onClick = { viewModel.dismissCandyPaymentDialog() }) { Text("取消") } },
        )
    }
}

private fun formatCallSeconds(seconds: Int): String {
    // Negative seconds are shown as 00:00. Minutes are not capped, so 3,725 seconds formats as
    // 62:05.
    val safe = seconds.coerceAtLeast(0)
    return "%02d:%02d".format(safe / 60, safe % 60)
}
