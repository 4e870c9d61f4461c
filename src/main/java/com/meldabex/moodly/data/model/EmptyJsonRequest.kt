package com.meldabex.moodly.data.model

/**
 * Request body that serializes to an empty JSON object.
 */
class EmptyJsonRequest
