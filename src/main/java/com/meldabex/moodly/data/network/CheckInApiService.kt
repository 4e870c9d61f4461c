/*
 * Retrofit endpoints that fetch check-in info and perform a check-in, both wrapped in ApiResponse.
 */
package com.meldabex.moodly.data.network

import com.meldabex.moodly.data.model.ApiResponse
import com.meldabex.moodly.data.model.CheckInDoRequest
import com.meldabex.moodly.data.model.CheckInDoResponse
import com.meldabex.moodly.data.model.CheckInInfoResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface CheckInApiService {
    @GET("v1/check-in/info")
    suspend fun getInfo(): ApiResponse<CheckInInfoResponse>

    /**
     * Omitting the argument sends a default-constructed CheckInDoRequest as the body.
     */
    @POST("v1/check-in/do")
    suspend fun doCheckIn(@Body request: CheckInDoRequest = CheckInDoRequest()): ApiResponse<CheckInDoResponse>
}
