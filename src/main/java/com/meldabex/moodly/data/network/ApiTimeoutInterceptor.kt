/*
 * Applies per-request connect, read and write timeouts in seconds, chosen by ApiTimeoutPolicy from
 * the method and URL. They replace the client defaults for this call only.
 */
package com.meldabex.moodly.data.network

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.Response

class ApiTimeoutInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val spec = ApiTimeoutPolicy.forRequest(request.method, request.url)

        return chain
            .withConnectTimeout(spec.connectSeconds, TimeUnit.SECONDS)
            .withReadTimeout(spec.readSeconds, TimeUnit.SECONDS)
            .withWriteTimeout(spec.writeSeconds, TimeUnit.SECONDS)
            .proceed(request)
    }
}
