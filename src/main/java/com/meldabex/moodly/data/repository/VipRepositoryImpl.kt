/*
 * Serves VIP paywall data for the signed-in user. Plan lists are cached in memory and in
 * SharedPreferences under a per-user key, subscription status is cached only in memory, and order,
 * signing and cancel calls go straight to the API. Every API result becomes a Resource: success
 * only when code is 0 and data is non-null, otherwise an error with a user-facing message, and
 * thrown errors are caught and wrapped. Cache paths first await token-store hydration so that the
 * user key reflects the restored session.
 */
package com.meldabex.moodly.data.repository

import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock
import com.google.gson.Gson
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.auth.AuthTokenStore
import com.meldabex.moodly.data.model.CreateVipOrderRequest
import com.meldabex.moodly.data.model.CreateVipSubscriptionRequest
import com.meldabex.moodly.data.model.VipCancelSubscriptionResponse
import com.meldabex.moodly.data.model.VipOrderResponse
import com.meldabex.moodly.data.model.VipOrderStatusResponse
import com.meldabex.moodly.data.model.VipPlansResponse
import com.meldabex.moodly.data.model.VipSubscriptionSignResponse
import com.meldabex.moodly.data.model.VipSubscriptionStatus
import com.meldabex.moodly.data.network.VipApiService
import com.meldabex.moodly.data.network.toUserFacingErrorMessage
import com.meldabex.moodly.data.network.toUserFacingMessage
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Singleton scope means every caller shares the same in-memory cache fields and mutex.
 */
@Singleton
class VipRepositoryImpl @Inject constructor(
    private val api: VipApiService,
    private val gson: Gson,
    private val tokenStore: AuthTokenStore,
    @ApplicationContext context: Context,
) : VipRepository {
    companion object {
        private const val PLANS_PREFS_NAME = "vip_plans_cache_v2_android_payandsign"
        private const val KEY_PAYLOAD_PREFIX = "payload_"
        private const val KEY_FETCHED_AT_PREFIX = "fetched_at_"
        /**
         * Two minutes: the freshness limit for in-memory plans and status, and for persisted plans
         * read by getPlans.
         */
        private const val PLANS_CACHE_TTL_MILLIS = 2 * 60_000L
        /**
         * Seven days: only getCachedPlans accepts persisted plans this old.
         */
        private const val PERSISTED_PLANS_MAX_AGE_MILLIS = 7 * 24 * 60 * 60_000L
    }

    private var cachedPlans: VipPlansResponse? = null
    /**
     * Measured on elapsedRealtime, not the wall clock, so changes to the device clock do not
     * affect it.
     */
    private var cachedPlansAtMillis: Long = 0L
    private var cachedPlansUserId: String? = null
    private var cachedSubscriptionStatus: VipSubscriptionStatus? = null
    private var cachedSubscriptionStatusAtMillis: Long = 0L
    private var cachedSubscriptionStatusUserId: String? = null
    /**
     * Serializes the slow path of getPlans so that concurrent callers do not each start a network
     * fetch.
     */
    private val plansCacheMutex = Mutex()
    private val plansPrefs: SharedPreferences =
        context.getSharedPreferences(PLANS_PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Never touches the network: it returns whatever plans exist for this user, however old the
     * in-memory copy is.
     */
    override suspend fun getCachedPlans(): VipPlansResponse? {
        tokenStore.awaitHydration()
        val cacheUserKey = currentPlansCacheUserKey()
        // An in-memory copy is returned regardless of age, as long as it belongs to the same user
        // key.
        cachedPlans?.takeIf { cachedPlansUserId == cacheUserKey }?.let { return it }
        return readPersistedPlans(cacheUserKey, PERSISTED_PLANS_MAX_AGE_MILLIS)
            ?.also {
                cachedPlans = it
                // Zero makes elapsed equal the time since boot, so getPlans treats this copy as
                // stale once the device has been up for more than two minutes.
                cachedPlansAtMillis = 0L
                cachedPlansUserId = cacheUserKey
            }
    }

    override suspend fun getCachedSubscriptionStatus(): VipSubscriptionStatus? {
        tokenStore.awaitHydration()
        val cacheUserKey = currentPlansCacheUserKey()
        // Status cached for a different user key is never returned.
        if (cachedSubscriptionStatusUserId != cacheUserKey) return null
        val status = cachedSubscriptionStatus ?: return null
        val elapsed = SystemClock.elapsedRealtime() - cachedSubscriptionStatusAtMillis
        // A negative elapsed value means the timestamp cannot be trusted, so it is treated as
        // stale like an expired one.
        if (elapsed < 0L || elapsed >= PLANS_CACHE_TTL_MILLIS) return null
        return status
    }

    override suspend fun getPlans(forceRefresh: Boolean): Resource<VipPlansResponse> {
        tokenStore.awaitHydration()
        val cacheUserKey = currentPlansCacheUserKey()
        if (!forceRefresh) {
            // Lock-free fast path for the common case of a fresh in-memory copy.
            cachedPlansIfFresh(cacheUserKey)?.let { return Resource.success(it) }
        }

        return plansCacheMutex.withLock {
            if (!forceRefresh) {
                // Checked again under the lock because a coroutine that held it may have just
                // filled the cache.
                cachedPlansIfFreshLocked(cacheUserKey)?.let { return@withLock Resource.success(it) }
                // Uses wall-clock age with the short TTL: plans persisted 90 s ago pass, 150 s ago
                // fail and fall through to the network.
                readPersistedPlans(cacheUserKey, PLANS_CACHE_TTL_MILLIS)?.let { persisted ->
                    cachedPlans = persisted
                    // Stamped with the current time, so the in-memory copy gets a full two minutes
                    // even though the persisted copy was already older.
                    cachedPlansAtMillis = SystemClock.elapsedRealtime()
                    cachedPlansUserId = cacheUserKey
                    return@withLock Resource.success(persisted)
                }
            }

            val result = requestPlans()
            if (result is Resource.Success) {
                cachedPlans = result.data
                cachedPlansAtMillis = SystemClock.elapsedRealtime()
                cachedPlansUserId = cacheUserKey
                // Only success is cached; a failed fetch leaves any earlier cache in place.
                persistPlans(cacheUserKey, result.data)
            }
            result
        }
    }

    override suspend fun prefetchPlansIfNeeded() {
        getPlans(forceRefresh = false)
    }

    override suspend fun prefetchPaywallIfNeeded() {
        getPlans(forceRefresh = false)
        // Runs after the plans request completes, not in parallel with it.
        getSubscriptionStatus()
    }

    override fun clearPlansCache() {
        cachedPlans = null
        cachedPlansAtMillis = 0L
        cachedPlansUserId = null
        cachedSubscriptionStatus = null
        cachedSubscriptionStatusAtMillis = 0L
        cachedSubscriptionStatusUserId = null
        // Clears persisted plans for every user key, not only the current one.
        plansPrefs.edit().clear().apply()
    }

    /**
     * Takes no lock; it is used on the fast path before the mutex is acquired.
     */
    private fun cachedPlansIfFresh(userKey: String): VipPlansResponse? = cachedPlansIfFreshLocked(userKey)

    private fun cachedPlansIfFreshLocked(userKey: String): VipPlansResponse? {
        if (cachedPlansUserId != userKey) return null
        val plans = cachedPlans ?: return null
        val elapsed = SystemClock.elapsedRealtime() - cachedPlansAtMillis
        if (elapsed < 0L || elapsed >= PLANS_CACHE_TTL_MILLIS) return null
        return plans
    }

    private suspend fun requestPlans(): Resource<VipPlansResponse> = try {
        val response = api.getPlans()
        if (response.code == 0 && response.data != null) Resource.success(response.data)
        else Resource.error(message = response.msg.toUserFacingErrorMessage())
    } catch (error: Throwable) {
        Resource.error(error, error.toUserFacingMessage())
    }

    /**
     * Fallback order: the cached user's uid, then the hash code of the token string, then
     * "anonymous". A blank value skips to the next step.
     */
    private fun currentPlansCacheUserKey(): String =
        tokenStore.getCurrentCachedUser()?.uid?.takeIf { it.isNotBlank() }
            ?: tokenStore.getCurrentToken()?.takeIf { it.isNotBlank() }?.hashCode()?.toString()
            ?: "anonymous"

    private fun persistPlans(userKey: String, payload: VipPlansResponse) {
        plansPrefs.edit()
            .putString(KEY_PAYLOAD_PREFIX + userKey, gson.toJson(payload))
            .putLong(KEY_FETCHED_AT_PREFIX + userKey, System.currentTimeMillis())
            .apply()
    }

    private fun readPersistedPlans(userKey: String, maxAgeMillis: Long): VipPlansResponse? {
        val fetchedAt = plansPrefs.getLong(KEY_FETCHED_AT_PREFIX + userKey, 0L)
        val age = System.currentTimeMillis() - fetchedAt
        // A fetchedAt of zero means nothing was stored; a negative age means the clock moved
        // backwards.
        if (fetchedAt <= 0L || age < 0L || age >= maxAgeMillis) return null
        val payload = plansPrefs.getString(KEY_PAYLOAD_PREFIX + userKey, null) ?: return null
        // Malformed JSON yields null instead of an exception, so the caller fetches again.
        return runCatching { gson.fromJson(payload, VipPlansResponse::class.java) }.getOrNull()
    }

    /**
     * Not cached; each call goes to the network.
     */
    override suspend fun createOrder(planId: String, payChannel: String): Resource<VipOrderResponse> = try {
        val response = api.createOrder(CreateVipOrderRequest(planId = planId, payChannel = payChannel))
        if (response.code == 0 && response.data != null) Resource.success(response.data)
        else Resource.error(message = response.msg.toUserFacingErrorMessage())
    } catch (error: Throwable) {
        Resource.error(error, error.toUserFacingMessage())
    }

    override suspend fun getOrderStatus(orderId: String): Resource<VipOrderStatusResponse> = try {
        val response = api.getOrderStatus(orderId)
        if (response.code == 0 && response.data != null) Resource.success(response.data)
        else Resource.error(message = response.msg.toUserFacingErrorMessage())
    } catch (error: Throwable) {
        Resource.error(error, error.toUserFacingMessage())
    }

    override suspend fun createSubscriptionSign(planId: String): Resource<VipSubscriptionSignResponse> = try {
        val response = api.signAlipaySubscription(CreateVipSubscriptionRequest(planId = planId))
        if (response.code == 0 && response.data != null) Resource.success(response.data)
        else Resource.error(message = response.msg.toUserFacingErrorMessage())
    } catch (error: Throwable) {
        Resource.error(error, error.toUserFacingMessage())
    }

    override suspend fun getSubscriptionStatus(): Resource<VipSubscriptionStatus> {
        tokenStore.awaitHydration()
        // The key is read before the request, so the status is stored under the user who asked
        // even if the session changes during the call.
        val cacheUserKey = currentPlansCacheUserKey()
        return try {
            val response = api.getSubscriptionStatus()
            if (response.code == 0 && response.data != null) {
                cachedSubscriptionStatus = response.data
                cachedSubscriptionStatusAtMillis = SystemClock.elapsedRealtime()
                cachedSubscriptionStatusUserId = cacheUserKey
                Resource.success(response.data)
            } else Resource.error(message = response.msg.toUserFacingErrorMessage())
        } catch (error: Throwable) {
            Resource.error(error, error.toUserFacingMessage())
        }
    }

    /**
     * Cached status is not touched here, so getCachedSubscriptionStatus keeps returning the
     * earlier status until its two minutes run out.
     */
    override suspend fun cancelSubscription(): Resource<VipCancelSubscriptionResponse> = try {
        val response = api.cancelSubscription()
        if (response.code == 0 && response.data != null) Resource.success(response.data)
        else Resource.error(message = response.msg.toUserFacingErrorMessage())
    } catch (error: Throwable) {
        Resource.error(error, error.toUserFacingMessage())
    }
}
