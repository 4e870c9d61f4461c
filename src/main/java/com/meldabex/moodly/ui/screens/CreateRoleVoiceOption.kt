/*
 * An id-keyed voice choice with display texts and an avatar URL that may be absent.
 */
package com.meldabex.moodly.ui.screens

internal data class CreateRoleVoiceOption(
    val id: String,
    val name: String,
    val subtitle: String,
    val avatarUrl: String? = null,
)
