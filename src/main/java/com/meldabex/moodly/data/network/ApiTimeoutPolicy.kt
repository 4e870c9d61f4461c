/*
 * Picks connect, read and write timeouts for one API call from its HTTP method and URL path.
 * forRequest walks its path rules in a fixed order, and the first rule that matches wins. Later
 * rules are reached only when every earlier one fails. The HTTP method matters only after all path
 * rules miss. Connect time is 15 seconds in every branch; only read and write vary, from 15 to 120
 * seconds.
 */
package com.meldabex.moodly.data.network

import okhttp3.HttpUrl

object ApiTimeoutPolicy {
    private const val DEFAULT_CONNECT_SECONDS = 15
    private const val DEFAULT_READ_SECONDS = 30
    private const val DEFAULT_WRITE_SECONDS = 30

    private const val FAST_READ_SECONDS = 15
    private const val FAST_WRITE_SECONDS = 15

    private const val LONG_RUNNING_SECONDS = 90
    /**
     * Playback is tied to the long-running limit, so changing LONG_RUNNING_SECONDS also changes it
     * (90 s).
     */
    private const val VOICE_PLAYBACK_SECONDS = LONG_RUNNING_SECONDS
    private const val VOICE_CALL_SECONDS = 120
    private const val CLONE_SOURCE_UPLOAD_SECONDS = 120

    /**
     * These are compared against whole path segments, not substrings; "/x/generate-preview" does
     * not match "generate".
     */
    private val longRunningSegments = setOf("generate", "regenerate", "image-access")

    fun forRequest(
        method: String,
        url: HttpUrl,
    ): ApiTimeoutSpec {
        val encodedPath = url.encodedPath
        val segments = url.encodedPathSegments

        return when {
            // Needs slashes on both sides, so "/v1/voice-call-cards/orders" does not match and
            // falls through to the method rules. "/v1/voice-call/generate" gets 120 s here, not
            // the 90 s long-running value.
            encodedPath.contains("/voice-call/") -> ApiTimeoutSpec(
                connectSeconds = DEFAULT_CONNECT_SECONDS,
                readSeconds = VOICE_CALL_SECONDS,
                writeSeconds = VOICE_CALL_SECONDS,
            )

            encodedPath.contains("/voices/clone/uploads") -> ApiTimeoutSpec(
                connectSeconds = DEFAULT_CONNECT_SECONDS,
                readSeconds = CLONE_SOURCE_UPLOAD_SECONDS,
                writeSeconds = CLONE_SOURCE_UPLOAD_SECONDS,
            )

            // Comes before the long-running rule so that clone-job "generate" calls keep the 30 s
            // default instead of 90 s.
            encodedPath.contains("/voices/clone/jobs/") && "generate" in segments -> ApiTimeoutSpec(
                connectSeconds = DEFAULT_CONNECT_SECONDS,
                readSeconds = DEFAULT_READ_SECONDS,
                writeSeconds = DEFAULT_WRITE_SECONDS,
            )

            segments.any { it in longRunningSegments } -> ApiTimeoutSpec(
                connectSeconds = DEFAULT_CONNECT_SECONDS,
                readSeconds = LONG_RUNNING_SECONDS,
                writeSeconds = LONG_RUNNING_SECONDS,
            )

            "voice-playback" in segments -> ApiTimeoutSpec(
                connectSeconds = DEFAULT_CONNECT_SECONDS,
                readSeconds = VOICE_PLAYBACK_SECONDS,
                writeSeconds = VOICE_PLAYBACK_SECONDS,
            )

            // Reached only when no path rule matched, so a GET on ".../generate" still gets 90 s;
            // other methods (POST, PUT, DELETE) get 30 s.
            method.equals("GET", ignoreCase = true) -> ApiTimeoutSpec(
                connectSeconds = DEFAULT_CONNECT_SECONDS,
                readSeconds = FAST_READ_SECONDS,
                writeSeconds = FAST_WRITE_SECONDS,
            )

            else -> ApiTimeoutSpec(
                connectSeconds = DEFAULT_CONNECT_SECONDS,
                readSeconds = DEFAULT_READ_SECONDS,
                writeSeconds = DEFAULT_WRITE_SECONDS,
            )
        }
    }
}
