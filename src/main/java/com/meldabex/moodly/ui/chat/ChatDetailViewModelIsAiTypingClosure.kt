/*
 * Combines three boolean flags into one result that is true when any of them is set.
 */
package com.meldabex.moodly.ui.chat

internal class ChatDetailViewModelIsAiTypingClosure : suspend (Boolean, Boolean, Boolean) -> Boolean {
    override suspend fun invoke(first: Boolean, second: Boolean, third: Boolean): Boolean =
        first || second || third
}
