package com.meldabex.moodly.integration.wechat

/** Outcome of a WeChat sign-in authorization, passed through WeChatAuthResultBus. */
sealed class WeChatAuthResult {
    /** code is the authorization code to exchange with the server. */
    data class Success(val code: String) : WeChatAuthResult()

    data object Cancelled : WeChatAuthResult()

    data class Failure(val message: String) : WeChatAuthResult()
}
