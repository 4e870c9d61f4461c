/*
 * Ends a voice call session on the server and hands a summary to onEnded. A local summary is built
 * first from the fallback elapsed seconds and the session balance in the view model's UI state.
 * The repository end call runs under NonCancellable. On success the billing data is mapped into
 * that summary, while on failure the local summary is passed on unchanged. Both outcomes send a
 * voice_call_end event before onEnded is called.
 */
package com.meldabex.moodly.ui.chat

import android.util.Log
import com.meldabex.moodly.core.Resource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

internal class VoiceCallMockViewModelEndSessionClosure3(
    private val sessionId: String,
    private val fallbackElapsedSeconds: Int,
    private val viewModel: VoiceCallMockViewModel,
    private val endReason: String,
    private val onEnded: (VoiceCallEndedSummary) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The event id is the session id joined to the current epoch millis, for example
        // "s1_12345". Balance falls back to 0 when state holds no session. Candy and payment
        // source start as 0 and empty.
        val summary = VoiceCallEndedSummary(
            eventId = "${sessionId}_${System.currentTimeMillis()}",
            durationSeconds = fallbackElapsedSeconds,
            chargedSeconds = fallbackElapsedSeconds,
            balanceSeconds = viewModel._uiState.value.session?.balanceSeconds ?: 0,
            candyCharged = 0,
            paymentSource = "",
        )
        Log.d("VoiceCallLoop", "ending session sessionId=$sessionId reason=$endReason")
        // The end request must finish even if the calling scope is cancelled.
        val result = withContext(NonCancellable) {
            viewModel.messageRepository.endVoiceCallSession(sessionId = sessionId, endReason = endReason)
        }
        when (result) {
            is Resource.Success -> {
                val mapped = summary.copyFromBilling(result.data.billing, fallbackElapsedSeconds)
                Log.d(
                    "VoiceCallLoop",
                    "end session success sessionId=$sessionId duration=${mapped.durationSeconds} charged=${mapped.chargedSeconds}",
                )
                // Success events report the mapped balance, candy and payment source; the failure
                // event below leaves those three fields out.
                viewModel.trackVoiceCall(
                    "voice_call_end",
                    mapOf(
                        "result" to "success",
                        "end_reason" to endReason,
                        "duration_seconds" to mapped.durationSeconds,
                        "charged_seconds" to mapped.chargedSeconds,
                        "balance_seconds" to mapped.balanceSeconds,
                        "candy_charged" to mapped.candyCharged,
                        "payment_source" to mapped.paymentSource,
                    ),
                )
                onEnded(mapped)
            }

            is Resource.Error -> {
                Log.w("VoiceCallLoop", "end session failed sessionId=$sessionId message=${result.message}", result.throwable)
                viewModel.trackVoiceCall(
                    "voice_call_end",
                    mapOf(
                        "result" to "fail",
                        "end_reason" to endReason,
                        "fail_reason" to "end_session_failed",
                        "duration_seconds" to summary.durationSeconds,
                        "charged_seconds" to summary.chargedSeconds,
                    ),
                )
                onEnded(summary)
            }

            // Loading produces nothing, so onEnded is not called in that case.
            Resource.Loading -> Unit
        }
    }
}
