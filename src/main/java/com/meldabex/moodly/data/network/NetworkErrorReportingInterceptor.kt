/*
 * Reports failed API calls to both GlobalAnalytics and GlobalClientLogReporter, then hands the
 * response or exception back unchanged. A call counts as failed when the HTTP status is 400 or
 * above, or when an IOException is thrown. intercept times each call and classifies the outcome.
 * report sends the shared fields to both sinks. endpointKey turns the URL path into a
 * low-cardinality key by replacing segments that look like ids with "arg".
 */
package com.meldabex.moodly.data.network

import com.meldabex.moodly.integration.analytics.GlobalAnalytics
import com.meldabex.moodly.integration.logging.GlobalClientLogReporter
import java.io.IOException
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

class NetworkErrorReportingInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Uploads to the analytics and client-log event paths pass straight through, so their own
        // failures are never reported.
        if (shouldSkipTelemetry(request.url)) {
            return chain.proceed(request)
        }

        val startNs = System.nanoTime()
        return try {
            val response = chain.proceed(request)
            // Integer division truncates to whole milliseconds, e.g. 1,999,999 ns gives 1.
            val durationMs = (System.nanoTime() - startNs) / 1_000_000
            if (response.code >= 400) {
                // Retryable covers 408, 429 and any 5xx, so 404 reports false and 503 reports
                // true. The response itself is returned untouched and its body is not read.
                report(
                    url = request.url,
                    method = request.method,
                    httpStatus = response.code,
                    errorType = "http",
                    errorCode = "http_${response.code}",
                    durationMs = durationMs,
                    retryable = response.code == 408 || response.code == 429 || response.code >= 500
                )
            }
            response
        } catch (throwable: IOException) {
            val durationMs = (System.nanoTime() - startNs) / 1_000_000
            // Only IOException is caught. The exception's simple class name, such as
            // SocketTimeoutException, becomes the error code, and no status is sent.
            report(
                url = request.url,
                method = request.method,
                httpStatus = null,
                errorType = "network",
                errorCode = throwable::class.java.simpleName,
                durationMs = durationMs,
                retryable = true
            )
            // Rethrown so the caller still sees the network failure after it has been reported.
            throw throwable
        }
    }

    private fun report(
        url: HttpUrl,
        method: String,
        httpStatus: Int?,
        errorType: String,
        errorCode: String,
        durationMs: Long,
        retryable: Boolean
    ) {
        val endpoint = endpointKey(url)
        // Host and scheme go only to the client log as context, not to analytics.
        val properties = mapOf(
            "host" to url.host,
            "scheme" to url.scheme
        )
        GlobalAnalytics.trackApiError(
            endpointKey = endpoint,
            method = method,
            httpStatus = httpStatus,
            errorType = errorType,
            errorCode = errorCode,
            durationMs = durationMs,
            retryable = retryable
        )
        GlobalClientLogReporter.logApiError(
            endpointKey = endpoint,
            method = method,
            httpStatus = httpStatus,
            errorType = errorType,
            errorCode = errorCode,
            durationMs = durationMs,
            context = properties
        )
    }

    private fun shouldSkipTelemetry(url: HttpUrl): Boolean {
        val path = url.encodedPath
        return path.contains("/analytics/events") || path.contains("/client-logs/events")
    }

    private fun endpointKey(url: HttpUrl): String {
        val segments = url.encodedPathSegments
            .filter { it.isNotBlank() }
            .map { segment ->
                if (isLikelyDynamicPathSegment(segment)) {
                    "arg"
                } else {
                    GlobalAnalytics.stableName(segment, "path")
                }
            }
        // A URL with no non-blank segments, such as a bare host with "/", falls back to the host
        // name. For example, /chat/v1/phone/app/42 yields five parts joined by "_", and the last
        // one is "arg".
        return segments.ifEmpty { listOf(url.host) }.joinToString("_")
    }

    private fun isLikelyDynamicPathSegment(value: String): Boolean {
        // Any segment of 12 or more characters counts as dynamic whatever its content, and so does
        // an all-digit one such as "42".
        if (value.length >= 12) return true
        if (value.all { it.isDigit() }) return true
        return value.matches(Regex("[0-9a-fA-F-]{16,}"))
    }
}
