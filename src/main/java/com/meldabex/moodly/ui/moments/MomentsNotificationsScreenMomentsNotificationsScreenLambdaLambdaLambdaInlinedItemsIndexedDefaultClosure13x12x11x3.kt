/*
 * Renders one row of a lazy notification list: it takes the notification at the given index,
 * builds a click action that is kept across recompositions, and passes both to
 * MomentNotificationRow.
 */
package com.meldabex.moodly.ui.moments

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.meldabex.moodly.data.model.MomentNotification

class MomentsNotificationsScreenMomentsNotificationsScreenLambdaLambdaLambdaInlinedItemsIndexedDefaultClosure13x12x11x3(
    private val items: List<MomentNotification>,
    private val viewModel: MomentsNotificationsViewModel,
    private val onOpenMomentDetail: (String) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val notification = items[index]
        // Keyed on all three inputs, so the action is rebuilt only when the notification, view
        // model or callback changes.
        val onClick = remember(notification, viewModel, onOpenMomentDetail) {
            OpenMomentAction(notification, viewModel, onOpenMomentDetail)
        }
        MomentNotificationRow(
            notification = notification,
            onClick = onClick
        )
    }
}
