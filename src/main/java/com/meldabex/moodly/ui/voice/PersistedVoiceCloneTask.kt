package com.meldabex.moodly.ui.voice

/**
 * The clone job last started on this device, kept so an unfinished job can be picked up again.
 */
internal data class PersistedVoiceCloneTask(
    val jobId: String,
    val name: String,
)
