/*
 * Click action for a notification: opens the moment's detail when it has a non-blank id, otherwise
 * asks the view model to report the moment as deleted.
 */
package com.meldabex.moodly.ui.moments

import com.meldabex.moodly.data.model.MomentNotification

internal class OpenMomentAction(
    private val notification: MomentNotification,
    private val viewModel: MomentsNotificationsViewModel,
    private val onOpenMomentDetail: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        val momentId = notification.moment?.momentId
        if (!momentId.isNullOrBlank()) {
            onOpenMomentDetail(momentId)
        } else {
            viewModel.notifyMomentDeleted()
        }
    }
}
