/*
 * Kinds of task platform, with Unknown as the remaining case.
 */
package com.meldabex.moodly.ui.screens

internal enum class TaskPlatformKind {
    Douyin,
    Xiaohongshu,
    Unknown
}
