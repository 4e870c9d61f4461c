/*
 * Reply to an exposure request, where duplicate stays null when absent.
 */
package com.meldabex.moodly.data.model

data class ExperimentExposureResponse(
    val recorded: Boolean = false,
    val duplicate: Boolean? = null
)
