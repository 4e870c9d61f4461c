/*
 * Forwards each request down the OkHttp chain unchanged and returns the response it gets back.
 * Around that sit private helpers that turn traffic into text for Logcat. They render a request
 * body as text or as an "omitted" placeholder, build a copyable curl command, and blank out
 * sensitive JSON fields, query parameters and headers with [REDACTED]. They also split long
 * messages into Logcat-sized pieces. Which fields count as sensitive is set by the lowercase key
 * sets in the companion object.
 */
package com.meldabex.moodly.data.network

import android.util.Log
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class VerboseNetworkLoggingInterceptor @Inject constructor() : Interceptor {
    /**
     * Passes the original request on and returns whatever the rest of the chain yields, so any
     * exception from proceed reaches the caller unchanged.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request())
    }

    private fun bodyToString(body: RequestBody): String {
        // Duplex and one-shot bodies can be written only once, so copying one into a buffer here
        // would use it up before the real send.
        if (body.isDuplex() || body.isOneShot()) {
            return "[omitted one-shot request body]"
        }
        if (!isProbablyText(body.contentType())) {
            // contentLength may throw; runCatching maps that to -1, which drops the suffix. For
            // example, image/png of 2048 bytes gives "[omitted image/png request body, 2048
            // bytes]".
            val contentLength = runCatching { body.contentLength() }.getOrDefault(-1L)
            val lengthSuffix = if (contentLength >= 0L) ", $contentLength bytes" else ""
            return "[omitted ${body.contentType() ?: "binary"} request body$lengthSuffix]"
        }
        val buffer = Buffer()
        body.writeTo(buffer)
        // Falls back to UTF-8 when there is no media type or it has no charset parameter.
        val charset = body.contentType()?.charset(Charsets.UTF_8) ?: Charsets.UTF_8
        return buffer.readString(charset)
    }

    /**
     * Each token is single-quoted so that spaces and $ survive pasting into a shell. Sensitive
     * header values and query parameters become [REDACTED]. The body is appended exactly as passed
     * in, and only when it is not blank.
     */
    private fun buildCurlCommand(request: Request, requestBody: String?): String {
        val parts = mutableListOf(
            "curl",
            "-X",
            shellQuote(request.method),
            shellQuote(redactSensitiveQueryParameters(request.url))
        )
        // Headers keep their order, and repeated names each become their own -H pair.
        request.headers.forEach { header ->
            val headerValue = header.second.redactIfSensitive(header.first)
            parts += "-H"
            parts += shellQuote("${header.first}: $headerValue")
        }
        if (!requestBody.isNullOrBlank()) {
            parts += "--data-raw"
            parts += shellQuote(requestBody)
        }
        return parts.joinToString(" ")
    }

    private fun redactSensitiveJsonValues(value: String): String {
        val trimmed = value.trim()
        // Only text that starts with { or [ after trimming is parsed; anything else comes back as
        // the untrimmed original.
        if (!trimmed.startsWith('{') && !trimmed.startsWith('[')) return value
        return runCatching {
            val element = JsonParser().parse(trimmed)
            redactJson(element).toString()
        }.getOrElse {
            OMITTED_UNREDACTABLE_JSON_BODY
        }
    }

    /**
     * Rebuilds the tree recursively. A sensitive key's value is replaced whole, even when it is an
     * object or array, so nothing nested under it survives. Primitives are returned as they are.
     */
    private fun redactJson(element: JsonElement): JsonElement {
        return when {
            element.isJsonNull -> JsonNull.INSTANCE
            element.isJsonObject -> {
                val redacted = JsonObject()
                element.asJsonObject.entrySet().forEach { entry ->
                    val value = if (isSensitiveJsonKey(entry.key)) {
                        JsonPrimitive(REDACTED_VALUE)
                    } else {
                        redactJson(entry.value)
                    }
                    redacted.add(entry.key, value)
                }
                redacted
            }

            element.isJsonArray -> {
                val redacted = JsonArray()
                element.asJsonArray.forEach { item ->
                    redacted.add(redactJson(item))
                }
                redacted
            }

            else -> element
        }
    }

    /**
     * The key is lowercased and stripped of everything but letters and digits, so "Access_Token"
     * and "access-token" both become "accesstoken" and match.
     */
    private fun isSensitiveJsonKey(key: String): Boolean {
        return key.lowercase()
            .filter(Char::isLetterOrDigit)
            .let(SENSITIVE_JSON_KEYS::contains)
    }

    /**
     * setQueryParameter removes every value for that name and adds one, so ?token=a&token=b
     * becomes token=[REDACTED].
     */
    private fun redactSensitiveQueryParameters(url: HttpUrl): String {
        if (url.querySize == 0) return url.toString()
        val builder = url.newBuilder()
        url.queryParameterNames.forEach { name ->
            if (isSensitiveQueryKey(name)) {
                builder.setQueryParameter(name, REDACTED_VALUE)
            }
        }
        return builder.build().toString()
    }

    private fun isSensitiveQueryKey(key: String): Boolean {
        return key.lowercase()
            .filter(Char::isLetterOrDigit)
            .let(SENSITIVE_QUERY_KEYS::contains)
    }

    private fun isVoiceCallAudioStreamRequest(request: Request): Boolean {
        val path = request.url.encodedPath
        // Compares the encoded path, so /v1/voice-call/abc/turns/audio-stream matches but a
        // percent-encoded slash would not count as one.
        return path.contains("/voice-call/") && path.endsWith("/turns/audio-stream")
    }

    private fun omittedBinaryResponseBody(response: Response): String {
        // A missing body gives "unknown", and an unknown length (-1) drops the byte-count suffix.
        val mediaType = response.body?.contentType()?.toString() ?: "unknown"
        val contentLength = response.body?.contentLength() ?: -1L
        val lengthSuffix = if (contentLength >= 0L) ", $contentLength bytes" else ""
        return "[omitted $mediaType response body$lengthSuffix]"
    }

    private fun isProbablyText(mediaType: MediaType?): Boolean {
        // A body with no media type is treated as text. application/json and
        // application/vnd.api+json both pass through the json check.
        if (mediaType == null) return true
        val type = mediaType.type.lowercase()
        val subtype = mediaType.subtype.lowercase()
        if (type == "text") return true
        return subtype.contains("json") ||
            subtype.contains("xml") ||
            subtype.contains("html") ||
            subtype.contains("plain") ||
            subtype.contains("x-www-form-urlencoded")
    }

    private fun String.redactIfSensitive(headerName: String): String {
        // The header name is lowercased before the lookup, so "Authorization" and "AUTHORIZATION"
        // both match.
        return if (headerName.lowercase() in SENSITIVE_HEADER_NAMES) REDACTED_VALUE else this
    }

    private fun shellQuote(value: String): String {
        // Each ' becomes '"'"', which closes the quote, emits a double-quoted quote and reopens
        // it. So it's becomes 'it'"'"'s'.
        return "'" + value.replace("'", "'\"'\"'") + "'"
    }

    private fun logLine(message: String) {
        // Logcat cuts long entries, so an 8000-character message goes out as pieces of 3500, 3500
        // and 1000.
        if (message.length <= LOG_CHUNK_SIZE) {
            Log.d(TAG, message)
            return
        }
        var start = 0
        while (start < message.length) {
            val end = (start + LOG_CHUNK_SIZE).coerceAtMost(message.length)
            Log.d(TAG, message.substring(start, end))
            start = end
        }
    }

    private companion object {
        const val TAG = "MoodlyNetwork"
        const val LOG_CHUNK_SIZE = 3500
        const val MAX_LOG_BODY_BYTES = 1_048_576L
        const val REDACTED_VALUE = "[REDACTED]"
        const val OMITTED_STREAMING_BODY = "[omitted voice-call audio stream body]"
        const val OMITTED_UNREDACTABLE_JSON_BODY = "[omitted unredactable json body]"

        /**
         * Entries must be lowercase, because names are lowercased before comparison.
         */
        val SENSITIVE_HEADER_NAMES = setOf(
            "authorization",
            "cookie",
            "device-id",
            "set-cookie",
            "x-voice-call-tts-text-b64"
        )

        /**
         * Entries are lowercase with no separators, to match the normalized keys. Short generic
         * names such as "code", "url", "text" and "message" also hide fields with those names
         * anywhere in a body.
         */
        val SENSITIVE_JSON_KEYS = setOf(
            "accesstoken",
            "asrtext",
            "audio",
            "audiob64",
            "audiourl",
            "avatarurl",
            "callbackbody",
            "code",
            "content",
            "idcard",
            "idcardnumber",
            "identitycard",
            "identityno",
            "identitynumber",
            "inneros",
            "innermonologue",
            "lastmessage",
            "mediaurl",
            "message",
            "mobile",
            "nickname",
            "openid",
            "orderinfo",
            "os",
            "password",
            "payparams",
            "paymentpayload",
            "phone",
            "phonenumber",
            "rawcallbackbody",
            "realname",
            "refreshtoken",
            "signparams",
            "smscode",
            "statustext",
            "text",
            "token",
            "transcript",
            "turnstiletoken",
            "unionid",
            "url",
            "verificationcode"
        )

        /**
         * Uses the same normalization as the JSON keys, so "api_key" matches "apikey".
         */
        val SENSITIVE_QUERY_KEYS = setOf(
            "accesskey",
            "accesskeyid",
            "accesskeysecret",
            "accesstoken",
            "apikey",
            "authorization",
            "authtoken",
            "code",
            "credential",
            "jwt",
            "openid",
            "refreshtoken",
            "secret",
            "signature",
            "token",
            "unionid"
        )
    }
}
