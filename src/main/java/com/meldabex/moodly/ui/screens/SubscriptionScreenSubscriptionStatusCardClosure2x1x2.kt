/*
 * Button content for the status card's auto-renew control: shows a "closing" label while
 * isCancelling is true, and the turn-off-auto-renew label otherwise.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class SubscriptionScreenSubscriptionStatusCardClosure2x1x2(
    private val isCancelling: Boolean
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(if (isCancelling) "关闭中..." else "关闭自动续费")
    }
}
