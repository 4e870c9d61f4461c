/*
 * Refreshes the access token when OkHttp reports an authentication failure and retries the failed
 * request once with the new token. authenticate first gives up after one retry. Under a lock, it
 * then either reuses a token that another thread has already stored or calls refreshTokens, which
 * posts the refresh token to the auth endpoint. It saves the returned pair before building the
 * retry. Returning null at any step lets the original failing response reach the caller.
 */
package com.meldabex.moodly.data.network

import com.meldabex.moodly.config.AppEnvironment
import com.meldabex.moodly.data.auth.AuthTokenStore
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.Authenticator
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.Route
import org.json.JSONException
import org.json.JSONObject

@Singleton
class TokenAuthenticator @Inject constructor(
    private val authTokenStore: AuthTokenStore
) : Authenticator {
    override fun authenticate(route: Route?, response: Response): Request? {
        // A count of 1 is the first failure; a count of 2 means the retried request failed as
        // well, so no second refresh is attempted.
        if (responseCount(response) >= 2) {
            return null
        }
        authTokenStore.ensureHydratedBlocking()
        val refreshToken = authTokenStore.getCurrentRefreshToken() ?: return null

        // The singleton instance is the lock, so concurrent failures refresh only once. Threads
        // that wait find a stored token different from the one they sent and simply retry with it.
        return synchronized(this) {
            val requestAuthHeader = response.request.header("Authorization")
                ?.removePrefix("Bearer ")
                ?.trim()
            val latestToken = authTokenStore.getCurrentToken()

            // Refresh only if the stored token is missing or is the one that just failed.
            if (latestToken.isNullOrBlank() || latestToken == requestAuthHeader) {
                val refreshed = refreshTokens(refreshToken) ?: return@synchronized null
                authTokenStore.saveAuthBlocking(
                    token = refreshed.first,
                    refreshToken = refreshed.second,
                    isVip = false
                )
                response.request.newBuilder()
                    .header("Authorization", "Bearer ${refreshed.first}")
                    .build()
            } else {
                response.request.newBuilder()
                    .header("Authorization", "Bearer $latestToken")
                    .build()
            }
        }
    }

    private fun refreshTokens(refreshToken: String): Pair<String, String>? {
        val requestBody = JSONObject()
            .put("refresh_token", refreshToken)
            .toString()
            .toRequestBody("application/json".toMediaType())

        val refreshRequest = Request.Builder()
            .url("${AppEnvironment.apiBaseUrl}/v1/auth/refresh")
            .post(requestBody)
            .header("Content-Type", "application/json")
            .build()

        // A fresh client built with defaults has no authenticator, so a 401 from the refresh
        // endpoint comes back here instead of re-entering authenticate.
        val refreshClient = OkHttpClient.Builder().build()
        return try {
            refreshClient.newCall(refreshRequest).execute().use { refreshResponse ->
                if (!refreshResponse.isSuccessful) return null
                val responseText = refreshResponse.body?.string().orEmpty()
                if (responseText.isBlank()) return null
                val data = JSONObject(responseText)
                // optString returns an empty string for a missing key, and the blank checks below
                // turn that into null.
                val newToken = data.optString("token")
                val newRefreshToken = data.optString("refresh_token")
                if (newToken.isBlank()) return null
                if (newRefreshToken.isBlank()) return null
                newToken to newRefreshToken
            }
        } catch (_: IOException) {
            null
        } catch (_: JSONException) {
            null
        }
    }

    private fun responseCount(response: Response): Int {
        var count = 1
        var current = response.priorResponse
        while (current != null) {
            count++
            current = current.priorResponse
        }
        return count
    }
}
