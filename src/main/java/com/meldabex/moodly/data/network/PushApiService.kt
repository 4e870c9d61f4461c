/*
 * Binds and unbinds the push device through POST calls whose replies come wrapped in ApiResponse,
 * unlike the phone service's bare bodies.
 */
package com.meldabex.moodly.data.network

import com.meldabex.moodly.data.model.ApiResponse
import com.meldabex.moodly.data.model.PushDeviceBindRequest
import com.meldabex.moodly.data.model.PushDeviceResponse
import com.meldabex.moodly.data.model.PushDeviceUnbindRequest
import retrofit2.http.Body
import retrofit2.http.POST

interface PushApiService {
    @POST("v1/push/devices/bind")
    suspend fun bind(@Body request: PushDeviceBindRequest): ApiResponse<PushDeviceResponse>

    @POST("v1/push/devices/unbind")
    suspend fun unbind(@Body request: PushDeviceUnbindRequest): ApiResponse<PushDeviceResponse>
}
