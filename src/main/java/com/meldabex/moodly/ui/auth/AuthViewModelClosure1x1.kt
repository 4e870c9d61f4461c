/*
 * Turns each WeChat authorization result from the bus into view-model state. A success hands its
 * code to loginWithWechat, which does its own trimming and duplicate check.
 */
package com.meldabex.moodly.ui.auth

import com.meldabex.moodly.integration.wechat.WeChatAuthResult
import kotlinx.coroutines.flow.update

internal class AuthViewModelClosure1x1(
    private val viewModel: AuthViewModel,
) : suspend (WeChatAuthResult) -> Unit {
    override suspend fun invoke(result: WeChatAuthResult) {
        when (result) {
            is WeChatAuthResult.Success -> viewModel.loginWithWechat(result.code)
            // Cancel and failure both forget the pending code and end loading with only a notice,
            // leaving error null.
            WeChatAuthResult.Cancelled -> {
                viewModel.pendingWechatCode = null
                viewModel._uiState.update {
                    it.copy(
                        isLoading = false,
                        error = null,
                        serverMessage = "已取消微信授权",
                    )
                }
            }

            is WeChatAuthResult.Failure -> {
                viewModel.pendingWechatCode = null
                viewModel._uiState.update {
                    it.copy(
                        isLoading = false,
                        error = null,
                        serverMessage = result.message,
                    )
                }
            }
        }
    }
}
