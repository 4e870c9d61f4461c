/*
 * Declares the Retrofit endpoints that fetch experiment bootstrap data and record exposures, each
 * returning an ApiResponse envelope.
 */
package com.meldabex.moodly.data.network

import com.meldabex.moodly.data.model.ApiResponse
import com.meldabex.moodly.data.model.ExperimentBootstrapResponse
import com.meldabex.moodly.data.model.ExperimentExposureRequest
import com.meldabex.moodly.data.model.ExperimentExposureResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface ExperimentApiService {
    /**
     * Only the two platform values default to android; both app version values have no default and
     * must be supplied by the caller.
     */
    @GET("v1/experiments/bootstrap")
    suspend fun getBootstrap(
        @Header("x-platform") platformHeader: String = "android",
        @Header("x-app-version") appVersionHeader: String,
        @Query("platform") platform: String = "android",
        @Query("app_version") appVersion: String,
    ): ApiResponse<ExperimentBootstrapResponse>

    /**
     * Suspends until the server replies; the exposure request object is sent as the HTTP body.
     */
    @POST("v1/experiments/exposures")
    suspend fun recordExposure(
        @Body request: ExperimentExposureRequest,
    ): ApiResponse<ExperimentExposureResponse>
}
