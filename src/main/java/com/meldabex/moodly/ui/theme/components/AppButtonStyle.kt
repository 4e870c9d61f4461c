package com.meldabex.moodly.ui.theme.components

/**
 * 通用按钮样式。
 *
 * - [Primary]   主按钮
 * - [Secondary] 次按钮
 * - [Text]      纯文本按钮
 */
enum class AppButtonStyle { Primary, Secondary, Text }
