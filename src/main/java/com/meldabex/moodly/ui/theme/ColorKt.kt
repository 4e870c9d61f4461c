/*
 * Defines the app palette as top-level Compose Color constants written as 0xAARRGGBB literals.
 * Semantic tokens are then layered on by aliasing: status colors point at base colors, and the
 * Moodly-named values point at the AppColor tokens. Editing a base literal therefore changes every
 * alias that resolves to it. Tokens that only repeat the same hex are independent and must be
 * edited one by one.
 */
package com.meldabex.moodly.ui.theme

import androidx.compose.ui.graphics.Color

val AppColorBackground = Color(0xFFFEFBF7)
val AppColorSurface = Color(0xFFFFFFFF)
val AppColorTextPrimary = Color(0xFF423D33)
val AppColorTextSecondary = Color(0xFF968F85)
val AppColorTextInverse = Color(0xFFFFFFFF)
val AppColorTextMuted = Color(0xFFD6D1CB)
val AppColorPrimary = Color(0xFFB8A18F)
val AppColorPrimarySoft = Color(0xFFF8F4F0)
val AppColorAccent = Color(0xFF9E8976)
val AppColorAccentSoft = Color(0xFFF5F2ED)
val AppColorAccentCoral = Color(0xFFD1BBAA)
val AppColorLoginText = Color(0xFF3C302C)
/**
 * Same RGB as AppColorLoginText with alpha 0x80, about half opacity, so the text blends with
 * whatever lies beneath it.
 */
val AppColorLoginTextMuted = Color(0x803C302C)
val AppColorLoginAccent = Color(0xFFFF9A9A)
val AppColorLoginAccentStart = Color(0xFFF39D9E)
val AppColorLoginAccentEnd = Color(0xFFFF5354)
/**
 * Alpha 0x0A over black slightly darkens the surface below rather than painting a fixed grey.
 */
val AppColorLoginInputBackground = Color(0x0A000000)
/**
 * Alpha 0x33 over black, about 20% opacity, dims the content behind a dialog.
 */
val AppColorLoginDialogScrim = Color(0x33000000)
val AppColorPrimaryGradientStart = Color(0xFFB8A18F)
val AppColorPrimaryGradientEnd = Color(0xFFD1BBAA)
val AppColorBorderSoft = Color(0xFFF0EDE8)
/**
 * Holds the same literal as AppColorBorderSoft but is a separate value, so changing one leaves the
 * other unchanged.
 */
val AppColorBorderSubtle = Color(0xFFF0EDE8)
val AppColorBubbleSelf = Color(0xFFF8F2E9)
val AppColorBubbleSelfBorder = Color(0xFFEBDCCB)
val AppColorBubbleOther = Color(0xFFFFFFFF)
val AppColorBubbleOtherBorder = Color(0xFFF0EDE4)
val AppColorSunsetDeepBlue = Color(0xFF423D33)
val AppColorSunsetDuskBlue = Color(0xFF6E675F)
val AppColorSunsetDuskPink = Color(0xFFD1BBAA)
val AppColorSunsetOrange = Color(0xFFB8A18F)
val AppColorSunsetSun = Color(0xFFFEFBF7)
val AppColorNightBlack = Color(0xFF1A1817)
val AppColorNightBlueDeep = Color(0xFF242120)
val AppColorNightBluePurple = Color(0xFF2D2A29)
val AppColorSuccess = Color(0xFFA9B388)
val AppColorError = Color(0xFFD6A1A1)
val AppColorErrorSoft = Color(0xFFEBC4C4)
val AppColorWarning = Color(0xFFE6C08A)
val AppColorInfo = Color(0xFFA8BCC7)
/**
 * Status tokens alias base colors, so, for example, the busy status follows any change to
 * AppColorPrimary.
 */
val AppColorStatusAvailable = AppColorSuccess
val AppColorStatusBusy = AppColorPrimary
val AppColorStatusAway = AppColorTextSecondary
val AppColorStatusSleeping = AppColorTextMuted
val AppColorCoinGold = Color(0xFFCDB496)
val AppColorCoinLight = Color(0xFFF0E6D8)
val AppColorCoinGlow = Color(0xFFFAF9F8)
val AppColorCoinDeep = Color(0xFFB59B7C)
val AppColorBlush = Color(0xFFF8F4F0)
/**
 * The glow tokens here and AppColorCardShadowPink are fully transparent, so anything drawn with
 * them stays invisible until it is given a real color.
 */
val AppColorBlushGlow = Color.Transparent
val AppColorPeachGlow = Color.Transparent
val AppColorLilacGlow = Color.Transparent
val AppColorCreamGlow = Color.Transparent
val AppColorPaperBackground = Color(0xFFFFFFFF)
val AppColorSoftGreyBackground = Color(0xFFF5F2F0)
val AppColorSoftPeachBackground = Color(0xFFF5F2ED)
val AppColorSunsetFade = Color(0xFFFEFBF7)
val AppColorSoftGreyText = Color(0xFFB5B0AC)
val AppColorUnselectedTab = Color(0xFFC7C1BA)
val AppColorCardShadowPink = Color.Transparent
/**
 * Alpha 0x4D, about 30% opacity, applied to the same RGB as AppColorBubbleSelfBorder.
 */
val AppColorTape = Color(0x4DEBDCCB)
val AppColorUnreadBadge = Color(0xFFFA5151)

// Moodly-named aliases of the app color tokens.
val MoodlyPrimary = AppColorStatusBusy
val MoodlyPrimaryGradientStart = AppColorPrimaryGradientStart
val MoodlyPrimaryGradientEnd = AppColorPrimaryGradientEnd
val MoodlyBackground = AppColorBackground
val MoodlySurface = AppColorSurface
val MoodlyTextPrimary = AppColorTextPrimary
val MoodlyTextSecondary = AppColorTextSecondary
val MoodlyBubbleOther = AppColorBubbleOther
val MoodlyBorder = AppColorBorderSoft
val MoodlyDisabled = AppColorTextMuted
val MoodlyTagText = MoodlyTextSecondary

val MoodlyStatusAvailable = AppColorStatusAvailable
val MoodlyStatusBusy = MoodlyPrimary
val MoodlyStatusAway = AppColorStatusAway
val MoodlyStatusSleeping = AppColorStatusSleeping
