/*
 * Lists the four voice-clone flow steps; ordinals follow declaration order.
 */
package com.meldabex.moodly.ui.voice

internal enum class VoiceCloneFlowStep {
    Source,
    Naming,
    Generating,
    Preview
}
