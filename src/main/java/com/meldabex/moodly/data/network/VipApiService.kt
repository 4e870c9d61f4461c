/*
 * Declares the Retrofit endpoints for VIP plans, one-off orders, Alipay pay-and-sign
 * subscriptions, order status lookup, subscription status and cancellation. Every call is a
 * suspend function whose payload comes wrapped in ApiResponse. Platform and app version go as
 * query parameters with defaults that callers may override.
 */
package com.meldabex.moodly.data.network

import com.meldabex.moodly.data.model.ApiResponse
import com.meldabex.moodly.data.model.CreateVipOrderRequest
import com.meldabex.moodly.data.model.CreateVipSubscriptionRequest
import com.meldabex.moodly.data.model.EmptyJsonRequest
import com.meldabex.moodly.data.model.VipCancelSubscriptionResponse
import com.meldabex.moodly.data.model.VipOrderResponse
import com.meldabex.moodly.data.model.VipOrderStatusResponse
import com.meldabex.moodly.data.model.VipPlansResponse
import com.meldabex.moodly.data.model.VipSubscriptionSignResponse
import com.meldabex.moodly.data.model.VipSubscriptionStatus
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface VipApiService {
    /**
     * Unless the caller passes other values, the plans request always sends platform=android and
     * the fixed app_version shown.
     */
    @GET("v1/vip/plans")
    suspend fun getPlans(
        @Query("platform") platform: String = "android",
        @Query("app_version") appVersion: String = "1.2.5"
    ): ApiResponse<VipPlansResponse>

    /**
     * The order details travel in the JSON body, while platform is appended to the URL as a query
     * parameter.
     */
    @POST("v1/vip/orders")
    suspend fun createOrder(
        @Body request: CreateVipOrderRequest,
        @Query("platform") platform: String = "android"
    ): ApiResponse<VipOrderResponse>

    @POST("v1/vip/subscriptions/alipay/pay-and-sign")
    suspend fun signAlipaySubscription(
        @Body request: CreateVipSubscriptionRequest,
        @Query("platform") platform: String = "android"
    ): ApiResponse<VipSubscriptionSignResponse>

    /**
     * Retrofit encodes orderId as a single path segment, so a slash in the ID does not add path
     * levels.
     */
    @GET("v1/vip/orders/{order_id}")
    suspend fun getOrderStatus(
        @Path("order_id") orderId: String
    ): ApiResponse<VipOrderStatusResponse>

    @GET("v1/vip/subscriptions/status")
    suspend fun getSubscriptionStatus(): ApiResponse<VipSubscriptionStatus>

    /**
     * The empty request object is a default so that the POST always carries a body.
     */
    @POST("v1/vip/subscriptions/cancel")
    suspend fun cancelSubscription(
        @Body request: EmptyJsonRequest = EmptyJsonRequest()
    ): ApiResponse<VipCancelSubscriptionResponse>
}
