/*
 * Maps each payment channel to its API value and display title.
 */
package com.meldabex.moodly.ui.membership

enum class MembershipPayChannel(val apiValue: String, val title: String) {
    Alipay("alipay", "支付宝"),
    WeChat("wechat", "微信")
}
