/*
 * Renders the voice detail destination for a back-stack entry. It reads the voiceId argument and
 * URI-decodes it. If AppFeatureFlags.voiceFeatureEnabled is true, it shows VoiceDetailScreen with
 * callbacks wired to navController. Otherwise it starts a one-time redirect effect instead. All
 * callbacks are remembered against the same navController, so they keep their identity across
 * recompositions.
 */
package com.meldabex.moodly.navigation

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.meldabex.moodly.config.AppFeatureFlags
import com.meldabex.moodly.ui.screens.VoiceDetailScreen

/**
 * 语音详情页；语音功能开关关闭时走一次性 `LaunchedEffect` 重定向。
 */
internal class MoodlyNavHostMoodlyNavHostClosure3x5x1x50(
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {

    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        val encodedId = entry.arguments?.getString("voiceId").orEmpty()
        // A missing or empty argument stays empty without calling Uri.decode, while an encoded id
        // such as a%20b becomes "a b".
        val voiceId = encodedId.takeIf { it.isNotEmpty() }?.let { Uri.decode(it) }.orEmpty()
        if (AppFeatureFlags.voiceFeatureEnabled) {
            // Remembered per navController so VoiceDetailScreen does not receive a new lambda on
            // every recomposition; both back-style callbacks pop exactly one entry.
            val popBack = remember(navController) { { navController.popBackStack(); Unit } }
            val onSaved = remember(navController) { { navController.popBackStack(); Unit } }
            val goRoleDetailFromCreate = remember(navController) {
                { roleId: String -> navController.navigate(Screen.RoleDetail.createRoute(roleId)); Unit }
            }
            val openWallet = remember(navController) {
                { navigateToVoiceCardWalletOrSubscription(navController, "voice_library"); Unit }
            }
            val openSubscription = remember(navController) {
                { navController.navigate(Screen.Subscription.createRoute("voice_library")); Unit }
            }
            VoiceDetailScreen(
                voiceId = voiceId,
                onBack = popBack,
                onSaved = onSaved,
                onNavigateRoleDetail = goRoleDetailFromCreate,
                onOpenWallet = openWallet,
                onOpenSubscription = openSubscription,
            )
        } else {
            val redirect = remember(navController) {
                MoodlyNavHostMoodlyNavHostClosure3x5x1x50x6x1(navController)
            }
            // Keyed on Unit, so the effect launches once when this branch enters composition and
            // is not restarted by later recompositions.
            LaunchedEffect(Unit, redirect)
        }
    }
}
