package com.meldabex.moodly.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.meldabex.moodly.ui.components.AppBackButton

private val FigmaWechatBackground = Color(0xFFF5F5F5)
private val FigmaWechatTextPrimary = Color(0xFF3C302C)

/**
 * Reads the value directly, so a caller inside composition subscribes to recomposition on change.
 */
private fun readBindingState(state: MutableState<Boolean>): Boolean = state.value

private fun writeBindingState(
    state: MutableState<Boolean>,
    value: Boolean,
) {
    state.value = value
}

@Composable
private fun WeChatMpBindingLoadingScreen(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(FigmaWechatBackground),
    ) {
        // The top bar is drawn in the Box's top-start, so back navigation stays reachable while
        // loading.
        WeChatMpTopBar(onBack = onBack)
        CircularProgressIndicator(
            modifier = Modifier.align(Alignment.Center),
            color = FigmaWechatTextPrimary,
        )
    }
}

@Composable
private fun WeChatMpTopBar(onBack: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .height(48.dp)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppBackButton(onBack)
        // Weight pushes the trailing spacer to the far end; only valid because this sits inside a
        // Row scope.
        Spacer(modifier = Modifier.weight(1f))
        // Fixed-width spacer matching the back button's footprint, so a centered title between
        // them would sit at the true horizontal center; removing it shifts the balance left.
        Spacer(modifier = Modifier.width(44.dp))
    }
}
