/*
 * Bind reply; bound defaults to false when the field is missing.
 */
package com.meldabex.moodly.data.model

data class PushDeviceResponse(val bound: Boolean = false)
