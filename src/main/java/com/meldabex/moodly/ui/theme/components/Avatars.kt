/*
 * Shows a square avatar of a given size. RemoteAvatar loads the URL with Coil when there is one
 * and otherwise hands the same box to the caller's placeholder. DefaultAvatar draws one fixed
 * platform drawable, cropped to a circle or to 8dp rounded corners.
 */
package com.meldabex.moodly.ui.theme.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

// ===========================================================================
// 通用组件（网络头像 / 默认头像）
// ===========================================================================

/**
 * 远程头像。
 *
 * 网络 URL → Coil [AsyncImage]；空 URL → 调用 [placeholder]。
 *
 * @param size          头像边长（点）
 * @param cornerRadius  图片裁切的圆角尺寸
 */
@Composable
fun RemoteAvatar(
    url: String?,
    size: Dp,
    cornerRadius: Dp,
    modifier: Modifier = Modifier,
    placeholder: @Composable () -> Unit,
) {
    Box(modifier = modifier.size(size)) {
        // Both null and "" go to the placeholder, but a blank string such as " " still goes to
        // AsyncImage.
        if (!url.isNullOrEmpty()) {
            // Crop fills the whole square by cutting off the overflow of a non-square picture.
            // Only this image is clipped to cornerRadius, not the placeholder.
            AsyncImage(
                model = url,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .size(size)
                    .clip(RoundedCornerShape(cornerRadius)),
            )
        } else {
            placeholder()
        }
    }
}

/**
 * 默认头像 — 圆形或 8dp 圆角裁切。
 */
@Composable
fun DefaultAvatar(
    size: Dp,
    modifier: Modifier = Modifier,
    circle: Boolean = true,
) {
    // With circle = false, the corners stay at 8dp whatever the size.
    Image(
        // Android 框架内置的 drawable 资源
        painter = painterResource(id = 17301567),
        contentDescription = null,
        contentScale = ContentScale.Crop,
        modifier = modifier
            .size(size)
            .clip(if (circle) CircleShape else RoundedCornerShape(8.dp)),
    )
}
