/*
 * Holds shared Compose animation specs for Float values: two springs, two timed tweens and an
 * endless breathing loop, with FastOutSlowInEasing on every timed one.
 */
package com.meldabex.moodly.ui.theme

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.InfiniteRepeatableSpec
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween

object AppMotion {
    /**
     * High stiffness with damping near one settles fast, with little overshoot.
     */
    val pressSpring: SpringSpec<Float> = spring<Float>(dampingRatio = 0.82f, stiffness = 1500f)
    val panelSpring: SpringSpec<Float> = spring<Float>(dampingRatio = 0.88f, stiffness = 200f)
    val calmEase: TweenSpec<Float> = tween<Float>(durationMillis = 380, easing = FastOutSlowInEasing)
    val softEase: TweenSpec<Float> = tween<Float>(durationMillis = 280, easing = FastOutSlowInEasing)
    /**
     * Each 2200 ms pass reverses direction, so one full cycle takes 4400 ms.
     */
    val breathe: InfiniteRepeatableSpec<Float> = infiniteRepeatable<Float>(tween(2200, easing = FastOutSlowInEasing), RepeatMode.Reverse)
}
