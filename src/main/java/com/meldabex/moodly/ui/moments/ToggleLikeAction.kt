/*
 * Like handler that passes its bound moment to the view model's toggleLike.
 */
package com.meldabex.moodly.ui.moments

import com.meldabex.moodly.data.model.Moment

internal class ToggleLikeAction(
    private val viewModel: MomentsFeedViewModel,
    private val moment: Moment,
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleLike(moment)
    }
}
