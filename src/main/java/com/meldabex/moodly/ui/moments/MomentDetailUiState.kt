package com.meldabex.moodly.ui.moments

import com.meldabex.moodly.data.model.Moment
import com.meldabex.moodly.data.model.MomentComment

/** 单条朋友圈详情页的 UI 状态。 */
data class MomentDetailUiState(
    val moment: Moment? = null,
    val isLoading: Boolean = true,
    val isSending: Boolean = false,
    val commentInput: String = "",
    val replyTo: MomentComment? = null,
    val isGone: Boolean = false
)
