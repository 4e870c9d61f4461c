package com.meldabex.moodly.ui.customrole

/**
 * The role's fields as the server last stored them, in the form the save request sends; an edit
 * sends only the fields that differ from it.
 */
data class CustomRoleEditSnapshot(
    val name: String,
    val gender: String,
    val avatarUrl: String,
    val age: Int?,
    val description: String,
    val speechStyle: String,
    val relationship: String,
    val replyMode: String,
)
