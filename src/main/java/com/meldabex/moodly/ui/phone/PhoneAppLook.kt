/*
 * Holds an emoji and a gradient color list, private to this file.
 */
package com.meldabex.moodly.ui.phone

import androidx.compose.ui.graphics.Color

private data class PhoneAppLook(val emoji: String, val gradient: List<Color>)
