/*
 * Wraps each call on the injected candy API service in a Resource, so callers get a success or
 * error value instead of raw replies or thrown errors. Every method follows one pattern: call the
 * service, accept the reply only when its code is 0 and its data is present, and otherwise turn
 * the reply's msg into a user-facing error. Anything thrown by the service call is caught and
 * becomes an error that keeps the throwable alongside its own user-facing message. The methods
 * share no state beyond the api reference, so they can be called in any order.
 */
package com.meldabex.moodly.data.repository

import com.meldabex.moodly.core.Resource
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
import com.meldabex.moodly.data.network.CandyApiService
import com.meldabex.moodly.data.network.toUserFacingErrorMessage
import com.meldabex.moodly.data.network.toUserFacingMessage
import javax.inject.Inject
import javax.inject.Singleton

/**
 * One instance is shared through injection, and it holds nothing but the api reference.
 */
@Singleton
class CandyRepositoryImpl @Inject constructor(
    private val api: CandyApiService
) : CandyRepository {

    /**
     * Success needs both checks, so a reply with code 0 but null data still becomes an error. That
     * error carries a null throwable, which lets callers tell a server-reported failure from a
     * thrown one. For example, code 0 with data null yields Resource.error(null, mapped msg), and
     * code 5 with data present is an error too.
     */
    override suspend fun getPackages(): Resource<CandyPackagesResponse> = try {
        val resp = api.getPackages()
        if (resp.code == 0 && resp.data != null) Resource.success(resp.data)
        else Resource.error(null, resp.msg.toUserFacingErrorMessage())
    } catch (e: Throwable) { Resource.error(e, e.toUserFacingMessage()) }

    override suspend fun createOrder(
        packageId: String,
        payChannel: String
    ): Resource<CandyOrderResponse> = try {
        // The request takes packageId and then payChannel. Both are strings, so swapping them here
        // would still compile but would send the wrong values.
        val resp = api.createOrder(CreateCandyOrderRequest(packageId, payChannel))
        if (resp.code == 0 && resp.data != null) Resource.success(resp.data)
        else Resource.error(null, resp.msg.toUserFacingErrorMessage())
    } catch (e: Throwable) { Resource.error(e, e.toUserFacingMessage()) }

    /**
     * orderId goes to the service unchanged. Each call makes one request and keeps no result, so
     * every repeated status check reaches the service again.
     */
    override suspend fun getOrderStatus(orderId: String): Resource<CandyOrderStatusResponse> = try {
        val resp = api.getOrderStatus(orderId)
        if (resp.code == 0 && resp.data != null) Resource.success(resp.data)
        else Resource.error(null, resp.msg.toUserFacingErrorMessage())
    } catch (e: Throwable) { Resource.error(e, e.toUserFacingMessage()) }

    /**
     * Applies the same code-and-data success rule as getPackages to the voice card package list.
     */
    override suspend fun getVoiceCardPackages(): Resource<VoiceCardPackagesResponse> = try {
        val resp = api.getVoiceCardPackages()
        if (resp.code == 0 && resp.data != null) Resource.success(resp.data)
        else Resource.error(null, resp.msg.toUserFacingErrorMessage())
    } catch (e: Throwable) { Resource.error(e, e.toUserFacingMessage()) }

    override suspend fun createVoiceCardOrder(
        packageId: String,
        payChannel: String
    ): Resource<VoiceCardOrderResponse> = try {
        // Mirrors createOrder but builds a CreateVoiceCardOrderRequest, so voice card orders
        // differ from candy orders only in the request type and endpoint.
        val resp = api.createVoiceCardOrder(CreateVoiceCardOrderRequest(packageId, payChannel))
        if (resp.code == 0 && resp.data != null) Resource.success(resp.data)
        else Resource.error(null, resp.msg.toUserFacingErrorMessage())
    } catch (e: Throwable) { Resource.error(e, e.toUserFacingMessage()) }

    override suspend fun getVoiceCardOrderStatus(orderId: String): Resource<VoiceCardOrderStatusResponse> = try {
        // An orderId belonging to another kind of order is not rejected here; the service decides
        // how to answer it.
        val resp = api.getVoiceCardOrderStatus(orderId)
        if (resp.code == 0 && resp.data != null) Resource.success(resp.data)
        else Resource.error(null, resp.msg.toUserFacingErrorMessage())
    } catch (e: Throwable) { Resource.error(e, e.toUserFacingMessage()) }

    override suspend fun getVoiceCallCardPackages(): Resource<VoiceCallCardPackagesResponse> = try {
        // Applies the same success rule to the voice call card package list.
        val resp = api.getVoiceCallCardPackages()
        if (resp.code == 0 && resp.data != null) Resource.success(resp.data)
        else Resource.error(null, resp.msg.toUserFacingErrorMessage())
    } catch (e: Throwable) { Resource.error(e, e.toUserFacingMessage()) }

    override suspend fun createVoiceCallCardOrder(
        packageId: String,
        payChannel: String
    ): Resource<VoiceCallCardOrderResponse> = try {
        // Same argument order as the other create methods: packageId first, then payChannel.
        val resp = api.createVoiceCallCardOrder(CreateVoiceCallCardOrderRequest(packageId, payChannel))
        if (resp.code == 0 && resp.data != null) Resource.success(resp.data)
        else Resource.error(null, resp.msg.toUserFacingErrorMessage())
    } catch (e: Throwable) { Resource.error(e, e.toUserFacingMessage()) }

    override suspend fun getVoiceCallCardOrderStatus(orderId: String): Resource<VoiceCallCardOrderStatusResponse> = try {
        // Status lookup for voice call card orders, with orderId forwarded unchanged.
        val resp = api.getVoiceCallCardOrderStatus(orderId)
        if (resp.code == 0 && resp.data != null) Resource.success(resp.data)
        else Resource.error(null, resp.msg.toUserFacingErrorMessage())
    } catch (e: Throwable) { Resource.error(e, e.toUserFacingMessage()) }

    /**
     * The type is passed through unchanged to the API, so any filtering on it is decided by the
     * service; page is forwarded as given with no range check here.
     */
    override suspend fun getTransactions(
        type: String,
        page: Int
    ): Resource<CandyTransactionListResponse> = try {
        // The catch below also covers this call, so a failing page request becomes an error
        // Resource instead of propagating to the caller.
        val resp = api.getTransactions(type, page)
        if (resp.code == 0 && resp.data != null) Resource.success(resp.data)
        else Resource.error(null, resp.msg.toUserFacingErrorMessage())
    } catch (e: Throwable) { Resource.error(e, e.toUserFacingMessage()) }
}
