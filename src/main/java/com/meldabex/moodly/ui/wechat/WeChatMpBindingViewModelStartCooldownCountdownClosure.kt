/*
 * Counts down the scan cooldown for one target character, once per second, and writes it into the
 * view model's UI state. Each tick takes the remaining seconds from the view model's
 * refreshCooldownState. It replaces the error text with the cooldown message only when one was
 * requested or a rate-limit message is already showing. When time runs out, the loop ends and any
 * such message becomes a prompt to reload the QR code.
 */
package com.meldabex.moodly.ui.wechat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

internal class WeChatMpBindingViewModelStartCooldownCountdownClosure(
    private val showCooldownMessage: Boolean,
    private val viewModel: WeChatMpBindingViewModel,
    private val targetCharacterId: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Once true, this stays true. Each later tick then overwrites the error text with the
        // countdown, even if other code has changed it in the meantime.
        var cooldownMessageShown = showCooldownMessage
        while (true) {
            val remainingSeconds = viewModel.refreshCooldownState(targetCharacterId)
            // Zero or less ends the loop after one final write, so scanCooldownRemainingSeconds is
            // always left at 0.
            if (remainingSeconds <= 0) {
                viewModel._uiState.update { state ->
                    val hasRateLimitMessage = state.errorMessage?.startsWith("操作频繁") == true
                    state.copy(
                        scanCooldownRemainingSeconds = 0,
                        errorMessage = if (cooldownMessageShown || hasRateLimitMessage) {
                            "冷却结束，请重新加载二维码"
                        } else {
                            state.errorMessage
                        },
                    )
                }
                return
            }
            viewModel._uiState.update { state ->
                val hasRateLimitMessage = state.errorMessage?.startsWith("操作频繁") == true
                state.copy(
                    scanCooldownRemainingSeconds = remainingSeconds,
                    errorMessage = if (cooldownMessageShown || hasRateLimitMessage) {
                        viewModel.cooldownMessage(remainingSeconds)
                    } else {
                        state.errorMessage
                    },
                )
            }
            // This reads the state after the update, so a rate-limit message set elsewhere
            // switches this tick on for every later tick.
            cooldownMessageShown = cooldownMessageShown || viewModel._uiState.value.errorMessage?.startsWith("操作频繁") == true
            delay(1_000)
        }
    }
}
