/*
 * Outcome of one WeChat payment: its result code, status flags and memo.
 */
package com.meldabex.moodly.data.payment

data class WeChatPayResult(
    val resultCode: String,
    val isSuccess: Boolean,
    val shouldConfirmOrder: Boolean,
    val isCancelled: Boolean,
    val memo: String,
)
