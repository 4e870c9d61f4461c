/*
 * OkHttp interceptor that stamps every outgoing request with auth and client headers before
 * passing it on. It first makes sure the token store is loaded, then adds a bearer token if one
 * exists. Platform, device id, app version and capability headers are added next. It fills in
 * Content-Type only for bodies that lack one.
 */
package com.meldabex.moodly.data.network

import android.content.Context
import com.meldabex.moodly.core.VersionNameComparator
import com.meldabex.moodly.data.auth.AuthTokenStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.Response
import kotlin.text.Regex

class AuthTokenInterceptor @Inject constructor(
    private val authTokenStore: AuthTokenStore,
    @ApplicationContext private val context: Context,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // Blocks this OkHttp worker thread until stored tokens are loaded; without it, early
        // requests could read an empty token and go out unauthenticated.
        authTokenStore.ensureHydratedBlocking()
        val token = authTokenStore.getCurrentToken()
        val originalRequest = chain.request()
        val requestBuilder = originalRequest.newBuilder()

        if (!token.isNullOrBlank()) {
            // header() replaces any Authorization already set on the request rather than adding a
            // second one.
            requestBuilder.header("Authorization", "Bearer $token")
        }
        requestBuilder.header("X-Platform", "android")
        requestBuilder.header("device-id", DeviceIdProvider.deviceId(context))
        // The same version literal is checked in clientCapabilities, so the two need to change
        // together.
        requestBuilder.header("x-app-version", "1.2.5")
        val clientCapabilities = clientCapabilities()
        if (clientCapabilities.isNotBlank()) {
            requestBuilder.header("x-client-capabilities", clientCapabilities)
        }

        // Requests without a body, such as GET and DELETE, are left alone; a body with no content
        // type of its own gets "application/json".
        if (originalRequest.body != null && originalRequest.header("Content-Type").isNullOrBlank()) {
            requestBuilder.header(
                "Content-Type",
                originalRequest.body?.contentType()?.toString() ?: "application/json",
            )
        }

        return chain.proceed(requestBuilder.build())
    }

    private fun clientCapabilities(): String {
        val version = "1.2.5".trim()
        // Accepts dotted digits only, e.g. "1.2.5"; "1.2.5-beta" fails and no capability header is
        // sent.
        if (!version.matches(Regex("""^\d+(?:\.\d+)*$"""))) {
            return ""
        }
        // A negative result means older than 1.0.9; "1.2.5" compares higher, so the full list is
        // returned.
        if (VersionNameComparator.compare(version, "1.0.9") < 0) {
            return ""
        }
        return "dynamic_injection,reply_mode,action_bubble,quote_reply"
    }
}
