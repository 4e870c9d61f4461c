/*
 * Defines the one-off events for the chat detail screen: an incoming-message cue, send
 * confirmation, toasts, draft restore, and prompts for low candy, membership or image access.
 */
package com.meldabex.moodly.ui.chat

import androidx.compose.runtime.Stable
import com.meldabex.moodly.data.model.MembershipGuideConfiguration

/**
 * Being sealed, these cases can be matched exhaustively with when, and each is marked stable for
 * Compose.
 */
@Stable
sealed interface ChatDetailEvent {

    data object PerformIncomingMessageCue : ChatDetailEvent

    /** 同步普通发送结果。 */
    @Stable
    data class MessageSendSucceeded(val clientMessageId: String) : ChatDetailEvent

    @Stable
    data class ShowToast(
        val message: String,
        val centered: Boolean = false
    ) : ChatDetailEvent

    /**
     * 把失败请求原样放回入口。
     */
    @Stable
    data class RestoreDraft(
        val input: String,
        val message: String?,
        val clientMessageId: String? = null
    ) : ChatDetailEvent

    @Stable
    data class ShowCandyInsufficient(
        val balance: Int,
        val source: CandyInsufficientSource
    ) : ChatDetailEvent

    @Stable
    data class ShowMembershipGuide(
        val guide: MembershipGuideConfiguration
    ) : ChatDetailEvent

    @Stable
    data class ShowImageAccessChoice(
        val messageId: String,
        val cost: Int
    ) : ChatDetailEvent
}
