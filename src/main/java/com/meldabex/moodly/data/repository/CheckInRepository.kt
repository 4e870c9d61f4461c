/*
 * Declares the check-in operations; each returns a Resource wrapping either the response data or
 * an error.
 */
package com.meldabex.moodly.data.repository

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.CheckInDoResponse
import com.meldabex.moodly.data.model.CheckInInfoResponse

interface CheckInRepository {
    suspend fun getInfo(): Resource<CheckInInfoResponse>
    suspend fun doCheckIn(): Resource<CheckInDoResponse>
}
