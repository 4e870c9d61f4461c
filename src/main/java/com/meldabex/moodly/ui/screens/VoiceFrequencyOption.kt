/*
 * Maps the voice frequency setting between API strings and the Chinese labels shown in the UI.
 */
package com.meldabex.moodly.ui.screens

internal enum class VoiceFrequencyOption(val apiValue: String, val title: String, val segmentTitle: String, val subtitle: String) {
    Never("never", "从不", "从不", ""),
    Sometimes("sometimes", "偶尔", "偶尔", ""),
    Often("often", "经常", "经常", ""),
    Always("always", "所有", "所有", "");

    companion object {
        /**
         * Ignores case and surrounding spaces; "off" and "none" also mean Never, while null or any
         * unknown value falls back to Sometimes.
         */
        fun fromApiValue(value: String?): VoiceFrequencyOption =
            when (value?.trim()?.lowercase()) {
                "never", "off", "none" -> Never
                "often" -> Often
                "always" -> Always
                else -> VoiceFrequencyOption.Sometimes
            }
    }
}
