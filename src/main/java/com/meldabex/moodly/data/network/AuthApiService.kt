/*
 * Retrofit endpoints for sign-in by code or WeChat, sending verification codes, binding a phone
 * number and refreshing a token. Each suspend function returns the decoded body directly. With
 * Retrofit, a non-2xx status therefore surfaces as an HttpException rather than a value. Callers
 * must catch it to read server errors.
 */
package com.meldabex.moodly.data.network

import com.meldabex.moodly.data.model.AuthBindResponse
import com.meldabex.moodly.data.model.BindPhoneRequest
import com.meldabex.moodly.data.model.LoginRequest
import com.meldabex.moodly.data.model.LoginResponse
import com.meldabex.moodly.data.model.RefreshTokenRequest
import com.meldabex.moodly.data.model.RefreshTokenResponse
import com.meldabex.moodly.data.model.SendCodeRequest
import com.meldabex.moodly.data.model.SendCodeResponse
import com.meldabex.moodly.data.model.WechatLoginRequest
import retrofit2.http.Body
import retrofit2.http.POST

interface AuthApiService {
    @POST("v1/auth/login")
    suspend fun login(@Body request: LoginRequest): LoginResponse

    @POST("v1/auth/wechat-signin")
    suspend fun wechatLogin(@Body request: WechatLoginRequest): LoginResponse

    @POST("v1/auth/send-code")
    suspend fun sendCode(@Body request: SendCodeRequest): SendCodeResponse

    /**
     * Takes the same request type as sendCode but posts it to the phone-binding route, so the
     * server issues a binding code rather than a login code.
     */
    @POST("v1/auth/bind/phone/send-code")
    suspend fun sendPhoneBindingCode(@Body request: SendCodeRequest): SendCodeResponse

    @POST("v1/auth/bind/phone")
    suspend fun bindPhone(@Body request: BindPhoneRequest): AuthBindResponse

    /**
     * Goes through the same client interceptors as other calls when this service shares that
     * client. The token header is then added from whatever AuthTokenStore holds at that moment.
     */
    @POST("v1/auth/refresh")
    suspend fun refresh(@Body request: RefreshTokenRequest): RefreshTokenResponse
}
