package com.meldabex.moodly.data.model

// 兑换邀请码请求
data class InviteCodeRedeemRequest(val code: String)
