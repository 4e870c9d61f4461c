/*
 * Callback for the invite-code screen that clears the view model's error when invoked.
 */
package com.meldabex.moodly.ui.screens

import com.meldabex.moodly.ui.taskcenter.TaskCenterViewModel

internal class TaskCenterScreenTaskInviteCodeScreenClosure3x2x1x1(
    private val receiver: TaskCenterViewModel
) : () -> Unit {
    override fun invoke() {
        receiver.clearError()
    }
}
