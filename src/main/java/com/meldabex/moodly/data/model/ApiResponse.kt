/*
 * Generic envelope with a status code, message and nullable payload.
 */
package com.meldabex.moodly.data.model

data class ApiResponse<T>(
    val code: Int = 0,
    val msg: String = "",
    val data: T? = null
)
