/*
 * Gson-mapped response that holds a single invite link string.
 */
package com.meldabex.moodly.data.model

data class InviteCodeLinkResponse(
    val link: String = ""
)
