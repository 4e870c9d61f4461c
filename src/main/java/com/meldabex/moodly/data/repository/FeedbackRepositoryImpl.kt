/*
 * Submits feedback as a plain request, or as multipart form parts when an image is attached, then
 * wraps the reply in a Resource. Success needs code zero and non-null data. Server messages and
 * thrown errors both pass through toFeedbackSubmitErrorMessage.
 */
package com.meldabex.moodly.data.repository

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.FeedbackSubmitRequest
import com.meldabex.moodly.data.model.FeedbackSubmitResponse
import com.meldabex.moodly.data.network.ApiServiceException
import com.meldabex.moodly.data.network.FeedbackApiService
import com.meldabex.moodly.data.network.parseApiServiceError
import com.meldabex.moodly.data.network.toUserFacingMessage

import javax.inject.Inject
import javax.inject.Singleton

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

@Singleton
class FeedbackRepositoryImpl @Inject constructor(
    private val api: FeedbackApiService,
) : FeedbackRepository {

    override suspend fun submitFeedback(
        request: FeedbackSubmitRequest,
        image: FeedbackImageAttachment?,
    ): Resource<FeedbackSubmitResponse> {
        return try {
            // Without an image, the whole request object goes to the non-multipart endpoint.
            val resp = if (image == null) {
                api.submitFeedback(request)
            } else {
                // Text fields are sent as text/plain parts. A null contact becomes an empty part
                // rather than being left out.
                val textMime = "text/plain".toMediaType()
                // toMediaType throws on a malformed MIME string, and the catch below turns that
                // into an error Resource.
                val imageMime = image.mimeType.toMediaType()
                api.submitFeedback(
                    type = request.type.toRequestBody(textMime),
                    content = request.content.toRequestBody(textMime),
                    contact = (request.contact ?: "").toRequestBody(textMime),
                    image = MultipartBody.Part.createFormData(
                        "image",
                        image.fileName,
                        image.bytes.toRequestBody(imageMime),
                    ),
                )
            }
            if (resp.code == 0 && resp.data != null) {
                Resource.success(resp.data)
            } else {
                Resource.error(message = resp.msg.toFeedbackSubmitErrorMessage())
            }
        } catch (t: Throwable) {
            // If the throwable holds a parsable API error, it is rewrapped as ApiServiceException
            // with that code and message, and the original is kept as the cause.
            val parsedError = t.parseApiServiceError()
            val normalizedError = if (parsedError == null) {
                t
            } else {
                ApiServiceException(parsedError.code, parsedError.message, t)
            }
            Resource.error(
                normalizedError,
                normalizedError.toUserFacingMessage("提交失败，请稍后重试").toFeedbackSubmitErrorMessage(),
            )
        }
    }
}
