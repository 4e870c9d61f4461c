/*
 * Placeholder record whose defaults let it be built with no arguments.
 */
package com.meldabex.moodly.data.model

data class SampleDto(
    val id: String = "sample-id",
    val message: String = "This is placeholder data for the Android data layer."
)
