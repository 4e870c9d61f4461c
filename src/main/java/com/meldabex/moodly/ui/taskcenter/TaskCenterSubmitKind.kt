/*
 * Names the two task-center submission kinds, APP_REVIEW and FOLLOW_OFFICIAL.
 */
package com.meldabex.moodly.ui.taskcenter

enum class TaskCenterSubmitKind {
    APP_REVIEW,
    FOLLOW_OFFICIAL
}
