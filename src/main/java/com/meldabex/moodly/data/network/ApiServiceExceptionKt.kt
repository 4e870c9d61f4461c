/*
 * Turns any thrown error into short text that can be shown to a user, or null. HTTP errors have
 * their error body parsed as JSON into an ApiServiceError. A 5xx status hides the server's text
 * unless its code or message is on a fixed allow-list. Other errors are first matched against
 * network failures, then parsing failures, by message text and along the cause chain. Only after
 * that does the error's own message pass through the technical-text filter.
 */
@file:JvmName("ApiServiceExceptionKt")

package com.meldabex.moodly.data.network

import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser

import java.io.EOFException
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import javax.net.ssl.SSLException

import retrofit2.HttpException

/**
 * Returns null for anything that is not an HttpException. Reading errorBody().string() consumes
 * the OkHttp body, so a later read of the same response gets nothing.
 */
fun Throwable.parseApiServiceError(): ApiServiceError? {
    if (this !is HttpException) return null
    return this.response()?.errorBody()?.string()
        ?.takeIf { it.isNotBlank() }
        ?.let(::parseApiServiceErrorBody)
}

fun Throwable.toUserFacingMessage(defaultMessage: String? = null): String? {
    if (this is ApiServiceException) {
        return toUserFacingErrorMessage(
            message = message,
            defaultMessage = defaultMessage
        )
    }
    // For example, a 503 whose body is {"error":{"code":"ASR_UNAVAILABLE","message":"..."}} keeps
    // the server text. A 404 with a blank body gets the fixed 404 message.
    if (this is HttpException) {
        val statusCode = response()?.code()
        val errorMessage = response()?.errorBody()?.string()
            ?.takeIf { it.isNotBlank() }
            ?.let(::parseApiServiceErrorBody)
        val serverMessage = toUserFacingErrorMessage(
            message = errorMessage?.message
        )
        val serverMessageIsExplicit = isExplicitUserFacingCode(errorMessage?.code) ||
            isExplicitUserFacingMessage(errorMessage?.message)

        // A null status skips this branch and goes to the server text or the generic fallback.
        return if (statusCode != null && statusCode >= 500 && !serverMessageIsExplicit) {
            defaultMessage ?: "服务暂时不可用，请稍后重试"
        } else {
            serverMessage ?: httpStatusUserFacingMessage(statusCode, defaultMessage)
        }
    }
    networkUserFacingMessage(this)?.let { return it }
    parsingUserFacingMessage(this)?.let { return it }
    return toUserFacingErrorMessage(
        message = message,
        defaultMessage = defaultMessage
    )
}

/**
 * Trims the message and returns it, so "  Bad input " becomes "Bad input". Blank or
 * technical-looking text yields defaultMessage instead.
 */
fun toUserFacingErrorMessage(
    message: String?,
    defaultMessage: String? = null
): String? {
    val cleanMessage = message?.trim().orEmpty()
    if (cleanMessage.isBlank()) return defaultMessage
    return cleanMessage.takeUnless(::isTechnicalErrorText) ?: defaultMessage
}

/**
 * Both functions compile to static methods taking two strings in the same file class, so this one
 * needs its own JVM name.
 */
@JvmName("toUserFacingErrorMessageOrFallback")
fun String?.toUserFacingErrorMessage(fallback: String? = null): String? =
    toUserFacingErrorMessage(message = this, defaultMessage = fallback)

/**
 * Tries a nested "error" object first, then top-level fields. A string "error" counts as a code
 * only if it looks like one. For example, {"error":"RATE_LIMITED"} gives code RATE_LIMITED and
 * falls back to the raw body as message.
 */
private fun parseApiServiceErrorBody(body: String): ApiServiceError? {
    val raw = body.trim()
    if (raw.isBlank()) return null
    return runCatching {
        val root = JsonParser().parse(raw).asJsonObject
        val errorElement = root.objectValue("error")
        val errorCodeText = root.stringValue("error")
        ApiServiceError(
            code = errorElement?.stringValue("code")
                ?: root.stringValue("code")
                ?: errorCodeText?.takeIf { looksLikeErrorCode(it) },
            message = errorElement?.stringValue("message")
                ?: root.stringValue("message")
                ?: root.stringValue("msg")
                ?: errorCodeText?.takeUnless { looksLikeErrorCode(it) }
                ?: raw
        )
    }.getOrElse {
        // Non-JSON bodies, such as HTML pages, keep the raw text. toUserFacingErrorMessage later
        // rejects that text as technical.
        ApiServiceError(
            code = null,
            message = raw
        )
    }
}

private fun JsonObject.objectValue(key: String): JsonObject? =
    runCatching {
        get(key)
            ?.takeIf { !it.isJsonNull && it.isJsonObject }
            ?.asJsonObject
    }.getOrNull()

/**
 * Numbers and booleans come back as text. Blank strings are treated as absent, so the next
 * fallback in the elvis chain is used.
 */
private fun JsonObject.stringValue(key: String): String? =
    runCatching {
        get(key)
            ?.takeIf { !it.isJsonNull && it.isJsonPrimitive }
            ?.asString
            ?.takeIf { it.isNotBlank() }
    }.getOrNull()

private fun networkUserFacingMessage(error: Throwable): String? {
    val rawMessage = error.message.orEmpty()
    if (isNetworkTechnicalErrorText(rawMessage)) return "网络连接异常，请检查网络后重试"

    // The first cause that matches wins. The IOException branch must stay last because the other
    // listed types are subclasses of it.
    error.causes().forEach { cause ->
        when (cause) {
            is UnknownHostException -> return "网络连接异常，请检查网络后重试"
            is SocketTimeoutException -> return "网络请求超时，请稍后重试"
            is ConnectException -> return "网络连接失败，请稍后重试"
            is SSLException -> return "网络连接异常，请稍后重试"
            is IOException -> return "网络连接异常，请检查网络后重试"
        }
    }
    return null
}

private fun parsingUserFacingMessage(error: Throwable): String? {
    val rawMessage = error.message.orEmpty()
    if (isParsingTechnicalErrorText(rawMessage)) return "数据解析失败，请稍后重试"
    // The whole cause chain is checked, so a wrapped JsonParseException still counts as a parsing
    // failure.
    if (error.causes().any { it is JsonParseException || it is EOFException }) {
        return "数据解析失败，请稍后重试"
    }
    return null
}

private fun Throwable.causes(): Sequence<Throwable> =
    generateSequence(this) { it.cause }

/**
 * Only 409, 5xx and unlisted codes honour defaultMessage. The other listed statuses always return
 * their fixed text.
 */
private fun httpStatusUserFacingMessage(statusCode: Int?, defaultMessage: String?): String =
    when (statusCode) {
        401 -> "登录状态已过期，请重新登录"
        403 -> "暂时没有权限执行此操作"
        404 -> "请求的内容不存在，请稍后重试"
        408 -> "网络请求超时，请稍后重试"
        409 -> defaultMessage ?: "操作冲突，请刷新后重试"
        429 -> "操作太频繁，请稍后再试"
        in 500..599 -> defaultMessage ?: "服务暂时不可用，请稍后重试"
        else -> defaultMessage ?: "操作失败，请稍后重试"
    }

private fun isTechnicalErrorText(message: String): Boolean {
    val text = message.lowercase()
    // Length and a leading brace or bracket are checked on the original text. The marker list is
    // matched against the lowercased copy.
    if (message.length > 160) return true
    if (message.startsWith("{") || message.startsWith("[")) return true
    if (listOf(
            "<html",
            "<!doctype",
            "internal server error",
            "bad gateway",
            "gateway timeout",
            "service unavailable",
            "nginx",
            "exception",
            "parameter specified as non-null is null",
            "com.meldabex.moodly.",
            "retrofit2.",
            "okhttp3.",
            "java.net.",
            "javax.net."
        ).any(text::contains)
    ) {
        return true
    }
    return isNetworkTechnicalErrorText(message) || isParsingTechnicalErrorText(message)
}

private fun isNetworkTechnicalErrorText(message: String): Boolean {
    val text = message.lowercase()
    return text.contains("unable to resolve host") ||
        text.contains("no address associated with hostname") ||
        text.contains("failed to connect") ||
        text.contains("connection refused") ||
        text.contains("connection reset") ||
        text.contains("unknownhostexception") ||
        text.contains("sockettimeoutexception") ||
        text.contains("sslhandshakeexception") ||
        text.contains("timed out")
}

private fun isParsingTechnicalErrorText(message: String): Boolean {
    val text = message.lowercase()
    return (
        text.contains("json") &&
            (
                text.contains("parse") ||
                    text.contains("syntax") ||
                    text.contains("malformed") ||
                    text.contains("expected") ||
                    message.contains("解析")
                )
        ) ||
        text.contains("unexpected end of") ||
        text.contains("use jsonreader.setlenient")
}

/**
 * The text must start with an uppercase letter and have at least three characters from the set, so
 * "E1" fails and "ERR_X" passes.
 */
private fun looksLikeErrorCode(value: String): Boolean =
    value.matches(Regex("[A-Z][A-Z0-9_.-]{2,}"))

/**
 * Codes on this list let a 5xx response show its own server message. A null code matches none of
 * them.
 */
private fun isExplicitUserFacingCode(code: String?): Boolean =
    code.equals("ASR_UNAVAILABLE", ignoreCase = true) ||
        code.equals("ASR_EMPTY_RESULT", ignoreCase = true) ||
        code.equals("VOICE_UPLOAD_FAILED", ignoreCase = true)

private fun isExplicitUserFacingMessage(message: String?): Boolean {
    val text = message ?: return false
    return text.contains("没听清") ||
        text.contains("语音识别") ||
        text.contains("语音上传")
}
