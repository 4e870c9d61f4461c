/*
 * Pairs a streamed OkHttp audio body with its text, MIME type and optional metadata.
 */
package com.meldabex.moodly.data.model

import okhttp3.ResponseBody

data class VoiceCallAudioStreamResponse(
    val body: ResponseBody,
    val text: String,
    val mimeType: String?,
    val transport: String? = null,
    val assistantMessageId: String? = null,
    val asrText: String? = null
)
