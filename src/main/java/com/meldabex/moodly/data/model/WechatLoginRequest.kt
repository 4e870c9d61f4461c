package com.meldabex.moodly.data.model

// 微信登录请求，code 为微信授权返回的 code
data class WechatLoginRequest(val code: String)
