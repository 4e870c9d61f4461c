/*
 * Holds the three per-request timeouts, in seconds, that ApiTimeoutPolicy returns.
 */
package com.meldabex.moodly.data.network

data class ApiTimeoutSpec(
    val connectSeconds: Int,
    val readSeconds: Int,
    val writeSeconds: Int,
)
