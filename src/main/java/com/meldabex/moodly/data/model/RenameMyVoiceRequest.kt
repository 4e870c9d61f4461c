package com.meldabex.moodly.data.model

// 重命名我的声音请求
data class RenameMyVoiceRequest(val name: String)
