/*
 * One default avatar choice for custom roles: an id and its url.
 */
package com.meldabex.moodly.data.model

data class CustomRoleDefaultAvatar(
    val id: String,
    val url: String,
)
