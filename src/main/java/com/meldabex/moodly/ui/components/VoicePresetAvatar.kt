/*
 * Shows a voice preset's remote avatar image. The raw value is first turned into a full URL
 * through AppEnvironment, then loaded with Coil. The resolved URL is remembered per input value.
 * Nothing is drawn when the URL is blank; otherwise the bundled default avatar stands in while
 * loading, on error, or for null data.
 */
package com.meldabex.moodly.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage
import coil.request.ImageRequest

import com.meldabex.moodly.R
import com.meldabex.moodly.config.AppEnvironment

@Composable
fun VoicePresetAvatar(
    avatarUrl: String?,
    modifier: Modifier = Modifier,
    size: Dp = 32.dp,
    shape: Shape = CircleShape,
) {
    // Keyed on avatarUrl, so trimming and resolution run again only when the input string changes,
    // not on every recomposition.
    val resolvedUrl = remember(avatarUrl) { resolveMoodlyRemoteUrl(avatarUrl) }
    // Nothing is drawn when there is no usable URL.
    if (resolvedUrl.isBlank()) return
    val context = LocalContext.current
    // The same shape is passed to clip, background and border, so the pale fill and faint outline
    // follow the circle. Crop fills the square without letterboxing.
    AsyncImage(
        model = ImageRequest.Builder(context)
            .data(resolvedUrl)
            .crossfade(true)
            .build(),
        contentDescription = null,
        modifier = modifier
            .size(size)
            .clip(shape)
            .background(Color(0xFFF3E7E8), shape)
            .border(0.5.dp, Color.Black.copy(alpha = 0.06f), shape),
        placeholder = painterResource(R.drawable.role_def_avatar),
        error = painterResource(R.drawable.role_def_avatar),
        fallback = painterResource(R.drawable.role_def_avatar),
        contentScale = ContentScale.Crop,
    )
}

/**
 * Null, empty or whitespace-only input returns "" without calling AppEnvironment. For example, "
 * " trims to "". A null result from resolveRemoteUrl also becomes "", which the caller treats as
 * nothing to draw.
 */
private fun resolveMoodlyRemoteUrl(rawValue: String?): String {
    val raw = rawValue?.trim().orEmpty()
    if (raw.isBlank()) return ""
    return AppEnvironment.resolveRemoteUrl(raw) ?: ""
}
