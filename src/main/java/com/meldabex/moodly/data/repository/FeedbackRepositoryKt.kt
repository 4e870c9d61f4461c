/*
 * Turns a raw submit message into user-facing text, uses a default when none results, and rewords
 * the parameter-error message for feedback.
 */
package com.meldabex.moodly.data.repository

import com.meldabex.moodly.data.network.toUserFacingErrorMessage

internal fun String?.toFeedbackSubmitErrorMessage(): String {
    val message = toUserFacingErrorMessage(this, "提交失败，请稍后重试") ?: "提交失败，请稍后重试"
    return if (message == "请求参数错误") {
        "提交失败，请检查反馈内容或截图后重试"
    } else {
        message
    }
}
