/*
 * Closes the body of a stream response that is not played, logging any close failure as a warning
 * and returning it inside the Result rather than throwing.
 */
package com.meldabex.moodly.ui.chat

import android.util.Log
import com.meldabex.moodly.data.model.VoiceCallAudioStreamResponse
import kotlinx.coroutines.CoroutineScope

internal class VoiceCallMockViewModelCloseIgnoredStreamBodyClosure2(
    private val response: VoiceCallAudioStreamResponse,
) : suspend (CoroutineScope) -> Result<Unit> {
    override suspend fun invoke(scope: CoroutineScope): Result<Unit> =
        runCatching { response.body.close() }
            .onFailure { error -> Log.w("VoiceCallLoop", "close ignored stream body failed", error) }
}
