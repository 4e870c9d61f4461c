/*
 * Tracks whether the chat view follows the newest message or browses history, driven by onEvent.
 * The mode lives in Compose state, so readers recompose when it changes. A separate private
 * counter adds up unseen assistant replies and survives mode switches.
 */
package com.meldabex.moodly.ui.chat

import androidx.compose.runtime.mutableStateOf

internal class ChatViewportState(
    initialMode: ChatViewportMode = ChatViewportMode.FollowingLatest,
) {
    private val modeState = mutableStateOf(initialMode)

    // Assistant messages that arrived while browsing; cleared only once the tail becomes visible.
    private var pendingUnseenAssistantCount = (initialMode as? ChatViewportMode.BrowsingHistory)
        ?.unseenAssistantCount
        ?: 0

    val mode: ChatViewportMode
        get() = modeState.value

    val isFollowingLatest: Boolean
        get() = mode is ChatViewportMode.FollowingLatest

    val unseenAssistantCount: Int
        get() = (mode as? ChatViewportMode.BrowsingHistory)?.unseenAssistantCount ?: 0

    fun onEvent(event: ChatViewportEvent) {
        when (event) {
            ChatViewportEvent.UserMessageAppended,
            ChatViewportEvent.ScrollToBottomClicked,
            -> setMode(ChatViewportMode.FollowingLatest)

            // The user-message and scroll-button events keep the pending counter, so a later drag
            // shows those replies again in BrowsingHistory.
            ChatViewportEvent.UserDragStarted -> {
                setMode(ChatViewportMode.BrowsingHistory(unseenAssistantCount = pendingUnseenAssistantCount))
            }

            ChatViewportEvent.TailBecameVisible -> {
                pendingUnseenAssistantCount = 0
                setMode(ChatViewportMode.FollowingLatest)
            }

            is ChatViewportEvent.AssistantMessagesAppended -> {
                // Replies are counted only while browsing, and zero or negative counts are
                // ignored; for example, pending 2 plus count 3 gives BrowsingHistory(5).
                if (event.count <= 0 || mode !is ChatViewportMode.BrowsingHistory) return
                pendingUnseenAssistantCount += event.count
                setMode(ChatViewportMode.BrowsingHistory(pendingUnseenAssistantCount))
            }

            // Draining the reply queue leaves the mode unchanged.
            ChatViewportEvent.ReplyQueueDrained -> Unit
        }
    }

    private fun setMode(mode: ChatViewportMode) {
        modeState.value = mode
    }
}
