/*
 * Loads the native moodly_rnnoise library on first use and hands it samples plus the weights
 * asset; success means a 0 result.
 */
package com.meldabex.moodly.ui.voice

import android.content.Context

internal object VoiceCloneRnNoise {
    private const val ModelAssetPath = "rnnoise/rnnoise_weights.bin"

    @Volatile
    private var model: ByteArray? = null

    init {
        System.loadLibrary("moodly_rnnoise")
    }

    fun process(context: Context, samples: FloatArray): Boolean {
        if (samples.isEmpty()) return false
        // Double-checked read: the asset is loaded once under the lock and cached in the volatile
        // field.
        val weights = model ?: synchronized(this) {
            model ?: context.assets.open(ModelAssetPath).use { it.readBytes() }.also { model = it }
        }
        return process(samples, weights) == 0
    }

    private external fun process(samples: FloatArray, model: ByteArray): Int
}
