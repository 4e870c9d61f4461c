/*
 * Lists the three native actions that an activity item may reference through nativeAction.
 */
package com.meldabex.moodly.ui.taskcenter

enum class TaskCenterNativeAction {
    APP_REVIEW,
    FOLLOW_OFFICIAL,
    INVITE_USER
}
