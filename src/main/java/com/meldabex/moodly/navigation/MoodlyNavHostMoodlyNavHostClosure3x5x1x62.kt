/*
 * Shows the screen for creating or editing a custom role. It reads an optional "roleId" argument
 * from the back-stack entry and picks an AuthViewModel. It then builds remembered navigation
 * callbacks and passes all of them to CustomRoleFlowScreen. The class is itself a composable
 * function of the animated scope and entry, so it can be used wherever a destination body lambda
 * is expected. Its only state is the nav controller and the optional shared view model given at
 * construction.
 */
package com.meldabex.moodly.navigation

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.meldabex.moodly.data.model.CreateCustomCharacterResponse
import com.meldabex.moodly.ui.auth.AuthViewModel
import com.meldabex.moodly.ui.screens.CustomRoleFlowScreen

/** Destination content that shows [CustomRoleFlowScreen]. */
internal class MoodlyNavHostMoodlyNavHostClosure3x5x1x62(
    private val sharedAuthViewModel: AuthViewModel?,
    private val navController: NavHostController
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        animatedContentScope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // If the argument is absent, routeId stays null and the screen gets no role id; otherwise
        // it is URL-decoded, so "a%20b" becomes "a b".
        val routeId = entry.arguments?.getString("roleId")?.let { Uri.decode(it) }
        // A shared view model from the caller wins; only when it is null does Hilt supply one
        // scoped to this destination.
        val localAuth = sharedAuthViewModel ?: hiltViewModel<AuthViewModel>()
        // Keying remember on the controller keeps the same lambda across recompositions, so the
        // screen doesn't receive a new callback each time.
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        val nav = navController
        // The creation response is ignored. Navigation goes to the roles list and pops up to the
        // EditCustomRole route inclusive, so back won't return to the editor, and launchSingleTop
        // avoids a duplicate roles entry on top.
        val onCreated = remember(nav) {
            { _: CreateCustomCharacterResponse ->
                nav.navigate(Screen.Roles.route) {
                    popUpTo(Screen.EditCustomRole.route) { inclusive = true }
                    launchSingleTop = true
                }
            }
        }
        val onUpgrade = remember(nav) {
            { nav.navigate(Screen.SubscriptionTier.createRoute("svip", "custom_role_edit")) }
        }
        val onVoice = remember(nav) { { nav.navigate(Screen.MyVoices.route) } }
        val onVoiceCard = remember(nav) {
            { navigateToVoiceCardWalletOrSubscription(nav, "custom_role_edit") }
        }
        val onOpenSub = remember(nav) { { nav.navigate(Screen.Subscription.createRoute("custom_role_edit")) } }

        CustomRoleFlowScreen(
            onNavigateBack = onBack,
            onCharacterCreated = onCreated,
            onNavigateToSvipPurchase = onUpgrade,
            onNavigateToVoiceSelect = onVoice,
            onNavigateToVoiceCard = onVoiceCard,
            onOpenSubscription = onOpenSub,
            roleId = routeId,
            sharedAuthViewModel = localAuth,
        )
    }
}
