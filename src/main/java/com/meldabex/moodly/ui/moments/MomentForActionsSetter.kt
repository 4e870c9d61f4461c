/*
 * Marks a moment as picked for actions by writing it into a nullable Compose state the caller
 * owns.
 */
package com.meldabex.moodly.ui.moments

import androidx.compose.runtime.MutableState

import com.meldabex.moodly.data.model.Moment

internal class MomentForActionsSetter(
    private val moment: Moment,
    private val momentForActionsDelegate: MutableState<Moment?>,
) : () -> Unit {
    override fun invoke() {
        momentForActionsDelegate.value = moment
    }
}
