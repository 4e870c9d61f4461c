/*
 * Outcome of loading the voice config; a loaded voice id may be null.
 */
package com.meldabex.moodly.ui.chat

internal sealed interface ChatVoiceConfigResult {
    data class Loaded(val voiceId: String?) : ChatVoiceConfigResult
    data object Failed : ChatVoiceConfigResult
}
