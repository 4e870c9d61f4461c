/*
 * Distinct IllegalStateException type for voice calls; the message is its only data.
 */
package com.meldabex.moodly.data.repository

class VoiceCallNoSpeechException(
    message: String,
) : IllegalStateException(message)
