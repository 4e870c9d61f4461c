/*
 * Steps of role creation; fromName matches names case-sensitively and falls back to Profile for
 * anything else.
 */
package com.meldabex.moodly.ui.screens

internal enum class CreateRoleStep {
    Profile,
    VoicePicker;

    companion object {
        fun fromName(value: String): CreateRoleStep =
            entries.firstOrNull { it.name == value } ?: Profile
    }
}
