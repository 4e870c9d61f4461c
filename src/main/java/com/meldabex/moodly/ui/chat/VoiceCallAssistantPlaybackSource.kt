/*
 * Two-value enum that tells Regular playback apart from IdleFollowup playback.
 */
package com.meldabex.moodly.ui.chat

internal enum class VoiceCallAssistantPlaybackSource {
    Regular,
    IdleFollowup
}
