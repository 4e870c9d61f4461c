/*
 * Counts youth-mode foreground time and, when a restriction applies, covers the screen with a
 * blocking page. Data flows in a loop: the minute counter calls addForegroundUsage on
 * YouthModeViewModel, and the new todayForegroundSeconds comes back through uiState.
 * YouthModeRestriction.currentOrNull then turns enabled plus those seconds into the restriction to
 * show, or null for none.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.meldabex.moodly.R
import com.meldabex.moodly.data.repository.YouthModeRestriction
import com.meldabex.moodly.data.repository.YouthModeRestrictionType
import com.meldabex.moodly.ui.youth.YouthModeViewModel
import kotlinx.coroutines.delay

/**
 * While youth mode is on, every foreground minute counts toward the daily limit, and the curfew or the
 * reached daily limit covers the app; the only way on is the passcode on the youth mode page.
 */
@Composable
fun YouthModeRestrictionOverlay(
    onOpenYouthMode: () -> Unit,
    viewModel: YouthModeViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsState()
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // The effect is keyed on enabled, so switching youth mode off cancels the counter and
    // switching it on starts a fresh one.
    LaunchedEffect(state.enabled) {
        if (!state.enabled) return@LaunchedEffect
        // Runs once each time the effect starts, before any minute is counted.
        viewModel.refreshDailyUsageDate()
        // The loop runs only while the screen is resumed. A pause cancels it and a resume restarts
        // the 60 s wait, so 2 min 40 s in the foreground adds 120 s.
        lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            while (true) {
                delay(60_000)
                viewModel.addForegroundUsage(60)
            }
        }
    }
    // A null restriction returns before anything is composed, so the overlay takes no space and no
    // taps.
    val restriction = YouthModeRestriction.currentOrNull(state.enabled, state.todayForegroundSeconds) ?: return
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {}
            .padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // Curfew gets the moon icon, and every other restriction type gets the clock.
        val icon = if (restriction.type == YouthModeRestrictionType.Curfew) R.drawable.ic_youth_moon else R.drawable.ic_youth_clock
        Image(painter = painterResource(id = icon), contentDescription = null, modifier = Modifier.size(96.dp))
        Spacer(modifier = Modifier.height(24.dp))
        Text(restriction.title, fontSize = 20.sp, fontWeight = FontWeight.Bold, color = Color.Black)
        Spacer(modifier = Modifier.height(12.dp))
        Text(restriction.message, color = Color.DarkGray, textAlign = TextAlign.Center)
        Spacer(modifier = Modifier.height(32.dp))
        Button(onClick = onOpenYouthMode) { Text("关闭青少年模式") }
    }
}
