/*
 * Unchecked exception carrying an optional error code, a message and a cause.
 */
package com.meldabex.moodly.data.network

class ApiServiceException(
    val code: String?,
    override val message: String,
    cause: Throwable? = null
) : RuntimeException(message, cause)
