/*
 * One cycle day, with its reward and whether it is checked.
 */
package com.meldabex.moodly.data.model

data class CycleDay(
    val day:     Int     = 0,
    val reward:  Int     = 0,
    val checked: Boolean = false,
)
