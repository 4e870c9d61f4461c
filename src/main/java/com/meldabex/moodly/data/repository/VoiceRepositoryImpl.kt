/*
 * Implements VoiceRepository over VoiceApiService. Every method runs its call inside runCatching
 * and folds the outcome into Resource.success or into Resource.error, which carries the throwable
 * and its toUserFacingMessage text, so no exception from the network or from request building
 * reaches callers. Two endpoints return a raw Retrofit Response. For those, the non-2xx check is
 * done here and turned into an HttpException, so it follows the same error path. Both clone
 * requests send the same fixed sample text.
 */
package com.meldabex.moodly.data.repository

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.CreateVoiceCloneJobRequest
import com.meldabex.moodly.data.model.DeleteMyVoiceResponse
import com.meldabex.moodly.data.model.GenerateVoiceClonePreviewRequest
import com.meldabex.moodly.data.model.MyVoiceDetailResponse
import com.meldabex.moodly.data.model.MyVoiceItem
import com.meldabex.moodly.data.model.MyVoiceSummaryResponse
import com.meldabex.moodly.data.model.RenameMyVoiceRequest
import com.meldabex.moodly.data.model.VoiceCloneJobResponse
import com.meldabex.moodly.data.model.VoiceCloneUploadResponse
import com.meldabex.moodly.data.network.VoiceApiService
import com.meldabex.moodly.data.network.toUserFacingMessage
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.HttpException

/**
 * Sent as sampleText by both createCloneJob and generateClonePreview, so the job and its preview
 * use the same text.
 */
private const val DefaultVoiceCloneSampleText = "你回来啦，今天过得怎么样？"

/**
 * One instance is shared by everything injected from the providing component, and it holds no
 * state beyond the API service.
 */
@Singleton
class VoiceRepositoryImpl @Inject constructor(
    private val voiceApiService: VoiceApiService
) : VoiceRepository {
    override suspend fun fetchMyVoiceSummary(): Resource<MyVoiceSummaryResponse> = runCatching {
        voiceApiService.fetchMyVoiceSummary()
    }.fold(
        onSuccess = { Resource.success(it) },
        onFailure = { Resource.error(it, it.toUserFacingMessage()) }
    )

    override suspend fun fetchMyVoices(): Resource<List<MyVoiceItem>> = runCatching {
        // Unwraps the response wrapper, so callers receive only its items list.
        voiceApiService.fetchMyVoices().items
    }.fold(
        onSuccess = { Resource.success(it) },
        onFailure = { Resource.error(it, it.toUserFacingMessage()) }
    )

    override suspend fun fetchMyVoiceDetail(voiceId: String): Resource<MyVoiceDetailResponse> = runCatching {
        voiceApiService.fetchMyVoiceDetail(voiceId)
    }.fold(
        onSuccess = { Resource.success(it) },
        onFailure = { Resource.error(it, it.toUserFacingMessage()) }
    )

    override suspend fun renameMyVoice(voiceId: String, name: String): Resource<MyVoiceItem> = runCatching {
        voiceApiService.renameMyVoice(
            voiceId = voiceId,
            request = RenameMyVoiceRequest(name = name)
        )
    }.fold(
        onSuccess = { Resource.success(it) },
        onFailure = { Resource.error(it, it.toUserFacingMessage()) }
    )

    override suspend fun deleteMyVoice(voiceId: String): Resource<DeleteMyVoiceResponse> = runCatching {
        voiceApiService.deleteMyVoice(voiceId)
    }.fold(
        onSuccess = { Resource.success(it) },
        onFailure = { Resource.error(it, it.toUserFacingMessage()) }
    )

    override suspend fun uploadCloneSource(
        fileName: String,
        bytes: ByteArray,
        mimeType: String
    ): Resource<VoiceCloneUploadResponse> = runCatching {
        // Builds the multipart part under the form field "file". A blank name such as "  " becomes
        // "voice-source". toMediaType throws IllegalArgumentException on a malformed mimeType, and
        // runCatching turns that into a Resource.error before any request is sent.
        val part = MultipartBody.Part.createFormData(
            "file",
            fileName.ifBlank { "voice-source" },
            bytes.toRequestBody(mimeType.toMediaType())
        )
        voiceApiService.uploadCloneSource(part)
    }.fold(
        onSuccess = { Resource.success(it) },
        onFailure = { Resource.error(it, it.toUserFacingMessage()) }
    )

    override suspend fun createCloneJob(
        upload: VoiceCloneUploadResponse,
        name: String?
    ): Resource<VoiceCloneJobResponse> = runCatching {
        // Copies each source and extracted-audio field from the upload response unchanged. It adds
        // the optional name, which may be null, and the shared sample text.
        voiceApiService.createCloneJob(
            CreateVoiceCloneJobRequest(
                name = name,
                sourceType = upload.sourceType,
                sourceMediaUrl = upload.sourceMediaUrl,
                sourceObjectKey = upload.sourceObjectKey,
                sourceMimeType = upload.sourceMimeType,
                sourceSizeBytes = upload.sourceSizeBytes,
                extractedAudioUrl = upload.extractedAudioUrl,
                extractedAudioObjectKey = upload.extractedAudioObjectKey,
                extractedAudioMimeType = upload.extractedAudioMimeType,
                sampleText = DefaultVoiceCloneSampleText
            )
        )
    }.fold(
        onSuccess = { Resource.success(it) },
        onFailure = { Resource.error(it, it.toUserFacingMessage()) }
    )

    override suspend fun fetchCloneJob(jobId: String): Resource<VoiceCloneJobResponse> = runCatching {
        voiceApiService.fetchCloneJob(jobId)
    }.fold(
        onSuccess = { Resource.success(it) },
        onFailure = { Resource.error(it, it.toUserFacingMessage()) }
    )

    override suspend fun fetchActiveCloneJob(): Resource<VoiceCloneJobResponse?> = runCatching {
        val response = voiceApiService.fetchActiveCloneJob()
        // The raw Response does not throw on HTTP errors, so a non-2xx status is raised here and
        // ends up in Resource.error.
        if (!response.isSuccessful) {
            throw HttpException(response)
        }
        // A successful response without a body, such as a 204, gives null here, which becomes a
        // success with a null payload.
        response.body()
    }.fold(
        onSuccess = { Resource.success(it) },
        onFailure = { Resource.error(it, it.toUserFacingMessage()) }
    )

    override suspend fun generateClonePreview(
        jobId: String,
        consumeVoiceCard: Boolean
    ): Resource<VoiceCloneJobResponse> = runCatching {
        // The caller's consumeVoiceCard flag is passed through, and the request always adds the
        // shared sample text.
        voiceApiService.generateClonePreview(
            jobId = jobId,
            request = GenerateVoiceClonePreviewRequest(
                consumeVoiceCard = consumeVoiceCard,
                sampleText = DefaultVoiceCloneSampleText
            )
        )
    }.fold(
        onSuccess = { Resource.success(it) },
        onFailure = { Resource.error(it, it.toUserFacingMessage()) }
    )

    override suspend fun saveCloneJob(jobId: String): Resource<MyVoiceItem> = runCatching {
        voiceApiService.saveCloneJob(jobId)
    }.fold(
        onSuccess = { Resource.success(it) },
        onFailure = { Resource.error(it, it.toUserFacingMessage()) }
    )

    override suspend fun discardCloneJob(jobId: String): Resource<Unit> = runCatching {
        val response = voiceApiService.discardCloneJob(jobId)
        // Only the status code is checked and any body is ignored; a 2xx response maps to
        // success(Unit).
        if (!response.isSuccessful) {
            throw HttpException(response)
        }
    }.fold(
        onSuccess = { Resource.success(Unit) },
        onFailure = { Resource.error(it, it.toUserFacingMessage()) }
    )
}
