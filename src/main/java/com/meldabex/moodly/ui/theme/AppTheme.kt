package com.meldabex.moodly.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * A static local makes every reader recompose when its provided value changes, which suits a set
 * provided once near the root and rarely changed.
 */
private val LocalAppColors = staticCompositionLocalOf {
    AppColors(
        background = appColorBackground,
        surface = appColorSurface,
        primary = appColorPrimary,
        primarySoft = appColorPrimarySoft,
        accent = appColorAccent,
        accentSoft = appColorAccentSoft,
        accentCoral = appColorAccentCoral,
        textPrimary = appColorTextPrimary,
        textSecondary = appColorTextSecondary,
        textInverse = appColorTextInverse,
        textMuted = appColorTextMuted,
        borderSoft = appColorBorderSoft,
        borderSubtle = appColorBorderSubtle,
        border = appColorBorderSoft.copy(alpha = 0.5f),
        success = appColorSuccess,
        error = appColorError,
        errorSoft = appColorErrorSoft,
        warning = appColorWarning,
        info = appColorInfo,
        paperBackground = appColorPaperBackground,
        softGreyBackground = appColorSoftGreyBackground,
        softPeachBackground = appColorSoftPeachBackground,
        sunsetFade = appColorSunsetFade,
        sunsetDeepBlue = appColorSunsetDeepBlue,
        sunsetDuskBlue = appColorSunsetDuskBlue,
        sunsetDuskPink = appColorSunsetDuskPink,
        sunsetOrange = appColorSunsetOrange,
        sunsetSun = appColorSunsetSun,
        nightBlack = appColorNightBlack,
        nightBlueDeep = appColorNightBlueDeep,
        nightBluePurple = appColorNightBluePurple,
        coinGold = appColorCoinGold,
        coinLight = appColorCoinLight,
        coinGlow = appColorCoinGlow,
        coinDeep = appColorCoinDeep,
        blush = appColorBlush,
        blushGlow = appColorBlushGlow,
        peachGlow = appColorPeachGlow,
        lilacGlow = appColorLilacGlow,
        creamGlow = appColorCreamGlow,
        statusAvailable = appColorStatusAvailable,
        statusBusy = appColorStatusBusy,
        statusAway = appColorStatusAway,
        statusSleeping = appColorStatusSleeping,
        softGreyText = appColorSoftGreyText,
        unselectedTab = appColorUnselectedTab,
        cardShadowPink = appColorCardShadowPink,
        tape = appColorTape,
        bubbleSelf = appColorBubbleSelf,
        bubbleSelfBorder = appColorBubbleSelfBorder,
        bubbleOther = appColorBubbleOther,
        bubbleOtherBorder = appColorBubbleOtherBorder,
        unreadBadge = appColorUnreadBadge,
    )
}

private val LocalAppTypography = staticCompositionLocalOf {
    AppTypography(
        display = appTypographyDisplay,
        title = appTypographyTitle,
        navigationTitle = appTypographyNavigationTitle,
        body = appTypographyBody,
        bodyStrong = appTypographyBodyStrong,
        caption = appTypographyCaption,
        label = appTypographyLabel,
    )
}

/**
 * Copies the AppSpacing constants field by field, so a new spacing token must be added here as
 * well.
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

private val LocalAppRadius = staticCompositionLocalOf {
    AppRadiusValues(
        sm = AppRadius.sm,
        md = AppRadius.md,
        lg = AppRadius.lg,
        xl = AppRadius.xl,
        organic = AppRadius.organic,
    )
}

/**
 * Reads resolve through the composition locals, so each getter works only inside composition and
 * returns what the nearest provider supplies.
 */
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

@Composable
fun AppTheme(content: @Composable () -> Unit) {
    // MoodlyTheme wraps the provider, so content sees both its setup and the app token locals.
    MoodlyTheme {
        // Each local is re-provided with its own current value, which at this level is the default
        // built in its factory, so the tokens reaching content are always those defaults and never
        // the value of an outer provider.
        CompositionLocalProvider(
            LocalAppColors provides LocalAppColors.current,
            LocalAppTypography provides LocalAppTypography.current,
            LocalAppSpacing provides LocalAppSpacing.current,
            LocalAppRadius provides LocalAppRadius.current,
            content = content,
        )
    }
}
