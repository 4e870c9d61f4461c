/*
 * Separate IllegalStateException type that callers can catch by class; it carries only a message.
 */
package com.meldabex.moodly.data.repository

class VoiceCallIdleNotReadyException(
    message: String,
) : IllegalStateException(message)
