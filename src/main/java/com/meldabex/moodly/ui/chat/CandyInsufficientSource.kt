/*
 * Tags which chat action ran into a low candy balance, as carried by the insufficient-candy event.
 */
package com.meldabex.moodly.ui.chat

enum class CandyInsufficientSource {
    SEND_MESSAGE,
    INNER_OS_UNLOCK,
    IMAGE_ACCESS,
    VOICE_PLAYBACK,
    DELIVERY_FEATURE
}
