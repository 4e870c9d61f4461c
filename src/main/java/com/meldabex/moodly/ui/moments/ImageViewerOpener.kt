/*
 * Handles a tap on one image of a moment by storing the moment's full image list and the tapped
 * index in two Compose states the caller owns.
 */
package com.meldabex.moodly.ui.moments

import androidx.compose.runtime.MutableState

import com.meldabex.moodly.data.model.Moment

internal class ImageViewerOpener(
    private val moment: Moment,
    private val viewerImagesDelegate: MutableState<List<String>?>,
    private val viewerIndexDelegate: MutableState<Int>,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        viewerImagesDelegate.value = moment.images
        viewerIndexDelegate.value = index
    }
}
