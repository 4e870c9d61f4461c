package com.meldabex.moodly.ui.voice

/**
 * Feature switch for voice-clone source denoising.
 */
internal object VoiceCloneDenoiseSettings {
    /**
     * Compile-time constant, so code guarded by it may be dropped by the compiler.
     */
    const val isFeatureEnabled = false
}
