/*
 * Declares feedback submission. The image is optional and defaults to null, so callers can send
 * text-only feedback.
 */
package com.meldabex.moodly.data.repository

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.FeedbackSubmitRequest
import com.meldabex.moodly.data.model.FeedbackSubmitResponse

interface FeedbackRepository {
    suspend fun submitFeedback(
        request: FeedbackSubmitRequest,
        image: FeedbackImageAttachment? = null,
    ): Resource<FeedbackSubmitResponse>
}
