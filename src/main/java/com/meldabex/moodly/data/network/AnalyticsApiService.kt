/*
 * Retrofit endpoint that posts a single analytics event as a JSON body and suspends until the
 * wrapped tracking response arrives.
 */
package com.meldabex.moodly.data.network

import com.meldabex.moodly.data.model.AnalyticsEventRequest
import com.meldabex.moodly.data.model.AnalyticsTrackResponse
import com.meldabex.moodly.data.model.ApiResponse

import retrofit2.http.Body
import retrofit2.http.POST

interface AnalyticsApiService {
    @POST("v1/analytics/events")
    suspend fun trackEvent(
        @Body request: AnalyticsEventRequest
    ): ApiResponse<AnalyticsTrackResponse>
}
