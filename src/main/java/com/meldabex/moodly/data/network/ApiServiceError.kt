/*
 * Code and display text parsed from a failed response's error body.
 */
package com.meldabex.moodly.data.network

data class ApiServiceError(
    val code: String?,
    val message: String
)
