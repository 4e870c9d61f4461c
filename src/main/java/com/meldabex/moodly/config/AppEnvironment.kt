/*
 * Builds the API, web-socket and challenge-page URLs from a base that is read from the
 * moodly.apiBaseUrl system property on every access, with trailing slashes removed.
 */
package com.meldabex.moodly.config

object AppEnvironment {

    val apiBaseUrl: String
        get() = System.getProperty("moodly.apiBaseUrl", "https://api.service.example").trimEnd('/')

    val apiBaseUrlWithTrailingSlash: String
        get() = "$apiBaseUrl/"

    val webSocketBaseUrl: String
        get() = apiBaseUrl
            .replaceFirst("https://", "wss://")
            .replaceFirst("http://", "ws://")

    val turnstileChallengeUrl: String
        get() = "$apiBaseUrl/v1/auth/slide-captcha/page"

    /**
     * Null or blank input gives null, and "//" gets https prepared. Relative paths are joined to
     * the base with exactly one slash, so "img/a.png" and "/img/a.png" both become the base plus
     * "/img/a.png".
     */
    fun resolveRemoteUrl(rawValue: String?): String? {
        val value = rawValue.orEmpty().trim()
        if (value.isBlank()) return null
        return when {
            value.startsWith("http://") || value.startsWith("https://") -> value
            value.startsWith("//") -> "https:$value"
            value.startsWith("/") -> "$apiBaseUrl$value"
            else -> "$apiBaseUrl/$value"
        }
    }
}
