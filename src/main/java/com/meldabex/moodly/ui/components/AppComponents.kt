/*
 * Shared Compose building blocks, all styled from AppTheme values: buttons, text fields, cards,
 * list rows, top bars, empty and loading states, avatars, a soft-shadow modifier and a glow
 * background. AppButton, AppIconButton and noRippleClickable report each tap to
 * GlobalAnalytics.trackButtonClick before running the caller's callback. AppBackButton and
 * AppMoreButton get the same tracking by building on noRippleClickable. Both avatar composables
 * load remote images through Coil with keys from avatarImageCacheKey, so URLs that differ only in
 * query or fragment share one memory and disk cache entry.
 */
package com.meldabex.moodly.ui.components

import android.graphics.Paint
import android.graphics.RectF
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.meldabex.moodly.integration.analytics.GlobalAnalytics
import com.meldabex.moodly.ui.theme.AppTheme

/**
 * Makes a node clickable with no visual indication and logs a tap to GlobalAnalytics first, with
 * module defaulting to "no_ripple_clickable". It is built with composed so remember can keep
 * per-call-site state. Only onClick is tracked; onLongClick is passed through as given and sends
 * no analytics event.
 */
@OptIn(ExperimentalFoundationApi::class)
fun Modifier.noRippleClickable(
    enabled: Boolean = true,
    buttonName: String? = null,
    module: String? = null,
    onLongClick: (() -> Unit)? = null,
    onClick: () -> Unit,
): Modifier = composed {
    // Remembered so the same interaction source survives recomposition instead of a new one being
    // made on every pass.
    val interactionSource = remember { MutableInteractionSource() }
    // Rebuilt only when buttonName, module or onClick change. A caller that passes a new lambda on
    // every recomposition therefore gets a new wrapper each time.
    val trackedClick = remember(buttonName, module, onClick) {
        {
            GlobalAnalytics.trackButtonClick(
                buttonName = buttonName,
                module = module ?: "no_ripple_clickable",
            )
            onClick()
        }
    }
    // A null onLongClick selects plain clickable; any non-null value switches to combinedClickable
    // so long presses are detected as well.
    if (onLongClick == null) {
        clickable(
            interactionSource = interactionSource,
            indication = null,
            enabled = enabled,
            onClick = trackedClick,
        )
    } else {
        combinedClickable(
            interactionSource = interactionSource,
            indication = null,
            enabled = enabled,
            onLongClick = onLongClick,
            onClick = trackedClick,
        )
    }
}

// Draws a filled rounded rect with a native shadow layer behind the content.
fun Modifier.figmaSoftShadow(
    cornerRadius: Dp,
    shadowRadius: Dp = 12.dp,
    offsetY: Dp = 2.dp,
    offsetX: Dp = 0.dp,
    shadowColor: Color = Color(0x14000000),
    fillColor: Color = Color.White,
): Modifier = drawBehind {
    // The rectangle spans the node's full measured size, and the same radius is used for x and y,
    // so the corners are circular.
    val radiusPx = cornerRadius.toPx()
    // A fresh Paint is made on each draw pass. The fill colour paints the rect, and the shadow
    // layer paints the blurred copy beneath it, offset by offsetX and offsetY.
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = fillColor.toArgb()
        setShadowLayer(
            shadowRadius.toPx(),
            offsetX.toPx(),
            offsetY.toPx(),
            shadowColor.toArgb(),
        )
    }
    drawContext.canvas.nativeCanvas.drawRoundRect(
        RectF(0f, 0f, size.width, size.height),
        radiusPx,
        radiusPx,
        paint,
    )
}

/**
 * Pill-shaped 48dp-high Material button whose colours come from the variant. Taps are logged with
 * the label text as the button name and "app_button" as the module, before onClick runs.
 */
@Composable
fun AppButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    variant: AppButtonVariant = AppButtonVariant.Primary,
    enabled: Boolean = true,
) {
    val colors = AppTheme.colors
    val spacing = AppTheme.spacing
    val typography = AppTheme.typography
    // Declared without values and assigned in every branch of the when below, so adding a variant
    // will not compile until it sets all three.
    val containerColor: Color
    val contentColor: Color
    val borderColor: Color?
    when (variant) {
        AppButtonVariant.Primary -> {
            containerColor = colors.primary
            contentColor = colors.textInverse
            borderColor = null
        }
        // Secondary is the only variant with a border. Its outline and text both use the primary
        // colour on the surface colour.
        AppButtonVariant.Secondary -> {
            containerColor = colors.surface
            contentColor = colors.primary
            borderColor = colors.primary
        }
        AppButtonVariant.Text -> {
            containerColor = Color.Transparent
            contentColor = colors.primary
            borderColor = null
        }
    }
    // A 100dp radius exceeds half of the 48dp height, so Primary and Secondary draw fully rounded
    // ends. The Text variant gets square corners.
    val shape = when (variant) {
        AppButtonVariant.Text -> RoundedCornerShape(0.dp)
        else -> RoundedCornerShape(100.dp)
    }
    // Disabled colours are the enabled ones at 40% alpha. For the Text variant the transparent
    // container therefore stays transparent.
    Button(
        onClick = {
            GlobalAnalytics.trackButtonClick(text, "app_button")
            onClick()
        },
        modifier = modifier.height(48.dp),
        enabled = enabled,
        shape = shape,
        colors = ButtonDefaults.buttonColors(
            containerColor = containerColor,
            contentColor = contentColor,
            disabledContainerColor = containerColor.copy(alpha = 0.4f),
            disabledContentColor = contentColor.copy(alpha = 0.4f),
        ),
        border = borderColor?.let { BorderStroke(1.dp, it) },
        contentPadding = PaddingValues(horizontal = spacing.componentPadding),
    ) {
        // The label content comes from AppComponentsAppButtonClosure3, built from text, variant
        // and typography and invoked with the button's RowScope as receiver.
        AppComponentsAppButtonClosure3(
            text = text,
            variant = variant,
            typography = typography,
        )(this)
    }
}

/**
 * Outlined text field whose variant picks both a fixed height and a text style. Phone uses 48dp
 * with body text and is the default; CodeBox uses 64dp with display text.
 */
@Composable
fun AppTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = "",
    variant: AppTextFieldVariant = AppTextFieldVariant.Phone,
    singleLine: Boolean = true,
) {
    val colors = AppTheme.colors
    val radius = AppTheme.radius
    val typography = AppTheme.typography
    val height: Dp
    val textStyle: TextStyle
    when (variant) {
        AppTextFieldVariant.Phone -> {
            height = 48.dp
            textStyle = typography.body
        }
        AppTextFieldVariant.CodeBox -> {
            height = 64.dp
            textStyle = typography.display
        }
    }
    // The height is appended to the caller's modifier, so any height the caller sets earlier in
    // the chain is followed by this one.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.height(height),
        textStyle = textStyle,
        placeholder = {
            AppComponentsAppTextFieldClosure(
                typography = typography,
                colors = colors,
                placeholder = placeholder,
            )()
        },
        shape = RoundedCornerShape(radius.md),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = colors.textPrimary,
            unfocusedTextColor = colors.textPrimary,
            focusedBorderColor = colors.primary,
            unfocusedBorderColor = colors.borderSubtle,
            cursorColor = colors.primary,
        ),
        singleLine = singleLine,
    )
}

/**
 * Surface-coloured card with 20dp corners and 1.5dp elevation. AppListItem repeats the same shape,
 * colour and elevation for its own card.
 */
@Composable
fun AppCard(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val colors = AppTheme.colors
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = colors.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.5.dp),
    ) {
        content()
    }
}

/**
 * Full-width card row of fixed height chosen by variant: Message 82dp, Role 106dp, Setting 71dp.
 * Leading content, a text column and trailing content are laid out left to right.
 */
@Composable
fun AppListItem(
    title: String,
    subtitle: String? = null,
    meta: String? = null,
    variant: AppListItemVariant = AppListItemVariant.Message,
    modifier: Modifier = Modifier,
    leading: (@Composable () -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
) {
    val colors = AppTheme.colors
    val typography = AppTheme.typography
    val spacing = AppTheme.spacing
    val height: Dp = when (variant) {
        AppListItemVariant.Message -> 82.dp
        AppListItemVariant.Role -> 106.dp
        AppListItemVariant.Setting -> 71.dp
    }
    val shape = RoundedCornerShape(20.dp)
    Card(
        modifier = modifier
            .fillMaxWidth()
            .height(height),
        shape = shape,
        colors = CardDefaults.cardColors(containerColor = colors.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.5.dp),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = spacing.pageHorizontal, vertical = spacing.element),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(spacing.element),
        ) {
            leading?.invoke()
            // Weight 1f lets the text column take whatever width leading and trailing leave, so
            // long titles ellipsize instead of pushing trailing off the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // The title and subtitle are each limited to one line with an ellipsis, keeping
                // the row within its fixed height.
                Text(
                    text = title,
                    style = typography.body,
                    color = colors.textPrimary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                subtitle?.let {
                    Text(
                        text = it,
                        style = typography.caption,
                        color = colors.textSecondary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // meta is shown only for the Role variant. For Message and Setting it is ignored
                // even when non-null.
                if (variant == AppListItemVariant.Role) {
                    meta?.let {
                        Text(
                            text = it,
                            style = typography.caption,
                            color = colors.textSecondary,
                        )
                    }
                }
            }
            trailing?.invoke()
        }
    }
}

/**
 * Material top app bar using themed title style and colours, with the background colour as
 * container and textPrimary for the title and every icon.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppTopBar(
    title: String,
    modifier: Modifier = Modifier,
    navigationIcon: (@Composable () -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
) {
    val colors = AppTheme.colors
    val typography = AppTheme.typography
    TopAppBar(
        modifier = modifier,
        title = {
            Text(
                text = title,
                style = typography.title,
                color = colors.textPrimary,
            )
        },
        navigationIcon = { AppComponentsAppTopBarClosure2(navigationIcon)() },
        actions = actions,
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = colors.background,
            titleContentColor = colors.textPrimary,
            navigationIconContentColor = colors.textPrimary,
            actionIconContentColor = colors.textPrimary,
        ),
    )
}

/**
 * Centered title and description with an optional action button. The button appears only when
 * actionText and onAction are both non-null; either one alone is ignored.
 */
@Composable
fun AppEmptyState(
    title: String,
    description: String,
    modifier: Modifier = Modifier,
    actionText: String? = null,
    onAction: (() -> Unit)? = null,
) {
    val colors = AppTheme.colors
    val typography = AppTheme.typography
    val spacing = AppTheme.spacing
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = spacing.pageHorizontal),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(spacing.element),
    ) {
        Text(
            text = title,
            style = typography.title,
            color = colors.textPrimary,
        )
        Text(
            text = description,
            style = typography.body,
            color = colors.textSecondary,
        )
        if (actionText != null && onAction != null) {
            // The spacer is itself an item of the spacedBy column. The gap before the button is
            // therefore element, plus md, plus element again.
            Spacer(Modifier.height(spacing.md))
            AppButton(text = actionText, onClick = onAction)
        }
    }
}

/**
 * Spinner in the primary colour, with an optional caption below it separated by spacing.sm.
 */
@Composable
fun AppLoadingView(
    message: String? = null,
    modifier: Modifier = Modifier,
) {
    val colors = AppTheme.colors
    val typography = AppTheme.typography
    val spacing = AppTheme.spacing
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(spacing.sm),
    ) {
        CircularProgressIndicator(color = colors.primary)
        message?.let {
            Text(
                text = it,
                style = typography.caption,
                color = colors.textSecondary,
            )
        }
    }
}

/**
 * Clipped, bordered avatar that loads imageUrl through Coil and otherwise shows the bundled
 * default avatar drawable.
 */
@Composable
fun AppAvatar(
    initials: String,
    modifier: Modifier = Modifier,
    size: Dp = 54.dp,
    imageUrl: String? = null,
    shape: Shape = RoundedCornerShape(4.dp),
) {
    val colors = AppTheme.colors
    // The order is size, then clip, then border with the same shape, so the 0.5dp border follows
    // the clipped outline.
    val sizedModifier = modifier
        .size(size)
        .clip(shape)
        .border(0.5.dp, colors.bubbleOtherBorder.copy(alpha = 0.5f), shape)
    // Null, empty or whitespace-only URLs all take the local drawable branch, so no image request
    // is made.
    val url = imageUrl?.takeIf { it.isNotBlank() }
    if (url != null) {
        val context = LocalContext.current
        // Keyed on context and URL, so the request is rebuilt only when one of them changes.
        // Crossfade is off, so a cached image appears without a fade.
        val request = remember(context, url) {
            ImageRequest.Builder(context)
                .data(url)
                .memoryCacheKey(avatarImageCacheKey(url))
                .diskCacheKey(avatarImageCacheKey(url))
                .crossfade(false)
                .build()
        }
        // Placeholder, error and fallback all show the default avatar, so loading, a failed load
        // and a null model look the same.
        AsyncImage(
            model = request,
            contentDescription = null,
            modifier = sizedModifier,
            placeholder = painterResource(com.meldabex.moodly.R.drawable.def_avatar_img),
            error = painterResource(com.meldabex.moodly.R.drawable.def_avatar_img),
            fallback = painterResource(com.meldabex.moodly.R.drawable.def_avatar_img),
            contentScale = ContentScale.Crop,
        )
    } else {
        Image(
            painter = painterResource(com.meldabex.moodly.R.drawable.def_avatar_img),
            contentDescription = null,
            modifier = sizedModifier,
            contentScale = ContentScale.Crop,
        )
    }
}

/**
 * Same loading, caching and fallback flow as AppAvatar, but with the role default drawable and no
 * initials parameter.
 */
@Composable
fun AppRoleAvatar(
    imageUrl: String? = null,
    modifier: Modifier = Modifier,
    size: Dp = 54.dp,
    shape: Shape = RoundedCornerShape(4.dp),
) {
    val colors = AppTheme.colors
    val sizedModifier = modifier
        .size(size)
        .clip(shape)
        .border(0.5.dp, colors.bubbleOtherBorder.copy(alpha = 0.5f), shape)
    val url = imageUrl?.takeIf { it.isNotBlank() }
    if (url != null) {
        val context = LocalContext.current
        val request = remember(context, url) {
            ImageRequest.Builder(context)
                .data(url)
                .memoryCacheKey(avatarImageCacheKey(url))
                .diskCacheKey(avatarImageCacheKey(url))
                .crossfade(false)
                .build()
        }
        AsyncImage(
            model = request,
            contentDescription = null,
            modifier = sizedModifier,
            placeholder = painterResource(com.meldabex.moodly.R.drawable.role_def_avatar),
            error = painterResource(com.meldabex.moodly.R.drawable.role_def_avatar),
            fallback = painterResource(com.meldabex.moodly.R.drawable.role_def_avatar),
            contentScale = ContentScale.Crop,
        )
    } else {
        Image(
            painter = painterResource(com.meldabex.moodly.R.drawable.role_def_avatar),
            contentDescription = null,
            modifier = sizedModifier,
            contentScale = ContentScale.Crop,
        )
    }
}

// Drops query and fragment so URL variants of the same image share one cache entry.
fun avatarImageCacheKey(imageUrl: String): String {
    // Only the trimmed string is used from here on, so leading or trailing whitespace does not
    // create separate keys.
    val normalized = imageUrl.trim()
    // The fragment is cut first, then the query. For example, "img/a.png?v=2#top" gives
    // "img/a.png", and the key is "avatar:img/a.png". If nothing remains, as with "?v=1", the
    // whole trimmed string is used instead.
    val stableUrl = normalized
        .substringBefore('#')
        .substringBefore('?')
        .ifBlank { normalized }
    return "avatar:$stableUrl"
}

/**
 * Material icon button whose taps are all logged under the fixed name "icon_button" and module
 * "app_icon_button", so different icon buttons cannot be told apart in analytics.
 */
@Composable
fun AppIconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: @Composable () -> Unit,
) {
    val colors = AppTheme.colors
    IconButton(
        onClick = {
            GlobalAnalytics.trackButtonClick("icon_button", "app_icon_button")
            onClick()
        },
        modifier = modifier,
    ) {
        Box(
            modifier = Modifier.size(24.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The icon is drawn inside a 24dp centered box with LocalContentColor set to
            // textPrimary. Icons that read the content colour pick up that colour.
            CompositionLocalProvider(LocalContentColor provides colors.textPrimary) {
                AppComponentsAppIconButtonClosure2x1x1(icon)()
            }
        }
    }
}

/**
 * 44dp tap target around a 24dp back icon, tracked as "back" in the "navigation" module through
 * noRippleClickable.
 */
@Composable
fun AppBackButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    tint: Color = Color(0xE6000000),
) {
    Box(
        modifier = modifier
            .size(44.dp)
            .noRippleClickable(
                buttonName = "back",
                module = "navigation",
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // The tint colour is applied as a colour filter, and its alpha is also passed as the image
        // alpha.
        Image(
            painter = painterResource(com.meldabex.moodly.R.drawable.ic_figma_chat_back),
            contentDescription = "返回",
            modifier = Modifier.size(24.dp),
            contentScale = ContentScale.Fit,
            alpha = tint.alpha,
            colorFilter = ColorFilter.tint(tint),
        )
    }
}

/**
 * Unlike AppBackButton, the tap area is the same 24dp as the icon, because size comes before
 * noRippleClickable on the same box.
 */
@Composable
fun AppMoreButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    tint: Color = Color(0xE6000000),
) {
    val iconSize = 24.dp
    Box(
        modifier = modifier
            .size(iconSize)
            .noRippleClickable(
                buttonName = "more",
                module = "navigation",
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Image(
            painter = painterResource(com.meldabex.moodly.R.drawable.more_dot_icon),
            contentDescription = null,
            modifier = Modifier.size(iconSize),
            contentScale = ContentScale.Fit,
            alpha = tint.alpha,
            colorFilter = ColorFilter.tint(tint),
        )
    }
}

/**
 * Custom centered bar: status bar inset plus 48dp of height, with 16dp horizontal padding. A back
 * button appears only when onBack is non-null.
 */
@Composable
fun AppCenterTopBar(
    title: String,
    onBack: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    titleColor: Color = Color(0xFF333333),
    leading: (@Composable () -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
) {
    val typography = AppTheme.typography
    // statusBarsPadding comes before height, so the total height is the status bar inset plus 48dp
    // rather than 48dp overall.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .height(48.dp)
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        if (onBack != null) {
            AppBackButton(
                onClick = onBack,
                modifier = Modifier.align(Alignment.CenterStart),
            )
        }
        // The title row is centered on the whole bar width, independent of whether the back button
        // or trailing content is present.
        Row(
            modifier = Modifier.align(Alignment.Center),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            leading?.invoke()
            Text(
                text = title,
                color = titleColor,
                style = typography.body.copy(
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 24.sp,
                ),
            )
        }
        // Trailing content is pinned to the end and vertically centered in its own box.
        if (trailing != null) {
            Box(
                modifier = Modifier.align(Alignment.CenterEnd),
                contentAlignment = Alignment.Center,
            ) {
                trailing()
            }
        }
    }
}

/**
 * Fills with the background colour, then draws three translucent radial glows (primarySoft,
 * warning, info) behind the content. Content comes last so it sits on top.
 */
@Composable
fun AppSoftGlowBackground(
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    val colors = AppTheme.colors
    Box(
        modifier = modifier.background(colors.background),
    ) {
        // The top padding is inside the 300dp size, so the clipped glow area is 300 by 296dp.
        Box(
            modifier = Modifier
                .size(300.dp)
                .align(Alignment.TopEnd)
                .padding(top = 4.dp)
                .clip(CircleShape)
                .background(
                    Brush.radialGradient(
                        listOf(
                            colors.primarySoft.copy(alpha = 0.72f),
                            colors.primarySoft.copy(alpha = 0f),
                        ),
                    ),
                ),
        )
        // The padding shrinks the 240dp box to a 228 by 132dp area, so CircleShape clips it to a
        // pill rather than a circle.
        Box(
            modifier = Modifier
                .size(240.dp)
                .align(Alignment.TopStart)
                .padding(start = 12.dp, top = 108.dp)
                .clip(CircleShape)
                .background(
                    Brush.radialGradient(
                        listOf(
                            colors.warning.copy(alpha = 0.10f),
                            colors.warning.copy(alpha = 0f),
                        ),
                    ),
                ),
        )
        // The bottom padding leaves a 280 by 252dp glow area, which the offset then shifts 12dp
        // toward the start edge.
        Box(
            modifier = Modifier
                .size(280.dp)
                .align(Alignment.BottomStart)
                .padding(bottom = 28.dp)
                .offset(x = (-12).dp)
                .clip(CircleShape)
                .background(
                    Brush.radialGradient(
                        listOf(
                            colors.info.copy(alpha = 0.06f),
                            colors.info.copy(alpha = 0f),
                        ),
                    ),
                ),
        )
        content()
    }
}
