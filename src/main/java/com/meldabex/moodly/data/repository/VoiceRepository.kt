/*
 * Declares the user's saved-voice operations and the voice-clone job flow. A clone runs as
 * uploadCloneSource, then createCloneJob fed with that upload result, then generateClonePreview,
 * and it ends with saveCloneJob or discardCloneJob. fetchActiveCloneJob and fetchCloneJob let
 * callers find or poll a job by id.
 */
package com.meldabex.moodly.data.repository

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.DeleteMyVoiceResponse
import com.meldabex.moodly.data.model.MyVoiceDetailResponse
import com.meldabex.moodly.data.model.MyVoiceItem
import com.meldabex.moodly.data.model.MyVoiceSummaryResponse
import com.meldabex.moodly.data.model.VoiceCloneJobResponse
import com.meldabex.moodly.data.model.VoiceCloneUploadResponse

interface VoiceRepository {
    suspend fun fetchMyVoiceSummary(): Resource<MyVoiceSummaryResponse>
    suspend fun fetchMyVoices(): Resource<List<MyVoiceItem>>
    suspend fun fetchMyVoiceDetail(voiceId: String): Resource<MyVoiceDetailResponse>
    suspend fun renameMyVoice(voiceId: String, name: String): Resource<MyVoiceItem>
    suspend fun deleteMyVoice(voiceId: String): Resource<DeleteMyVoiceResponse>

    /**
     * The result is nullable, so a success can report no active job.
     */
    suspend fun fetchActiveCloneJob(): Resource<VoiceCloneJobResponse?>
    suspend fun fetchCloneJob(jobId: String): Resource<VoiceCloneJobResponse>

    suspend fun uploadCloneSource(
        fileName: String,
        bytes: ByteArray,
        mimeType: String,
    ): Resource<VoiceCloneUploadResponse>

    /**
     * Takes the whole upload response rather than its parts, so the upload must succeed before a
     * job can be created.
     */
    suspend fun createCloneJob(
        upload: VoiceCloneUploadResponse,
        name: String? = null,
    ): Resource<VoiceCloneJobResponse>

    /**
     * consumeVoiceCard defaults to false when the caller leaves it out.
     */
    suspend fun generateClonePreview(
        jobId: String,
        consumeVoiceCard: Boolean = false,
    ): Resource<VoiceCloneJobResponse>

    suspend fun saveCloneJob(jobId: String): Resource<MyVoiceItem>

    suspend fun discardCloneJob(jobId: String): Resource<Unit>
}
