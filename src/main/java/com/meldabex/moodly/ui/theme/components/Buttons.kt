/*
 * Two composable buttons share one press-feedback pattern: a remembered pressed flag drives
 * animated scale and alpha, and a tap detector keyed on the enabled and loading flags calls
 * onClick only when the button is enabled and not loading. SimpleGhostButton draws a 60dp bar that
 * is either translucent white or dark filled, with a white border. AppButton takes its shadow,
 * background, border, text colour and weight from its style. Both replace the title with a
 * progress indicator while loading. The press handler receives the MutableState object itself, not
 * the read-only delegated value.
 */
package com.meldabex.moodly.ui.theme.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.meldabex.moodly.ui.theme.AppCardBackground
import com.meldabex.moodly.ui.theme.AppTheme
import com.meldabex.moodly.ui.theme.AppColorTextPrimary

@Composable
fun SimpleGhostButton(
    title: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isLoading: Boolean = false,
    isEnabled: Boolean = true,
    isFilled: Boolean = false,
    textColor: Color = AppColorTextPrimary
) {
    // The MutableState is held apart from the delegated read so it can be handed to the press
    // handler, and remember keeps the same instance across recompositions.
    val isPressedState = remember { mutableStateOf(false) }
    val isPressed by isPressedState
    
    // A press eases the scale from 1.0 to 0.965, so a 300dp-wide button shrinks by about 10.5dp,
    // and a release animates it back.
    val scale by animateFloatAsState(targetValue = if (isPressed) 0.965f else 1.0f, label = "scale")
    val alpha by animateFloatAsState(targetValue = if (isPressed) 0.97f else 1.0f, label = "alpha")
    
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(60.dp)
            .scale(scale)
            .graphicsLayer(alpha = alpha)
            .clip(RoundedCornerShape(16.dp))
            .background(
                if (isFilled && isEnabled) Color.Black.copy(alpha = 0.8f)
                else Color.White.copy(alpha = 0.35f)
            )
            .border(1.dp, Color.White.copy(alpha = 0.6f), RoundedCornerShape(16.dp))
            .pointerInput(isEnabled, isLoading) {
                detectTapGestures(
                    // Tracks the pressed state while enabled and not loading
                    onPress = ButtonsSimpleGhostButtonClosure1x1x1(isEnabled, isLoading, isPressedState),
                    onTap = {
                        if (isEnabled && !isLoading) onClick()
                    }
                )
            },
        contentAlignment = Alignment.Center
    ) {
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center),
                color = if (isEnabled && isFilled) Color.White else textColor
            )
        } else {
            // The disabled case is checked first, so a disabled filled button gets textColor at
            // 40% alpha rather than white.
            val finalTextColor = when {
                !isEnabled -> textColor.copy(alpha = 0.4f)
                isFilled -> Color.White
                else -> textColor
            }
            Text(
                text = title,
                color = finalTextColor,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
                letterSpacing = 2.sp // 字间距
            )
        }
    }
}

@Composable
fun AppButton(
    title: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    style: AppButtonStyle = AppButtonStyle.Primary,
    isLoading: Boolean = false,
    isEnabled: Boolean = true
) {
    val isPressedState = remember { mutableStateOf(false) }
    val isPressed by isPressedState
    
    val scale by animateFloatAsState(targetValue = if (isPressed) 0.965f else 1.0f, label = "scale")
    val alpha by animateFloatAsState(targetValue = if (isPressed) 0.97f else 1.0f, label = "alpha")
    
    val buttonShape = RoundedCornerShape(14.dp)
    
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(48.dp)
            .scale(scale)
            .graphicsLayer(alpha = if (isEnabled) alpha else 0.6f)
            .then(
                if (style == AppButtonStyle.Primary) {
                    Modifier.shadow(
                        elevation = if (isEnabled) 24.dp else 4.dp,
                        shape = buttonShape,
                        ambientColor = AppTheme.colors.accent.copy(alpha = if (isEnabled) 0.12f else 0.04f)
                    )
                } else Modifier
            )
            .clip(buttonShape)
            .then(
                when (style) {
                    // With no start or end given, the gradient runs diagonally from primary at 90%
                    // alpha to accent at 85% alpha.
                    AppButtonStyle.Primary -> Modifier.background(
                        Brush.linearGradient(
                            listOf(
                                AppTheme.colors.primary.copy(alpha = 0.90f),
                                AppTheme.colors.accent.copy(alpha = 0.85f)
                            )
                        )
                    )
                    AppButtonStyle.Secondary -> Modifier // Card backdrop is inside
                    AppButtonStyle.Text -> Modifier
                }
            )
            .then(
                if (style == AppButtonStyle.Secondary) {
                    // Only Secondary gets this thin accent border at 12% alpha, and the Text style
                    // gets no shadow, background or border at all.
                    Modifier.border(0.8.dp, AppTheme.colors.accent.copy(alpha = 0.12f), buttonShape)
                } else Modifier
            )
            .pointerInput(isEnabled, isLoading) {
                detectTapGestures(
                    // Tracks the pressed state while enabled and not loading
                    onPress = ButtonsAppButtonClosure1x1x1(isEnabled, isLoading, isPressedState),
                    onTap = {
                        if (isEnabled && !isLoading) onClick()
                    }
                )
            },
        contentAlignment = Alignment.Center
    ) {
        // It is emitted first in the Box so it sits behind the indicator or title, and 14f matches
        // the 14dp corner of buttonShape.
        if (style == AppButtonStyle.Secondary) {
            AppCardBackground(cornerRadius = 14f)
        }
        
        if (isLoading) {
            CircularProgressIndicator(
                color = if (style == AppButtonStyle.Primary) Color.White else AppTheme.colors.accent
            )
        } else {
            // Only Primary uses white SemiBold text over its gradient, while Secondary and Text
            // use the accent colour at Normal weight.
            val textColor = if (style == AppButtonStyle.Primary) Color.White else AppTheme.colors.accent
            val fontWeight = if (style == AppButtonStyle.Primary) FontWeight.SemiBold else FontWeight.Normal
            
            Text(
                text = title,
                color = textColor,
                fontSize = 17.sp,
                fontWeight = fontWeight,
                letterSpacing = 0.5.sp
            )
        }
    }
}
