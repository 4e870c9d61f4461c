/*
 * Feedback payload; contact is optional and null unless given.
 */
package com.meldabex.moodly.data.model

data class FeedbackSubmitRequest(
    val type: String,
    val content: String,
    val contact: String? = null,
)
