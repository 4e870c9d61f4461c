/*
 * Either follows the newest message or browses history while counting unseen assistant replies.
 */
package com.meldabex.moodly.ui.chat

internal sealed interface ChatViewportMode {
    data object FollowingLatest : ChatViewportMode

    data class BrowsingHistory(
        val unseenAssistantCount: Int,
    ) : ChatViewportMode
}
