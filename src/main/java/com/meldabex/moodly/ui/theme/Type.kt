package com.meldabex.moodly.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.GenericFontFamily
import androidx.compose.ui.text.font.SystemFontFamily
import androidx.compose.ui.unit.sp

// ============================================================
// 字体体系
// ============================================================
//
// 字号表：
//   Display: 32 SemiBold serif
//   Title:   22 SemiBold serif
//   navTitle:19 SemiBold serif
//   Body:    17 Regular rounded
//   bodyStrong: 17 SemiBold rounded
//   Caption: 13 Regular rounded
//   label:   13 Medium rounded

/** 衬线字体 — 使用系统 serif。 */
val AppFontSerif = FontFamily.Serif

/** 圆角无衬线 — 默认正文。Compose 没有真正的 "rounded" 字体，这里用系统 default。 */
val AppFontRounded = FontFamily.Default

// ============================================================
// 类目字号
// ============================================================

/** 32 SemiBold serif */
val AppTypographyDisplay = TextStyle(
    fontSize = 32.sp,
    lineHeight = 38.sp,
    fontWeight = FontWeight.SemiBold,
    fontFamily = AppFontSerif,
)

/** 22 SemiBold serif */
val AppTypographyTitle = TextStyle(
    fontSize = 22.sp,
    lineHeight = 28.sp,
    fontWeight = FontWeight.SemiBold,
    fontFamily = AppFontSerif,
)

/** 顶部导航 — 19 SemiBold serif */
val AppTypographyNavigationTitle = TextStyle(
    fontSize = 19.sp,
    lineHeight = 26.sp,
    fontWeight = FontWeight.SemiBold,
    fontFamily = AppFontSerif,
)

/** 默认正文 — 17 Regular rounded */
val AppTypographyBody = TextStyle(
    fontSize = 17.sp,
    lineHeight = 24.sp,
    fontWeight = FontWeight.Normal,
    fontFamily = AppFontRounded,
)

/** 强调文本 — 17 SemiBold rounded */
val AppTypographyBodyStrong = TextStyle(
    fontSize = 17.sp,
    lineHeight = 24.sp,
    fontWeight = FontWeight.SemiBold,
    fontFamily = AppFontRounded,
)

/** 13 Regular rounded */
val AppTypographyCaption = TextStyle(
    fontSize = 13.sp,
    lineHeight = 18.sp,
    fontWeight = FontWeight.Normal,
    fontFamily = AppFontRounded,
)

/** 13 Medium rounded */
val AppTypographyLabel = TextStyle(
    fontSize = 13.sp,
    lineHeight = 18.sp,
    fontWeight = FontWeight.Medium,
    fontFamily = AppFontRounded,
)

// ============================================================
// Material 3 Typography
// ============================================================
//
// MoodlyFontFamily* 统一指向系统 sans-serif。

val MoodlyFontFamilyRegular = FontFamily.SansSerif
/**
 * Semibold and Bold resolve to the same system sans-serif family as Regular; the visible weight
 * difference comes only from the fontWeight set in each style below.
 */
val MoodlyFontFamilySemibold = FontFamily.SansSerif
/**
 * Because every family here is identical, changing one of these three does not change the others
 * unless the styles using it are edited too.
 */
val MoodlyFontFamilyBold = FontFamily.SansSerif

/**
 * Only four Material 3 slots are overridden; every other slot keeps the Typography default, so
 * components reading those slots ignore this file's sizes. Colours are left unspecified so the
 * surrounding content colour applies.
 */
val MoodlyTypography = Typography(
    // ── 显示 / 标题 ────────────────────────────────────────────
    displayLarge = TextStyle(
        fontFamily = MoodlyFontFamilyBold,
        fontWeight = FontWeight.Bold,
        fontSize = 48.sp,
        color = Color.Unspecified,
    ),

    headlineMedium = TextStyle(
        fontFamily = MoodlyFontFamilySemibold,
        fontWeight = FontWeight.SemiBold,
        fontSize = 24.sp,
        color = Color.Unspecified,
    ),

    // ── 正文 ────────────────────────────────────────────────
    bodyLarge = TextStyle(
        fontFamily = MoodlyFontFamilyRegular,
        fontWeight = FontWeight.Normal,
        fontSize = 16.sp,
        lineHeight = 24.sp,
        letterSpacing = 0.5.sp,
        color = Color.Unspecified,
    ),

    // ── 标签 / 次要 ──────────────────────────────────────────
    labelMedium = TextStyle(
        fontFamily = MoodlyFontFamilySemibold,
        fontWeight = FontWeight.SemiBold,
        fontSize = 14.sp,
        color = Color.Unspecified,
    ),
)
