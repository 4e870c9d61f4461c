/*
 * Declares one GET that returns a SampleDto from the base URL.
 */
package com.meldabex.moodly.data.network

import com.meldabex.moodly.data.model.SampleDto
import retrofit2.http.GET

interface SampleApiService {

    @GET("v1/api/sample")
    suspend fun fetchSample(): SampleDto
}
