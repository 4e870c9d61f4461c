/*
 * Holds one Alipay outcome: the raw status, the flags AlipayHelper derives from it, and a memo.
 */
package com.meldabex.moodly.data.payment

data class AlipayResult(
    val resultStatus: String,      // 原始状态码：9000=成功，6001=取消
    val isSuccess: Boolean,        // 是否支付成功
    val shouldConfirmOrder: Boolean, // 是否需要通知服务端确认订单（9000/8000/6004）
    val isCancelled: Boolean,      // 是否被用户取消
    val memo: String               // 附加信息
)
