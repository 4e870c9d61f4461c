/*
 * Wraps a running MediaRecorder and its output file so the recording is finished at most once:
 * stop and releaseAndDelete share the released flag, so only the first call acts, and either keeps
 * the file as a recording or deletes it.
 */
package com.meldabex.moodly.ui.screens

import android.media.MediaRecorder
import java.io.File

internal class AndroidVoiceRecorderSession(
    private val recorder: MediaRecorder,
    private val file: File,
    private val startTimeMillis: Long
) {
    private var released = false

    fun stop(cancelled: Boolean): AndroidVoiceRecording? {
        if (released) return null
        released = true

        val durationSeconds = (System.currentTimeMillis() - startTimeMillis).coerceAtLeast(0L) / 1_000.0
        // For example, stopping after 500 ms gives 0.5 seconds, below 0.6, so the file is deleted
        // and null is returned.
        val shouldDelete = cancelled || durationSeconds < 0.6
        // A failed stop always discards the recording.
        val stopped = runCatching { recorder.stop() }.isFailure || shouldDelete
        runCatching { recorder.release() }
        return if (stopped) {
            file.delete()
            null
        } else {
            AndroidVoiceRecording(file = file, durationSeconds = durationSeconds)
        }
    }

    fun releaseAndDelete() {
        if (released) return
        released = true
        runCatching { recorder.stop() }
        runCatching { recorder.release() }
        file.delete()
    }
}
