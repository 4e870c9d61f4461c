/*
 * Two submitFeedback overloads post to one path: one sends a serialized request body, the other a
 * multipart form with type, content and contact text parts plus an image.
 */
package com.meldabex.moodly.data.network

import com.meldabex.moodly.data.model.ApiResponse
import com.meldabex.moodly.data.model.FeedbackSubmitRequest
import com.meldabex.moodly.data.model.FeedbackSubmitResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface FeedbackApiService {
    @POST("v1/feedback")
    suspend fun submitFeedback(@Body request: FeedbackSubmitRequest): ApiResponse<FeedbackSubmitResponse>

    /**
     * The image part is unnamed here, so its MultipartBody.Part must carry its own form-data name.
     */
    @Multipart
    @POST("v1/feedback")
    suspend fun submitFeedback(
        @Part("type") type: RequestBody,
        @Part("content") content: RequestBody,
        @Part("contact") contact: RequestBody,
        @Part image: MultipartBody.Part
    ): ApiResponse<FeedbackSubmitResponse>
}
