/*
 * Links a user id to a copy config, which may be null.
 */
package com.meldabex.moodly.data.model

data class InnerOSCopyResponse(
    val user_id: String,
    val config: InnerOSCopyConfig?
)
