/*
 * Waits for a settings Deferred and then returns true; if that deferred failed or was cancelled,
 * await rethrows instead of returning.
 */
package com.meldabex.moodly.ui.chat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

internal class ChatDetailViewModelSendVoiceRecordingSettingsReadyForSendClosure2x1(
    private val settingsDeferred: Deferred<Unit>
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        settingsDeferred.await()
        return true
    }
}
