/*
 * Declares the Retrofit endpoints for voice cloning and for the user's saved voices. A clone
 * source file is uploaded as multipart, clone jobs are created and then addressed by jobId to
 * fetch, generate a preview, save or delete, and saved voices are listed, read, renamed and
 * deleted by voiceId. Most calls return the decoded body directly, so Retrofit throws on a non-2xx
 * status. fetchActiveCloneJob and discardCloneJob return Response instead, which leaves the status
 * code for the caller to check.
 */
package com.meldabex.moodly.data.network

import com.meldabex.moodly.data.model.CreateVoiceCloneJobRequest
import com.meldabex.moodly.data.model.DeleteMyVoiceResponse
import com.meldabex.moodly.data.model.GenerateVoiceClonePreviewRequest
import com.meldabex.moodly.data.model.MyVoiceDetailResponse
import com.meldabex.moodly.data.model.MyVoiceItem
import com.meldabex.moodly.data.model.MyVoiceSummaryResponse
import com.meldabex.moodly.data.model.MyVoicesResponse
import com.meldabex.moodly.data.model.RenameMyVoiceRequest
import com.meldabex.moodly.data.model.VoiceCloneJobResponse
import com.meldabex.moodly.data.model.VoiceCloneUploadResponse
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface VoiceApiService {
    /**
     * The file is sent as one named multipart part; its name and media type come from the Part the
     * caller builds.
     */
    @POST("chat/v1/voices/clone/uploads")
    @Multipart
    suspend fun uploadCloneSource(@Part file: MultipartBody.Part): VoiceCloneUploadResponse

    @POST("chat/v1/voices/clone/jobs")
    suspend fun createCloneJob(
        @Body request: CreateVoiceCloneJobRequest
    ): VoiceCloneJobResponse

    @GET("chat/v1/voices/clone/jobs/active")
    suspend fun fetchActiveCloneJob(): Response<VoiceCloneJobResponse>

    @GET("chat/v1/voices/clone/jobs/{jobId}")
    suspend fun fetchCloneJob(@Path("jobId") jobId: String): VoiceCloneJobResponse

    /**
     * The default request object means callers can trigger generation without building a body.
     */
    @POST("chat/v1/voices/clone/jobs/{jobId}/generate")
    suspend fun generateClonePreview(
        @Path("jobId") jobId: String,
        @Body request: GenerateVoiceClonePreviewRequest = GenerateVoiceClonePreviewRequest()
    ): VoiceCloneJobResponse

    /**
     * The empty map default still sends a body, and the call returns the saved voice rather than
     * the job.
     */
    @POST("chat/v1/voices/clone/jobs/{jobId}/save")
    suspend fun saveCloneJob(
        @Path("jobId") jobId: String,
        @Body request: Map<String, String> = emptyMap()
    ): MyVoiceItem

    @DELETE("chat/v1/voices/clone/jobs/{jobId}")
    suspend fun discardCloneJob(@Path("jobId") jobId: String): Response<Unit>

    /**
     * These paths have no chat/ prefix, unlike the clone-job endpoints, so they resolve to a
     * different path under the same base URL.
     */
    @GET("v1/voices/my/summary")
    suspend fun fetchMyVoiceSummary(): MyVoiceSummaryResponse

    @GET("v1/voices/my")
    suspend fun fetchMyVoices(): MyVoicesResponse

    @GET("v1/voices/my/{voiceId}")
    suspend fun fetchMyVoiceDetail(@Path("voiceId") voiceId: String): MyVoiceDetailResponse

    @PATCH("v1/voices/my/{voiceId}")
    suspend fun renameMyVoice(
        @Path("voiceId") voiceId: String,
        @Body request: RenameMyVoiceRequest
    ): MyVoiceItem

    @DELETE("v1/voices/my/{voiceId}")
    suspend fun deleteMyVoice(
        @Path("voiceId") voiceId: String
    ): DeleteMyVoiceResponse
}
