/*
 * Builds one row of the comments list. For each index the lazy list passes, it takes
 * moment.comments[index], places a 16.dp spacer above it and shows MomentCommentRow. Comment taps
 * either go through the view model or store the comment for the caller's actions menu.
 */
package com.meldabex.moodly.ui.moments

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.meldabex.moodly.data.model.Moment
import com.meldabex.moodly.data.model.MomentComment

import kotlin.Unit

internal class MomentDetailScreenMomentDetailScreenClosure4x1x3x1x3(
    private val moment: Moment,
    private val viewModel: MomentDetailViewModel,
    private val onOpenCharacterMoments: (String) -> Unit,
    private val commentForActionsState: MutableState<MomentComment?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        items: LazyItemScope,
        index: Int,
    ): Unit {
            // index must lie within moment.comments, so the item count the list is given has to
            // match that list's size, not commentCount.
            val comment: MomentComment = moment.comments[index]
            Spacer(modifier = Modifier.height(16.dp))
            MomentCommentRow(
                comment = comment,
                onClick = {
                    // Character comments start a reply; other comments open the actions menu.
                    if (comment.actor.isCharacter) {
                        viewModel.setReplyTo(comment)
                    } else {
                        commentForActionsState.value = comment
                    }
                },
                onAvatarClick = {
                    comment.actor.characterId?.let(onOpenCharacterMoments)
                },
            )
    }
}
