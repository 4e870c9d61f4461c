/*
 * Holds one custom-role draft as rebuilt by CustomRoleDraftStore.load, with blank gender and
 * voiceId already mapped to null.
 */
package com.meldabex.moodly.ui.customrole

data class CustomRoleDraftSnapshot(
    val gender: String?,
    val avatarUploadedUrl: String,
    val name: String,
    val age: Int?,
    val persona: String,
    val style: String,
    val phrases: String,
    val relationship: String,
    val replyMode: String,
    val voiceId: String?,
    val voiceFrequency: String,
    val updatedAtMillis: Long,
)
