package com.meldabex.moodly.data.model

/** Reply to a transfer claim or refund: the transfer message with its new status. */
data class TransferActionResponse(
    val message: Message
)
