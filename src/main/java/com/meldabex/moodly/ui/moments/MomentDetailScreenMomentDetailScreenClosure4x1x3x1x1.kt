/*
 * Renders the header item of the detail list: the moment card, a likes panel when there are likes,
 * and the comments heading. The card's callbacks write into MutableState holders owned by the
 * caller. A tapped image index goes into viewerIndexState, and share sets showMomentActionsState
 * to true, so the enclosing screen reacts by reading those states. Like toggles go straight to the
 * view model.
 */
package com.meldabex.moodly.ui.moments

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.meldabex.moodly.data.model.Moment
import com.meldabex.moodly.ui.moments.components.MomentCard
import com.meldabex.moodly.ui.moments.components.MomentDivider
import com.meldabex.moodly.ui.moments.components.MomentLikesRow
import com.meldabex.moodly.ui.moments.components.momentPreviewFill
import com.meldabex.moodly.ui.moments.components.momentTextPrimary

internal class MomentDetailScreenMomentDetailScreenClosure4x1x3x1x1(
    private val moment: Moment,
    private val onOpenCharacterMoments: (String) -> Unit,
    private val viewModel: MomentDetailViewModel,
    private val viewerIndexState: MutableState<Int>,
    private val showMomentActionsState: MutableState<Boolean>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope): Unit {
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
                // An author tap forwards the id only when characterId is non-null, so authors
                // without one do nothing. onToggleLike is a function reference, so the view model
                // receives whatever argument MomentCard supplies.
                MomentCard(
                    moment = moment,
                    onAuthorClick = {
                        it.characterId?.let(onOpenCharacterMoments)
                    },
                    onImageClick = { index -> viewerIndexState.value = index },
                    onToggleLike = viewModel::toggleLike,
                    onComment = {},
                    onShare = { showMomentActionsState.value = true },
                    showDelete = false,
                )

                // The tinted, rounded likes panel appears only when at least one like exists, so
                // an empty list leaves no blank box above the divider.
                if (moment.likes.isNotEmpty()) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(
                                color = momentPreviewFill,
                                shape = RoundedCornerShape(12.dp),
                            )
                            .padding(horizontal = 12.dp, vertical = 10.dp),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        MomentLikesRow(moment.likes)
                    }
                }

                // spacedBy(12.dp) also separates this spacer from its neighbours, so the gap
                // before the divider is 12 + 4 + 12 = 28.dp.
                Spacer(modifier = Modifier.height(4.dp))
                MomentDivider()
                // The count comes from moment.commentCount rather than from the size of the
                // comments list. It is drawn at 60% of the primary text alpha.
                Text(
                    text = "评论 ${moment.commentCount}",
                    color = momentTextPrimary.copy(alpha = 0.6f),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 16.sp,
                )
        }
    }
}
