/*
 * Lists the two payment channels, pairing the value sent to the API with the title shown to the
 * user.
 */
package com.meldabex.moodly.ui.candy

enum class CandyPayChannel(
    val apiValue: String,
    val title: String
) {
    Alipay(
        apiValue = "alipay",
        title = "支付宝"
    ),
    WeChat(
        apiValue = "wechat",
        title = "微信"
    )
}
