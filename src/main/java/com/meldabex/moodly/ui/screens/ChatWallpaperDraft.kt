/*
 * Pairs a chat wallpaper bitmap with a file name as one value.
 */
package com.meldabex.moodly.ui.screens

import android.graphics.Bitmap

internal data class ChatWallpaperDraft(
    val bitmap: Bitmap,
    val fileName: String,
)
