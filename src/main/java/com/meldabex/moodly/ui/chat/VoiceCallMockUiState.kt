/*
 * Holds the screen state for a voice call and derives the remaining call time and which side, if
 * any, is shown as speaking. Every field is a val, so any change needs a new instance, and both
 * computed properties are worked out from that instance's fields on each read.
 */
package com.meldabex.moodly.ui.chat

import com.meldabex.moodly.data.model.VoiceCallMockSessionResponse

data class VoiceCallMockUiState(
    val isLoading: Boolean = false,
    val session: VoiceCallMockSessionResponse? = null,
    val errorMessage: String? = null,
    val elapsedSeconds: Int = 0,
    val durationBudgetSeconds: Int = 18,
    val candyBalance: Int = 320,
    val hasStartedCall: Boolean = false,
    val isMuted: Boolean = false,
    val isAssistantPreparing: Boolean = false,
    val isAssistantPlaying: Boolean = false,
    val isAssistantPlaybackPrearmed: Boolean = false,
    val isUserRecording: Boolean = false,
    val isUserSpeechDetected: Boolean = false,
    val isUserCapturePaused: Boolean = false,
    val isUserTurnSubmitting: Boolean = false,
    val assistantText: String = "",
    val assistantMediaUrl: String? = null,
    val assistantPlaybackNonce: Int = 0,
    val assistantPlaybackStopNonce: Int = 0,
    val userCaptureNonce: Int = 0,
    val noiseBargeInPenaltyUntilElapsedMs: Long = 0L,
    val sceneHint: String = "",
    val idleGoodbyeHangupEventId: String = "",
    val endRequested: Boolean = false,
    val showInsufficientTimeDialog: Boolean = false,
    val showCandyPaymentDialog: Boolean = false,
    val isCandyPaymentActive: Boolean = false,
    val selectedDurationPackageMinutes: Int = 30
) {
    /**
     * Clamped at zero, so time past the budget never shows as negative; with the default budget of
     * 18 and 25 elapsed seconds this gives 0, not -7.
     */
    val remainingSeconds: Int
        get() = (durationBudgetSeconds - elapsedSeconds).coerceAtLeast(0)

    /**
     * Branch order sets priority: loading, an error, no session, mute or either dialog forces Idle
     * first, and assistant playback wins over detected user speech when both are true.
     */
    val speakingPhase: VoiceCallSpeakingPhase
        get() = when {
            isLoading || errorMessage != null || session == null -> VoiceCallSpeakingPhase.Idle
            isMuted -> VoiceCallSpeakingPhase.Idle
            showInsufficientTimeDialog || showCandyPaymentDialog -> VoiceCallSpeakingPhase.Idle
            isAssistantPlaying -> VoiceCallSpeakingPhase.Character
            isUserSpeechDetected -> VoiceCallSpeakingPhase.User
            else -> VoiceCallSpeakingPhase.Idle
        }
}
