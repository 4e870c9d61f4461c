/*
 * Turns raw Turnstile failure text into a user-facing Chinese message. Six-digit codes are grouped
 * by their first three digits, other non-blank text passes through trimmed, and null or blank
 * input gets a generic retry message.
 */
package com.meldabex.moodly.ui.screens

import com.meldabex.moodly.config.AppEnvironment

val TURNSTILE_CHALLENGE_URL: String
    get() = AppEnvironment.turnstileChallengeUrl

private val sixDigitTurnstileErrorPattern = Regex("^\\d{6}$")

fun mapTurnstileFailureMessage(rawMessage: String?): String {
    val message = rawMessage?.trim().orEmpty()
    if (message.isBlank()) return "人机验证失败，请重试"

    val mapped = when {
        message.startsWith("300") && sixDigitTurnstileErrorPattern.matches(message) ->
            "人机验证加载失败，请稍后重试"

        message.startsWith("600") && sixDigitTurnstileErrorPattern.matches(message) ->
            "当前网络环境下人机验证不可用，请切换网络后重试"

        message.startsWith("110") && sixDigitTurnstileErrorPattern.matches(message) ->
            "人机验证已失效，请重新尝试"

        // Any six-digit code outside the 300, 600 and 110 prefixes lands here with a generic
        // failure message.
        sixDigitTurnstileErrorPattern.matches(message) ->
            "人机验证失败，请稍后重试"

        else -> message
    }
    return mapped
}
