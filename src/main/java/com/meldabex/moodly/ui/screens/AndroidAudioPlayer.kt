/*
 * Holds at most one MediaPlayer. play first stops and releases any earlier one, then sets speech
 * attributes and the URL, and prepares asynchronously, starting playback from the prepared
 * callback. onFinished runs on completion, on a playback error, or when setup throws.
 */
package com.meldabex.moodly.ui.screens

import android.media.AudioAttributes
import android.media.MediaPlayer

/**
 * Plays one voice preview from a URL with the platform player; a new play replaces the current one.
 */
class AndroidAudioPlayer {
    private var mediaPlayer: MediaPlayer? = null

    /**
     * Starts [url] once it is prepared; [onFinished] runs when it ends or fails.
     */
    fun play(url: String, onFinished: () -> Unit) {
        stop()
        val player = MediaPlayer()
        mediaPlayer = player
        runCatching {
            player.setAudioAttributes(
                AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build(),
            )
            player.setDataSource(url)
            player.setOnPreparedListener { it.start() }
            player.setOnCompletionListener { onFinished() }
            player.setOnErrorListener { _, _, _ ->
                onFinished()
                // Returning true marks the error handled, so the completion listener does not call
                // onFinished a second time.
                true
            }
            player.prepareAsync()
        }.onFailure {
            stop()
            onFinished()
        }
    }

    fun stop() {
        mediaPlayer?.let { player ->
            runCatching { player.stop() }
            player.release()
        }
        mediaPlayer = null
    }
}
