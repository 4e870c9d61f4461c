/*
 * Its own IllegalStateException subclass, distinguishable by type and holding only a message.
 */
package com.meldabex.moodly.data.repository

class VoiceCallInterruptOnlyException(
    message: String,
) : IllegalStateException(message)
