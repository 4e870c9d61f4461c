/*
 * Renders one row of a lazy moments list as a composable function object that is called with the
 * item scope and the row index. It looks up the moment for that index, draws a separator before
 * every row but the first, then builds the card's click callbacks. The three MutableState holders
 * belong to the enclosing screen and are handed to those callbacks, so card clicks can reach
 * screen state.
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
import com.meldabex.moodly.data.model.MomentActor
import com.meldabex.moodly.ui.moments.components.MomentCard
import com.meldabex.moodly.ui.moments.components.MomentDivider

// Item content of the moments list: a divider between entries, then the moment card.
class CharacterMomentsScreenCharacterMomentsScreenLambdaLambdaLambdaLambdaInlinedItemsIndexedDefaultClosure36x27x26x25x3(
    private val items: List<Moment>,
    private val viewModel: CharacterMomentsViewModel,
    private val onOpenMomentDetail: (Moment) -> Unit,
    private val viewerImagesDelegate: MutableState<List<String>?>,
    private val viewerIndexDelegate: MutableState<Int>,
    private val momentForActionsDelegate: MutableState<Moment?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
                        // The index must lie within items, so the list's declared item count has
                        // to match items.size or this lookup throws.
                        val moment = items[index]

                        // Row 0 gets no separator, so three moments yield two dividers, each with
                        // 16 dp above and below.
                        if (index > 0) {
                            Spacer(modifier = Modifier.height(16.dp))
                            MomentDivider()
                            Spacer(modifier = Modifier.height(16.dp))
                        }

                        // A no-op listener remembered without keys, so one instance survives every
                        // recomposition.
                        val onCommentClick = remember { { _: MomentActor -> } }
                        // Keyed only on moment; the state holders are captured but are not keys.
                        val onImageClick = remember(moment) {
                            ImageViewerOpener(
                                moment,
                                viewerImagesDelegate,
                                viewerIndexDelegate
                            )
                        }
                        // Both captured values are keys, so a new view model or moment rebuilds
                        // the lambda.
                        val onLikeClick = remember(viewModel, moment) {
                            { viewModel.toggleLike(moment) }
                        }
                        val onCardClick = remember(moment, onOpenMomentDetail) {
                            { onOpenMomentDetail(moment) }
                        }
                        val onMoreClick = remember(moment) {
                            MomentForActionsSetter(moment, momentForActionsDelegate)
                        }

                        // The detail-opening lambda is passed as onComment and the actions setter
                        // as onShare.
                        MomentCard(
                            moment = moment,
                            onAuthorClick = onCommentClick,
                            onImageClick = onImageClick,
                            onToggleLike = onLikeClick,
                            onComment = onCardClick,
                            onShare = onMoreClick
                        )
    }
}
