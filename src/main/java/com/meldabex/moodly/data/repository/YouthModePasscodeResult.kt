/*
 * Holds the three outcomes of a youth mode passcode check.
 */
package com.meldabex.moodly.data.repository

sealed interface YouthModePasscodeResult {
    data object Success : YouthModePasscodeResult
    data class Locked(val untilMillis: Long) : YouthModePasscodeResult
    data object Failure : YouthModePasscodeResult
}
