/*
 * Builds the app's design tokens (colors, typography, spacing and radii) as static composition
 * locals, each defaulting to a value built from top-level constants. The AppTheme object exposes
 * them through composable getters. The AppTheme composable wraps content in MoodlyTheme and
 * provides each local inside it. Because the locals are private to this file, that provider is the
 * only place in the file that sets them. A read with no provider above it falls back to the
 * default factory.
 */
package com.meldabex.moodly.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Static local: if a different value were ever provided, the whole subtree under the provider
 * recomposes instead of only the readers. The factory runs for any read that has no enclosing
 * provider.
 */
private val LocalAppColors = staticCompositionLocalOf {
    AppColors(
        background = AppColorBackground,
        surface = AppColorSurface,
        primary = AppColorPrimary,
        primarySoft = AppColorPrimarySoft,
        accent = AppColorAccent,
        accentSoft = AppColorAccentSoft,
        accentCoral = AppColorAccentCoral,
        textPrimary = AppColorTextPrimary,
        textSecondary = AppColorTextSecondary,
        textInverse = AppColorTextInverse,
        textMuted = AppColorTextMuted,
        borderSoft = AppColorBorderSoft,
        borderSubtle = AppColorBorderSubtle,
        divider = AppColorBorderSoft.copy(alpha = 0.5f),
        success = AppColorSuccess,
        error = AppColorError,
        errorSoft = AppColorErrorSoft,
        warning = AppColorWarning,
        info = AppColorInfo,
        paperBackground = AppColorPaperBackground,
        softGreyBackground = AppColorSoftGreyBackground,
        softPeachBackground = AppColorSoftPeachBackground,
        sunsetFade = AppColorSunsetFade,
        sunsetDeepBlue = AppColorSunsetDeepBlue,
        sunsetDuskBlue = AppColorSunsetDuskBlue,
        sunsetDuskPink = AppColorSunsetDuskPink,
        sunsetOrange = AppColorSunsetOrange,
        sunsetSun = AppColorSunsetSun,
        nightBlack = AppColorNightBlack,
        nightBlueDeep = AppColorNightBlueDeep,
        nightBluePurple = AppColorNightBluePurple,
        coinGold = AppColorCoinGold,
        coinLight = AppColorCoinLight,
        coinGlow = AppColorCoinGlow,
        coinDeep = AppColorCoinDeep,
        blush = AppColorBlush,
        blushGlow = AppColorBlushGlow,
        peachGlow = AppColorPeachGlow,
        lilacGlow = AppColorLilacGlow,
        creamGlow = AppColorCreamGlow,
        statusAvailable = AppColorStatusAvailable,
        statusBusy = AppColorStatusBusy,
        statusAway = AppColorStatusAway,
        statusSleeping = AppColorStatusSleeping,
        softGreyText = AppColorSoftGreyText,
        unselectedTab = AppColorUnselectedTab,
        cardShadowPink = AppColorCardShadowPink,
        tape = AppColorTape,
        bubbleSelf = AppColorBubbleSelf,
        bubbleSelfBorder = AppColorBubbleSelfBorder,
        bubbleOther = AppColorBubbleOther,
        bubbleOtherBorder = AppColorBubbleOtherBorder,
        unreadBadge = AppColorUnreadBadge,
    )
}

/**
 * Maps each text role to its top-level style constant; AppTheme.typography reads it.
 */
private val LocalAppTypography = staticCompositionLocalOf {
    AppTypography(
        display = AppTypographyDisplay,
        title = AppTypographyTitle,
        navigationTitle = AppTypographyNavigationTitle,
        body = AppTypographyBody,
        bodyStrong = AppTypographyBodyStrong,
        caption = AppTypographyCaption,
        label = AppTypographyLabel,
    )
}

/**
 * Copies each AppSpacing constant into an instance of the AppSpacingValues holder, so callers can
 * read spacing from the composition.
 */
private val LocalAppSpacing = staticCompositionLocalOf {
    AppSpacingValues(
        pageHorizontal = AppSpacing.pageHorizontal,
        pageTopContent = AppSpacing.pageTopContent,
        componentPadding = AppSpacing.componentPadding,
        element = AppSpacing.element,
        xs = AppSpacing.xs,
        sm = AppSpacing.sm,
        md = AppSpacing.md,
        lg = AppSpacing.lg,
        xl = AppSpacing.xl,
        xxl = AppSpacing.xxl,
    )
}

/**
 * Radius tokens follow the same pattern as spacing: the AppRadius constants are wrapped in an
 * AppRadiusValues instance.
 */
private val LocalAppRadius = staticCompositionLocalOf {
    AppRadiusValues(
        sm = AppRadius.sm,
        md = AppRadius.md,
        lg = AppRadius.lg,
        xl = AppRadius.xl,
        organic = AppRadius.organic,
    )
}

object AppTheme {
    val colors: AppColors
        @Composable
        get() = LocalAppColors.current

    val typography: AppTypography
        @Composable
        get() = LocalAppTypography.current

    val spacing: AppSpacingValues
        @Composable
        get() = LocalAppSpacing.current

    val radius: AppRadiusValues
        @Composable
        get() = LocalAppRadius.current
}

/**
 * Each local is given its own current value: the outer provider's value when nested, otherwise the
 * default from its factory.
 */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    MoodlyTheme {
        // The provider sits inside MoodlyTheme, so content sees both MoodlyTheme's setup and these
        // four locals.
        CompositionLocalProvider(
            LocalAppColors provides LocalAppColors.current,
            LocalAppTypography provides LocalAppTypography.current,
            LocalAppSpacing provides LocalAppSpacing.current,
            LocalAppRadius provides LocalAppRadius.current,
            content = content,
        )
    }
}
