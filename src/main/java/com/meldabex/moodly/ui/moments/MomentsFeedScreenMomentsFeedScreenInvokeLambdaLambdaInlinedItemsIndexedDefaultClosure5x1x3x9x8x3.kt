/*
 * Renders one row of a lazy moments list: it casts the item to Moment, draws a spaced divider
 * above every row but the first, and builds remembered tap handlers that feed the view model,
 * callbacks and three shared Compose states before passing them to MomentCard.
 */
package com.meldabex.moodly.ui.moments

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.meldabex.moodly.data.model.Moment
import com.meldabex.moodly.ui.moments.components.MomentCard
import com.meldabex.moodly.ui.moments.components.MomentDivider

/**
 * Shows one moment card, separated from the previous card by a divider.
 */
class MomentsFeedScreenMomentsFeedScreenInvokeLambdaLambdaInlinedItemsIndexedDefaultClosure5x1x3x9x8x3(
    private val items: List<Any?>,
    private val onOpenCharacterMoments: (String) -> Unit,
    private val viewModel: MomentsFeedViewModel,
    private val onOpenMomentDetail: (String) -> Unit,
    private val viewerImagesDelegate: MutableState<List<String>?>,
    private val viewerIndexDelegate: MutableState<Int>,
    private val momentForActionsDelegate: MutableState<Moment?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        itemsScope: LazyItemScope,
        index: Int,
    ) {
        // Every item in the list must be a Moment, or this cast throws ClassCastException.
        val moment = items[index] as Moment
        // Index 0 gets no divider, so three items get two dividers, above rows 1 and 2.
        if (index >
            0
        ) {
            Spacer(modifier = Modifier.height(16.dp))
            MomentDivider()
            Spacer(modifier = Modifier.height(16.dp))
        }
        // Keyed only on the callback, because this handler does not read the moment.
        val onActorClick =
            remember(onOpenCharacterMoments) {
                OpenCharacterMoments(onOpenCharacterMoments)
            }
        // Keyed on moment, so a new moment at this index gets a handler that opens its own images,
        // not the old ones.
        val onImageClick =
            remember(moment) {
                ImageViewerOpener(
                    moment = moment,
                    viewerImagesDelegate = viewerImagesDelegate,
                    viewerIndexDelegate = viewerIndexDelegate,
                )
            }
        // Rebuilt whenever the view model or the moment changes.
        val onLike =
            remember(viewModel, moment) {
                ToggleLikeAction(
                    viewModel = viewModel,
                    moment = moment,
                )
            }
        val onOpenDetail =
            remember(moment, onOpenMomentDetail) {
                OpenMomentDetailAction(
                    moment = moment,
                    onOpenMomentDetail = onOpenMomentDetail,
                )
            }
        val onActions =
            remember(moment) {
                MomentForActionsSetter(
                    moment = moment,
                    momentForActionsDelegate = momentForActionsDelegate,
                )
            }
        // Arguments are passed by position, so their order must match MomentCard's parameter
        // order.
        MomentCard(
            moment,
            onActorClick,
            onImageClick,
            onLike,
            onOpenDetail,
            onActions,
        )
    }
}
