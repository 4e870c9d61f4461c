/*
 * Wraps an optional guardian binding. If success is omitted, it defaults to true.
 */
package com.meldabex.moodly.data.model

data class GuardianBindingResponse(
    val success: Boolean = true,
    val guardian: GuardianBinding? = null
)
