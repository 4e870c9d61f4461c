/*
 * Renders one page of a full-screen image pager: the image at the page index, scaled to full width
 * and centred, inside a box whose tap calls onDismiss.
 */
package com.meldabex.moodly.ui.moments.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage

// One pager page of the image viewer; tapping anywhere dismisses it.
internal class MomentComponentsMomentImageViewerClosure2x1x1(
    private val onDismiss: () -> Unit,
    private val images: List<String>,
) : @Composable (PagerScope, Int) -> Unit {

    @Composable
    override fun invoke(pagerScope: PagerScope, page: Int) {
        // Indication is null so the tap shows no ripple; the interaction source is remembered so
        // it survives recomposition of this page.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onDismiss,
                ),
            contentAlignment = Alignment.Center,
        ) {
            // page must be a valid index into images, so the pager's page count has to match the
            // list size.
            AsyncImage(
                model = images[page],
                contentDescription = null,
                modifier = Modifier.fillMaxWidth(),
                contentScale = ContentScale.FillWidth,
            )
        }
    }
}
