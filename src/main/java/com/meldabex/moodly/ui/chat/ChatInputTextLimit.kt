package com.meldabex.moodly.ui.chat

/**
 * Longest text a chat turn may carry, in characters; typed input and voice-call transcripts are
 * cut to it.
 */
internal const val ChatInputTextLimit = 500
