package com.meldabex.moodly.data.model

// 登录请求
data class LoginRequest(val phone: String, val code: String)
