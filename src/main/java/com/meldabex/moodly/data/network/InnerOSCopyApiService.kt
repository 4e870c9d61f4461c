package com.meldabex.moodly.data.network

import com.meldabex.moodly.data.model.ApiResponse
import com.meldabex.moodly.data.model.InnerOSCopyEvent
import com.meldabex.moodly.data.model.InnerOSCopyResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

/** 内心OS文案实验 Retrofit 服务。 */
interface InnerOSCopyApiService {
    /** GET /v1/experiments/inner-os-copy 拉取实验变体。 */
    @GET("v1/experiments/inner-os-copy")
    suspend fun fetch(
        @Header("x-platform") platform: String = "android",
        @Header("x-app-version") version: String = "1.2.5",
    ): ApiResponse<InnerOSCopyResponse>

    /** POST /v1/experiments/inner-os-copy/events 记录实验事件。 */
    @POST("v1/experiments/inner-os-copy/events")
    suspend fun record(
        @Body event: InnerOSCopyEvent,
        @Header("x-platform") platform: String = "android",
        @Header("x-app-version") version: String = "1.2.5",
    ): ApiResponse<Map<String, Boolean>>
}
