/*
 * Implements ExperimentRepository as one injected instance over ExperimentApiService. Each method
 * calls one endpoint, treats an envelope code of 0 as success, and turns any other code or a
 * thrown exception into an error Resource, so callers receive failures as values.
 */
package com.meldabex.moodly.data.repository

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.ExperimentBootstrapResponse
import com.meldabex.moodly.data.model.ExperimentExposureRequest
import com.meldabex.moodly.data.model.ExperimentExposureResponse
import com.meldabex.moodly.data.network.ExperimentApiService
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ExperimentRepositoryImpl @Inject constructor(
    private val api: ExperimentApiService,
) : ExperimentRepository {
    override suspend fun fetchBootstrap(platform: String, appVersion: String): Resource<ExperimentBootstrapResponse> {
        return try {
            // Platform and version are sent both as headers and as query parameters
            val response = api.getBootstrap(platform, appVersion, platform, appVersion)
            if (response.code == 0) {
                // A code-0 reply whose data is null still succeeds, carrying a default-constructed
                // ExperimentBootstrapResponse instead of null.
                Resource.success(response.data ?: ExperimentBootstrapResponse())
            } else {
                Resource.error(message = response.msg)
            }
        } catch (t: Throwable) {
            // Any exception from the call is kept in the error along with its message.
            Resource.error(throwable = t, message = t.message)
        }
    }

    override suspend fun recordExposure(request: ExperimentExposureRequest): Resource<ExperimentExposureResponse> {
        return try {
            val response = api.recordExposure(request)
            if (response.code == 0) {
                // Same envelope rule as fetchBootstrap: null data becomes an empty
                // ExperimentExposureResponse.
                Resource.success(response.data ?: ExperimentExposureResponse())
            } else {
                Resource.error(message = response.msg)
            }
        } catch (t: Throwable) {
            Resource.error(throwable = t, message = t.message)
        }
    }
}
