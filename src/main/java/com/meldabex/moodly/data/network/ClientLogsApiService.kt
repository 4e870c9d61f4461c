/*
 * Declares the single Retrofit call that posts a client log event as the request body and returns
 * the tracking result wrapped in ApiResponse.
 */
package com.meldabex.moodly.data.network

import com.meldabex.moodly.data.model.ApiResponse
import com.meldabex.moodly.data.model.ClientLogEventRequest
import com.meldabex.moodly.data.model.ClientLogTrackResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface ClientLogsApiService {
    @POST("v1/client-logs/events")
    suspend fun trackEvent(@Body request: ClientLogEventRequest): ApiResponse<ClientLogTrackResponse>
}
