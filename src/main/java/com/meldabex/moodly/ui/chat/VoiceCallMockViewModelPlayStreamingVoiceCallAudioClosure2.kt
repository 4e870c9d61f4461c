/*
 * Plays one streamed assistant voice reply from an HTTP response body and returns whether the
 * stream finished. A watchdog job runs alongside playback and shares two atomic flags with this
 * code. The code picks one of three players by transport and MIME type. Each player gets callbacks
 * that check the playback generation, publish or drop the active player or track in the view
 * model, and mark when sound starts. A watchdog timeout after audible start counts as completion,
 * and the watchdog is cancelled before the body is closed.
 */
package com.meldabex.moodly.ui.chat

import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.viewModelScope
import com.meldabex.moodly.data.model.VoiceCallAudioStreamResponse
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * playbackGeneration identifies this attempt, so callbacks can tell when a newer playback has
 * replaced it; headersReadyAtMs is subtracted from SystemClock.elapsedRealtime() in the start
 * logs.
 */
internal class VoiceCallMockViewModelPlayStreamingVoiceCallAudioClosure2(
    private val response: VoiceCallAudioStreamResponse,
    private val viewModel: VoiceCallMockViewModel,
    private val maxPlaybackMillis: Long,
    private val playbackWatchdogTimedOut: AtomicBoolean,
    private val audiblePlaybackStarted: AtomicBoolean,
    private val playbackGeneration: Int,
    private val headersReadyAtMs: Long
) : suspend (CoroutineScope) -> Boolean {

    /**
     * use closes the body when this block returns or throws, after the finally below has already
     * cancelled the watchdog.
     */
    override suspend fun invoke(scope: CoroutineScope): Boolean = response.body.use { responseBody ->
        // Closes the response body if playback runs past its allowed length.
        val watchdogJob = viewModel.viewModelScope.launch(
            Dispatchers.IO,
            block = VoiceCallMockViewModelPlayStreamingVoiceCallAudioWatchdogJobClosure2x1x1(
                maxPlaybackMillis,
                viewModel,
                playbackGeneration,
                playbackWatchdogTimedOut,
                audiblePlaybackStarted,
                responseBody
            )
        )
        val source = responseBody.source()
        // Each single read from the source may block for at most 3600 ms, so a stalled network
        // stream throws instead of hanging the player.
        source.timeout().timeout(3600L, TimeUnit.MILLISECONDS)
        try {
            val rawContentType = response.mimeType
            // The raw MIME type goes only to the segmented-MP4 check; the normalized one, which
            // may be null, chooses between the WAV and compressed paths.
            val contentType = normalizedVoiceCallAudioMimeType(response.mimeType)
            val streamCompleted = when {
                // Segmented MP4 wins whenever either the transport field or the raw content type
                // marks it, before any normalized MIME test runs.
                response.transport == "segmented_mp4_v1" ||
                    isSegmentedMp4Multipart(rawContentType) -> {
                    playSegmentedMp4VoiceCallAudio(
                        source.inputStream(),
                        rawContentType,
                        maxPlaybackMillis,
                        { viewModel.isCurrentAssistantPlaybackGeneration(playbackGeneration) },
                        { player ->
                            if (viewModel.isCurrentAssistantPlaybackGeneration(playbackGeneration)) {
                                viewModel.activeMediaPlayer = player
                            } else {
                                // A player created after this attempt went stale is stopped and
                                // released at once instead of being published; runCatching
                                // swallows failures from either call.
                                runCatching { player.stop() }
                                runCatching { player.release() }
                            }
                        },
                        {
                            // The flag is set even for a stale generation, so the timeout rule
                            // after the switch can still count this playback as started; only a
                            // current generation notifies the view model.
                            audiblePlaybackStarted.set(true)
                            if (viewModel.isCurrentAssistantPlaybackGeneration(playbackGeneration)) {
                                viewModel.onAssistantPlaybackStarted(playbackGeneration)
                            }
                        },
                        { player ->
                            if (viewModel.activeMediaPlayer === player) {
                                // Identity comparison clears the slot only if it still holds this
                                // player, so a newer playback that already registered its own
                                // player is left alone.
                                viewModel.activeMediaPlayer = null
                            }
                        }
                    )
                }

                contentType == null || isVoiceCallWavMimeType(contentType) -> {
                    playStreamingWavPcm(
                        source.inputStream(),
                        maxPlaybackMillis,
                        { viewModel.isCurrentAssistantPlaybackGeneration(playbackGeneration) },
                        { track ->
                            if (viewModel.isCurrentAssistantPlaybackGeneration(playbackGeneration)) {
                                viewModel.activeAudioTrack = track
                            } else {
                                // A stale track is paused, flushed and stopped rather than stored,
                                // each call guarded separately so one failing step does not skip
                                // the rest.
                                runCatching { track.pause() }
                                runCatching { track.flush() }
                                runCatching { track.stop() }
                            }
                        },
                        {
                            audiblePlaybackStarted.set(true)
                            if (!viewModel.isCurrentAssistantPlaybackGeneration(playbackGeneration)) {
                                Log.d(
                                    "VoiceCallPlayback",
                                    "stream playback start ignored stale generation=$playbackGeneration current=${viewModel.assistantPlaybackGeneration}"
                                )
                            } else {
                                Log.d(
                                    "VoiceCallPlayback",
                                    "stream playback started afterHeadersMs=${SystemClock.elapsedRealtime() - headersReadyAtMs} maxMs=$maxPlaybackMillis"
                                )
                                viewModel.onAssistantPlaybackStarted(playbackGeneration)
                            }
                        },
                        { buffer, byteCount, format ->
                            viewModel.rememberAssistantPlaybackEchoChunk(
                                buffer,
                                byteCount,
                                format.sampleRate,
                                format.channels
                            )
                        },
                        { track ->
                            if (viewModel.activeAudioTrack === track) {
                                viewModel.activeAudioTrack = null
                            }
                        }
                    )
                }

                else -> {
                    // Any other non-null normalized type goes to the buffered compressed-audio
                    // player, together with that type.
                    playBufferedCompressedVoiceCallAudio(
                        source.inputStream(),
                        contentType,
                        maxPlaybackMillis,
                        { viewModel.isCurrentAssistantPlaybackGeneration(playbackGeneration) },
                        { player ->
                            if (viewModel.isCurrentAssistantPlaybackGeneration(playbackGeneration)) {
                                viewModel.activeMediaPlayer = player
                            } else {
                                runCatching { player.stop() }
                                runCatching { player.release() }
                            }
                        },
                        {
                            audiblePlaybackStarted.set(true)
                            if (!viewModel.isCurrentAssistantPlaybackGeneration(playbackGeneration)) {
                                Log.d(
                                    "VoiceCallPlayback",
                                    "compressed playback start ignored stale generation=$playbackGeneration current=${viewModel.assistantPlaybackGeneration}"
                                )
                            } else {
                                Log.d(
                                    "VoiceCallPlayback",
                                    "compressed playback started afterHeadersMs=${SystemClock.elapsedRealtime() - headersReadyAtMs} mime=$contentType maxMs=$maxPlaybackMillis"
                                )
                                viewModel.onAssistantPlaybackStarted(playbackGeneration)
                            }
                        },
                        { player ->
                            if (viewModel.activeMediaPlayer === player) {
                                viewModel.activeMediaPlayer = null
                            }
                        }
                    )
                }
            }
            // When the watchdog fired after sound began, a false result counts as a normal finish:
            // timedOut=true, audible=true, streamCompleted=false returns true. If it fired before
            // any audio, false is returned unchanged.
            if (!streamCompleted && playbackWatchdogTimedOut.get() && audiblePlaybackStarted.get()) {
                Log.w(
                    "VoiceCallPlayback",
                    "stream playback watchdog treated as finished generation=$playbackGeneration"
                )
                true
            } else {
                streamCompleted
            }
        } finally {
            // Cancelling in finally keeps the watchdog from acting after this attempt ends,
            // whether it returned or threw.
            watchdogJob.cancel()
        }
    }
}
