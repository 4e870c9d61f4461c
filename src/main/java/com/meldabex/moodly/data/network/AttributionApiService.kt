/*
 * Retrofit endpoint that posts one attribution event together with platform, app version and
 * channel headers. It returns the raw Response, so an error status comes back to the caller as a
 * value instead of being thrown.
 */
package com.meldabex.moodly.data.network

import com.meldabex.moodly.data.model.AttributionEventRequest
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface AttributionApiService {
    @POST("log/attribution/moodly")
    suspend fun reportEvent(
        @Header("x-platform") platformHeader: String,
        @Header("x-app-version") appVersionHeader: String,
        @Header("x-app-channel") appChannelHeader: String,
        @Body request: AttributionEventRequest,
    ): Response<ResponseBody>
}
