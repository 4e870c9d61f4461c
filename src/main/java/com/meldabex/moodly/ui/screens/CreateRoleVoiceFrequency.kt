/*
 * Maps stored voice-frequency strings to four levels, each carrying its own display text.
 */
package com.meldabex.moodly.ui.screens

internal enum class CreateRoleVoiceFrequency(
    val value: String,
    val label: String,
    val subtitle: String
) {
    Never("never", "从不", "保存后 Ta 不主动发语音"),
    Sometimes("sometimes", "偶尔", ""),
    Often("often", "经常", ""),
    Always("always", "所有", "");

    companion object {
        val visibleValues = listOf(Never, Sometimes, Often, Always)

        /**
         * Input is trimmed and lowercased; off and none also mean Never, while null, sometimes and
         * any unknown text fall back to Sometimes.
         */
        fun fromValue(value: String?): CreateRoleVoiceFrequency =
            when (value?.trim()?.lowercase()) {
                "never", "off", "none" -> Never
                "often" -> Often
                "always" -> Always
                else -> Sometimes
            }
    }
}
