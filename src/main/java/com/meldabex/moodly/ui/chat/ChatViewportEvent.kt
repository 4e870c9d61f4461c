package com.meldabex.moodly.ui.chat

/**
 * What happened to the message list, as ChatViewportState reads it to follow the latest message
 * or keep the user's place.
 */
internal sealed interface ChatViewportEvent {
    data object UserMessageAppended : ChatViewportEvent

    data object ScrollToBottomClicked : ChatViewportEvent

    data object UserDragStarted : ChatViewportEvent

    data object TailBecameVisible : ChatViewportEvent

    data object ReplyQueueDrained : ChatViewportEvent

    data class AssistantMessagesAppended(
        val count: Int,
    ) : ChatViewportEvent
}
