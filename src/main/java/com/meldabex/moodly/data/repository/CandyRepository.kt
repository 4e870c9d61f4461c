/*
 * Contract for buying candy, voice cards and voice-call cards. Each product line has the same
 * three steps: list its packages, create an order for a package and payment channel, then look up
 * that order's status by its id. A paged candy transaction history sits beside them. Every call
 * suspends and reports its outcome as a Resource.
 */
package com.meldabex.moodly.data.repository

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.CandyOrderResponse
import com.meldabex.moodly.data.model.CandyOrderStatusResponse
import com.meldabex.moodly.data.model.CandyPackagesResponse
import com.meldabex.moodly.data.model.CandyTransactionListResponse
import com.meldabex.moodly.data.model.VoiceCallCardOrderResponse
import com.meldabex.moodly.data.model.VoiceCallCardOrderStatusResponse
import com.meldabex.moodly.data.model.VoiceCallCardPackagesResponse
import com.meldabex.moodly.data.model.VoiceCardOrderResponse
import com.meldabex.moodly.data.model.VoiceCardOrderStatusResponse
import com.meldabex.moodly.data.model.VoiceCardPackagesResponse

interface CandyRepository {
    suspend fun getPackages(): Resource<CandyPackagesResponse>
    /**
     * payChannel defaults to alipay when the caller names none, and the two card order methods
     * below use the same default.
     */
    suspend fun createOrder(packageId: String, payChannel: String = "alipay"): Resource<CandyOrderResponse>
    suspend fun getOrderStatus(orderId: String): Resource<CandyOrderStatusResponse>
    /**
     * type defaults to all and page to 1, so a bare call reads the first page of every transaction
     * kind.
     */
    suspend fun getTransactions(type: String = "all", page: Int = 1): Resource<CandyTransactionListResponse>
    suspend fun getVoiceCardPackages(): Resource<VoiceCardPackagesResponse>
    /**
     * With no arguments this orders the voice_card_1 package through alipay.
     */
    suspend fun createVoiceCardOrder(
        packageId: String = "voice_card_1",
        payChannel: String = "alipay",
    ): Resource<VoiceCardOrderResponse>

    suspend fun getVoiceCardOrderStatus(orderId: String): Resource<VoiceCardOrderStatusResponse>

    suspend fun getVoiceCallCardPackages(): Resource<VoiceCallCardPackagesResponse>

    /**
     * With no arguments this orders the voice_call_minutes_20 package through alipay.
     */
    suspend fun createVoiceCallCardOrder(
        packageId: String = "voice_call_minutes_20",
        payChannel: String = "alipay",
    ): Resource<VoiceCallCardOrderResponse>

    suspend fun getVoiceCallCardOrderStatus(orderId: String): Resource<VoiceCallCardOrderStatusResponse>
}
