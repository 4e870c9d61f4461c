/*
 * Maps each CandyInsufficientSource to the analytics source string reported for it; the when is
 * exhaustive, so every new constant needs a branch here.
 */
@file:JvmName("ChatDetailViewModelKt")

package com.meldabex.moodly.ui.chat

fun CandyInsufficientSource.analyticsSource(): String {
    return when (this) {
        CandyInsufficientSource.SEND_MESSAGE -> "send_message_insufficient_candy"
        CandyInsufficientSource.INNER_OS_UNLOCK -> "inner_os_unlock"
        CandyInsufficientSource.IMAGE_ACCESS -> "image_access"
        CandyInsufficientSource.VOICE_PLAYBACK -> "voice_playback"
        CandyInsufficientSource.DELIVERY_FEATURE -> "chat_settings"
    }
}
