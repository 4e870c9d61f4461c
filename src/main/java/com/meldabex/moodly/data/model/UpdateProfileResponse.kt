/*
 * Pairs a success flag with the updated User; neither field is nullable.
 */
package com.meldabex.moodly.data.model

data class UpdateProfileResponse(
    val success: Boolean,
    val user: User
)
