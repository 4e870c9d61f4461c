/*
 * Declares VIP plan, subscription and order operations. Two prefetch calls and two cached getters
 * return plain values rather than a Resource, so they carry no error to the caller. The remaining
 * calls wrap their results in a Resource. clearPlansCache is the only call that is not suspend.
 */
package com.meldabex.moodly.data.repository

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.VipCancelSubscriptionResponse
import com.meldabex.moodly.data.model.VipOrderResponse
import com.meldabex.moodly.data.model.VipOrderStatusResponse
import com.meldabex.moodly.data.model.VipPlansResponse
import com.meldabex.moodly.data.model.VipSubscriptionSignResponse
import com.meldabex.moodly.data.model.VipSubscriptionStatus

interface VipRepository {
    suspend fun prefetchPlansIfNeeded()
    suspend fun prefetchPaywallIfNeeded()
    /**
     * Returns null rather than a Resource when no plans value is available from this call.
     */
    suspend fun getCachedPlans(): VipPlansResponse?
    suspend fun getCachedSubscriptionStatus(): VipSubscriptionStatus?
    suspend fun getPlans(forceRefresh: Boolean = false): Resource<VipPlansResponse>
    suspend fun getSubscriptionStatus(): Resource<VipSubscriptionStatus>
    suspend fun createSubscriptionSign(planId: String): Resource<VipSubscriptionSignResponse>
    suspend fun cancelSubscription(): Resource<VipCancelSubscriptionResponse>
    /**
     * When the caller passes no channel, "alipay" is used.
     */
    suspend fun createOrder(planId: String, payChannel: String = "alipay"): Resource<VipOrderResponse>
    suspend fun getOrderStatus(orderId: String): Resource<VipOrderStatusResponse>
    fun clearPlansCache()
}
