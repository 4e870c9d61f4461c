/*
 * Wraps content in MaterialTheme with the app typography and a color scheme chosen from the
 * dark-mode flag and the Android version. On Android 12 and later, with dynamicColor left on, the
 * system's wallpaper-based scheme replaces the Moodly palette. Otherwise one of two fixed schemes
 * built from the ColorKt tokens is used.
 */
package com.meldabex.moodly.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

/**
 * Roles not set here keep the Material 3 light defaults.
 */
private val MoodlyLightColorScheme = lightColorScheme(
    primary = MoodlyPrimary,
    onPrimary = Color.White,
    secondary = MoodlyPrimaryGradientStart,
    tertiary = MoodlyPrimaryGradientEnd,
    background = MoodlyBackground,
    onBackground = MoodlyTextPrimary,
    surface = MoodlySurface,
    onSurface = MoodlyTextPrimary,
)

/**
 * Swaps primary and tertiary relative to the light scheme, and takes its background, surface and
 * on-colors from inline literals rather than from the ColorKt tokens.
 */
private val MoodlyDarkColorScheme = darkColorScheme(
    primary = MoodlyPrimaryGradientStart,
    onPrimary = Color.White,
    secondary = MoodlyPrimaryGradientEnd,
    tertiary = MoodlyPrimary,
    background = Color(0xFF1B172C),
    onBackground = Color(0xFFF2F2FB),
    surface = Color(0xFF211B3D),
    onSurface = Color(0xFFF2F2FB),
)

@Composable
fun MoodlyTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit,
) {
    // dynamicColor defaults to true, so callers get the fixed Moodly schemes only below API 31 (S)
    // or by passing false.
    val colorScheme = if (dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        // LocalContext is read inside the composable because the dynamic scheme builders need a
        // Context to query the system colors.
        val context = LocalContext.current
        if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
    } else if (darkTheme) {
        MoodlyDarkColorScheme
    } else {
        MoodlyLightColorScheme
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = MoodlyTypography,
        content = content
    )
}
