/*
 * One titled text block shown on a role detail screen, identified by id.
 */
package com.meldabex.moodly.ui.screens

internal data class RoleDetailDisplaySection(
    val id: String,
    val title: String,
    val content: String,
)
