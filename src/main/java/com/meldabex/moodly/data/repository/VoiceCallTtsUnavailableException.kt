/*
 * IllegalStateException subclass whose type alone tells it apart; it stores just the message.
 */
package com.meldabex.moodly.data.repository

class VoiceCallTtsUnavailableException(
    message: String,
) : IllegalStateException(message)
