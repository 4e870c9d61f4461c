/*
 * Calls the check-in API and wraps each reply in a Resource. It succeeds only when the response
 * code is zero and data is present. Otherwise it returns an error with a user-facing message.
 */
package com.meldabex.moodly.data.repository

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.CheckInDoResponse
import com.meldabex.moodly.data.model.CheckInInfoResponse
import com.meldabex.moodly.data.network.CheckInApiService
import com.meldabex.moodly.data.network.toUserFacingErrorMessage
import com.meldabex.moodly.data.network.toUserFacingMessage

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CheckInRepositoryImpl @Inject constructor(
    private val api: CheckInApiService,
) : CheckInRepository {

    override suspend fun getInfo(): Resource<CheckInInfoResponse> = try {
        val resp = api.getInfo()
        // A zero code with null data still counts as failure, and the server msg becomes the error
        // text.
        if (resp.code == 0 && resp.data != null) Resource.success(resp.data)
        else Resource.error(message = toUserFacingErrorMessage(resp.msg))
    } catch (t: Throwable) {
        // Network or parsing failures become an error Resource that carries the throwable.
        Resource.error(t, t.toUserFacingMessage())
    }

    override suspend fun doCheckIn(): Resource<CheckInDoResponse> = try {
        val resp = api.doCheckIn()
        if (resp.code == 0 && resp.data != null) Resource.success(resp.data)
        else Resource.error(message = toUserFacingErrorMessage(resp.msg))
    } catch (t: Throwable) {
        Resource.error(t, t.toUserFacingMessage())
    }
}
