/*
 * Declares the Retrofit endpoints for binding the account to a WeChat official account. The client
 * fetches a QR code, checks its status with an activation ID, reads or changes which character the
 * binding uses, and unbinds. Each response is wrapped in ApiResponse.
 */
package com.meldabex.moodly.data.network

import com.meldabex.moodly.data.model.ApiResponse
import com.meldabex.moodly.data.model.UpdateWeChatMpBindingRequest
import com.meldabex.moodly.data.model.WeChatMpBinding
import com.meldabex.moodly.data.model.WeChatMpQrCode
import com.meldabex.moodly.data.model.WeChatMpQrCodeStatus
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface WeChatMpApiService {
    @GET("v1/wechat-mp/binding")
    suspend fun fetchBinding(): ApiResponse<WeChatMpBinding>

    /**
     * When bindCharacterId is null, Retrofit leaves the bind_character_id parameter out of the
     * URL.
     */
    @GET("v1/wechat-mp/qrcode")
    suspend fun fetchQrCode(
        @Query("bind_character_id") bindCharacterId: String? = null
    ): ApiResponse<WeChatMpQrCode>

    @GET("v1/wechat-mp/qrcode/status")
    suspend fun fetchQrCodeStatus(
        @Query("activation_id") activationId: String
    ): ApiResponse<WeChatMpQrCodeStatus>

    @POST("v1/wechat-mp/binding/character")
    suspend fun updateBindingCharacter(
        @Body request: UpdateWeChatMpBindingRequest
    ): ApiResponse<WeChatMpBinding>

    /**
     * Unbinding returns a WeChatMpBinding payload, just as reading or updating the binding does.
     */
    @DELETE("v1/wechat-mp/binding")
    suspend fun unbind(): ApiResponse<WeChatMpBinding>
}
