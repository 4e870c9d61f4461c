/*
 * Request body whose single up_to_message_id field is sent under that name.
 */
package com.meldabex.moodly.data.model

data class MarkReadRequest(val up_to_message_id: String)
