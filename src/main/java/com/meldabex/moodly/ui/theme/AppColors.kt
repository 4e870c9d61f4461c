package com.meldabex.moodly.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Color tokens for the app theme.
 */
data class AppColors(
    // ---- Role tokens ----
    val background: Color,
    val surface: Color,
    val primary: Color,
    val primarySoft: Color,
    val accent: Color,
    val accentSoft: Color,
    val accentCoral: Color,

    val textPrimary: Color,
    val textSecondary: Color,
    val textInverse: Color,
    val textMuted: Color,

    val borderSoft: Color,
    val borderSubtle: Color,
    val divider: Color,

    val success: Color,
    val error: Color,
    val errorSoft: Color,
    val warning: Color,
    val info: Color,

    // ---- Backgrounds ----
    val paperBackground: Color,
    val softGreyBackground: Color,
    val softPeachBackground: Color,

    // ---- Sunset and night tones ----
    val sunsetFade: Color,
    val sunsetDeepBlue: Color,
    val sunsetDuskBlue: Color,
    val sunsetDuskPink: Color,
    val sunsetOrange: Color,
    val sunsetSun: Color,
    val nightBlack: Color,
    val nightBlueDeep: Color,
    val nightBluePurple: Color,

    // ---- Coin colors ----
    val coinGold: Color,
    val coinLight: Color,
    val coinGlow: Color,
    val coinDeep: Color,

    // ---- Blush and glow accents ----
    val blush: Color,
    val blushGlow: Color,
    val peachGlow: Color,
    val lilacGlow: Color,
    val creamGlow: Color,

    // ---- Status colors ----
    val statusAvailable: Color,
    val statusBusy: Color,
    val statusAway: Color,
    val statusSleeping: Color,

    // ---- Component helpers ----
    val softGreyText: Color,
    val unselectedTab: Color,
    val cardShadowPink: Color,
    val tape: Color,

    // ---- Chat bubbles ----
    val bubbleSelf: Color,
    val bubbleSelfBorder: Color,
    val bubbleOther: Color,
    val bubbleOtherBorder: Color,
    val unreadBadge: Color,
)
