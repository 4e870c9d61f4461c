/*
 * A suspend function object that, when run in a coroutine, sets the animated horizontal offset
 * directly to a fixed value.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

import kotlinx.coroutines.CoroutineScope

internal class HomeScreenSwipeRevealChatRowClosure2x3x1x3x1(
    private val offsetX: Animatable<Float, AnimationVector1D>,
    private val next: Float,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // snapTo stops any running animation on offsetX and applies next at once.
        offsetX.snapTo(next)
    }
}
