package com.meldabex.moodly.ui.screens

/**
 * 音色选择页的两个 Tab：
 * - `Preset`：预设声音。
 * - `Clone`：用户克隆声音。
 */
internal enum class VoiceToneTab { Preset, Clone }
