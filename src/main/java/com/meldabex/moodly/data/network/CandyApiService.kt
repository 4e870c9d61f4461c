/*
 * Retrofit endpoints for candy, voice-card and voice-call-card purchases, plus the candy
 * transaction history. Each product follows the same flow: list packages, create an order, then
 * fetch that order by id to check its status. Every response is wrapped in ApiResponse. Under
 * ApiTimeoutPolicy, none of these paths hits a path rule, so GETs get 15 s reads and POSTs 30 s.
 */
package com.meldabex.moodly.data.network

import com.meldabex.moodly.data.model.ApiResponse
import com.meldabex.moodly.data.model.CandyOrderResponse
import com.meldabex.moodly.data.model.CandyOrderStatusResponse
import com.meldabex.moodly.data.model.CandyPackagesResponse
import com.meldabex.moodly.data.model.CandyTransactionListResponse
import com.meldabex.moodly.data.model.CreateCandyOrderRequest
import com.meldabex.moodly.data.model.CreateVoiceCallCardOrderRequest
import com.meldabex.moodly.data.model.CreateVoiceCardOrderRequest
import com.meldabex.moodly.data.model.VoiceCallCardOrderResponse
import com.meldabex.moodly.data.model.VoiceCallCardOrderStatusResponse
import com.meldabex.moodly.data.model.VoiceCallCardPackagesResponse
import com.meldabex.moodly.data.model.VoiceCardOrderResponse
import com.meldabex.moodly.data.model.VoiceCardOrderStatusResponse
import com.meldabex.moodly.data.model.VoiceCardPackagesResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface CandyApiService {
    @GET("v1/candy/packages")
    suspend fun getPackages(): ApiResponse<CandyPackagesResponse>

    @GET("v1/candy/voice-cards/packages")
    suspend fun getVoiceCardPackages(): ApiResponse<VoiceCardPackagesResponse>

    /**
     * The order id in the returned response is what getVoiceCardOrderStatus expects as order_id.
     */
    @POST("v1/candy/voice-cards/orders")
    suspend fun createVoiceCardOrder(@Body request: CreateVoiceCardOrderRequest): ApiResponse<VoiceCardOrderResponse>

    /**
     * Retrofit URL-encodes orderId into the path, so ids containing "/" stay one segment.
     */
    @GET("v1/candy/voice-cards/orders/{order_id}")
    suspend fun getVoiceCardOrderStatus(@Path("order_id") orderId: String): ApiResponse<VoiceCardOrderStatusResponse>

    @GET("v1/candy/voice-call-cards/packages")
    suspend fun getVoiceCallCardPackages(): ApiResponse<VoiceCallCardPackagesResponse>

    /**
     * "voice-call-cards" is not the "/voice-call/" segment that ApiTimeoutPolicy matches, so this
     * gets the default 30 s, not 120 s.
     */
    @POST("v1/candy/voice-call-cards/orders")
    suspend fun createVoiceCallCardOrder(@Body request: CreateVoiceCallCardOrderRequest): ApiResponse<VoiceCallCardOrderResponse>

    @GET("v1/candy/voice-call-cards/orders/{order_id}")
    suspend fun getVoiceCallCardOrderStatus(@Path("order_id") orderId: String): ApiResponse<VoiceCallCardOrderStatusResponse>

    /**
     * Plain candy orders; pair with getOrderStatus using the id this returns.
     */
    @POST("v1/candy/orders")
    suspend fun createOrder(@Body request: CreateCandyOrderRequest): ApiResponse<CandyOrderResponse>

    @GET("v1/candy/orders/{order_id}")
    suspend fun getOrderStatus(@Path("order_id") orderId: String): ApiResponse<CandyOrderStatusResponse>

    /**
     * With no arguments, this requests the first page of 20 entries of every type; page numbering
     * starts at 1.
     */
    @GET("v1/candy/transactions")
    suspend fun getTransactions(
        @Query("type") type: String = "all",
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20,
    ): ApiResponse<CandyTransactionListResponse>
}
