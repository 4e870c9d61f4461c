/*
 * Fetches a SampleDto from SampleApiService and hands back only its message. Any thrown failure
 * becomes an error Resource instead of propagating.
 */
package com.meldabex.moodly.data.repository

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.SampleDto
import com.meldabex.moodly.data.network.SampleApiService
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SampleRepositoryImpl @Inject constructor(
    private val sampleApiService: SampleApiService,
) : SampleRepository {
    override suspend fun fetchMessage(): Resource<String> = try {
        val dto: SampleDto = sampleApiService.fetchSample()
        Resource.success(dto.message)
    } catch (throwable: Throwable) {
        // The message is fixed text, while the caught throwable keeps the actual cause for callers
        // that need it.
        Resource.error(throwable = throwable, message = "Failed to load sample data")
    }
}
