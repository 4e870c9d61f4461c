package com.meldabex.moodly.data.model

/** 青少年模式提醒弹窗的 title/desc/button 配置；canClose 为 false 时弹窗不可关闭。 */
data class YouthModeReminderConfig(
    val canClose: Boolean = true,
    val title: String = "青少年模式",
    val desc: String = "为呵护未成年人健康成长，建议开启青少年模式。",
    val button: String = "去设置"
)
