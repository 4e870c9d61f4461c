package com.meldabex.moodly.ui.customrole

/**
 * Create starts from a local draft; Edit starts from the server's editable draft of one role.
 */
enum class CustomRoleMode {
    Create,
    Edit,
}
