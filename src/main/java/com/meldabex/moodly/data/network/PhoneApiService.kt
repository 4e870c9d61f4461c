/*
 * Declares the phone endpoints as Retrofit suspend functions that return parsed bodies directly. A
 * non-2xx reply therefore surfaces as an HttpException rather than as a value.
 */
package com.meldabex.moodly.data.network

import com.meldabex.moodly.data.model.PhoneAppResponse
import com.meldabex.moodly.data.model.PhoneEntryEventsRequest
import com.meldabex.moodly.data.model.PhoneEntryState
import com.meldabex.moodly.data.model.PhoneHomeResponse
import com.meldabex.moodly.data.model.PhoneOkResponse
import com.meldabex.moodly.data.model.PhoneReturnRequest
import com.meldabex.moodly.data.model.PhoneUnlockRequest
import com.meldabex.moodly.data.model.PhoneUnlockResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Phone mini-app API.
 */
interface PhoneApiService {

    /**
     * Each lookup is scoped to one character through the character_id query parameter.
     */
    @GET("chat/v1/phone/home")
    suspend fun fetchHome(@Query("character_id") characterId: String): PhoneHomeResponse

    @POST("chat/v1/phone/unlock")
    suspend fun unlock(@Body request: PhoneUnlockRequest): PhoneUnlockResponse

    @GET("chat/v1/phone/entry")
    suspend fun fetchEntry(@Query("character_id") characterId: String): PhoneEntryState

    @POST("chat/v1/phone/entry/events")
    suspend fun reportEntryEvents(@Body request: PhoneEntryEventsRequest): PhoneOkResponse

    /**
     * key fills a path segment. In the error reporter's endpoint key, a short non-numeric key goes
     * through GlobalAnalytics.stableName, while one of 12 or more characters or all digits becomes
     * "arg".
     */
    @GET("chat/v1/phone/app/{key}")
    suspend fun fetchApp(
        @Path("key") key: String,
        @Query("character_id") characterId: String
    ): PhoneAppResponse

    @POST("chat/v1/phone/return")
    suspend fun reportReturn(@Body request: PhoneReturnRequest): PhoneOkResponse
}
