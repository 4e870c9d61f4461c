/*
 * Declares the experiment data contract, reporting each bootstrap fetch or exposure result as a
 * Resource.
 */
package com.meldabex.moodly.data.repository

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.ExperimentBootstrapResponse
import com.meldabex.moodly.data.model.ExperimentExposureRequest
import com.meldabex.moodly.data.model.ExperimentExposureResponse

interface ExperimentRepository {
    /**
     * platform and appVersion describe the client build whose experiment bootstrap is requested.
     */
    suspend fun fetchBootstrap(platform: String, appVersion: String): Resource<ExperimentBootstrapResponse>
    suspend fun recordExposure(request: ExperimentExposureRequest): Resource<ExperimentExposureResponse>
}
