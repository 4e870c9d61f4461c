/*
 * Supplies the content for the custom role creation destination by choosing the shared
 * AuthViewModel or a Hilt-provided one, building remembered navigation callbacks, and passing them
 * to CustomRoleFlowScreen. After a character is created, the response's chat id and reply mode
 * choose the role list, the chat detail screen or a post-create subscription screen. Each of these
 * three removes the flow entry from the back stack. The other callbacks open the voices,
 * voice-card wallet and subscription destinations, with the wallet and subscription routes tagged
 * with the same source string.
 */
package com.meldabex.moodly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.meldabex.moodly.config.AppFeatureFlags
import com.meldabex.moodly.data.model.CreateCustomCharacterResponse
import com.meldabex.moodly.ui.auth.AuthViewModel
import com.meldabex.moodly.ui.screens.CustomRoleFlowScreen

/* ---------- Custom Role Flow ---------- */
internal class MoodlyNavHostMoodlyNavHostClosure3x5x1x54(
    private val sharedAuthViewModel: AuthViewModel?,
    private val navController: NavHostController
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // When no shared instance is passed in, hiltViewModel provides an AuthViewModel scoped to
        // this back stack entry, so its state is not shared with other destinations.
        val authViewModel = sharedAuthViewModel ?: hiltViewModel<AuthViewModel>()
        val navController = navController
        // Keyed on navController, so each callback keeps its identity across recompositions and is
        // rebuilt only if the controller instance changes.
        val onNavigateBack: () -> Unit = remember(navController) {
            { navController.popBackStack() }
        }
        val onNavigateToChatDetail: (CreateCustomCharacterResponse) -> Unit = remember(navController) {
            { r: CreateCustomCharacterResponse ->
                val chatId = r.chatId.trim()
                // Trimmed and lowercased so that, for example, " Novel " matches "novel". A null
                // reply mode stays null and never matches.
                val replyMode = r.replyMode?.trim()?.lowercase()
                // A blank chat id means no chat was created, so fall back to the role list
                when {
                    chatId.isBlank() -> {
                        // The inclusive popUpTo removes the custom role flow itself, so pressing
                        // back from the next screen does not return to the finished flow.
                        navController.navigate(Screen.Roles.route) {
                            popUpTo(Screen.CustomRoleFlow.route) { inclusive = true }
                            launchSingleTop = true
                        }
                    }
                    // Checked before the feature flag, so novel chats skip the paywall and go
                    // straight to chat detail even when the flag is on.
                    replyMode == "novel" -> {
                        navController.navigate(Screen.ChatDetail.createRoute(chatId)) {
                            popUpTo(Screen.CustomRoleFlow.route) { inclusive = true }
                            launchSingleTop = true
                        }
                    }
                    // The flag is read each time the callback runs, not when the lambda is
                    // remembered.
                    AppFeatureFlags.postCreateMembershipPaywallEnabled -> {
                        navController.navigate(Screen.PostCreateSubscription.createRoute(chatId)) {
                            popUpTo(Screen.CustomRoleFlow.route) { inclusive = true }
                        }
                    }
                    else -> {
                        navController.navigate(Screen.ChatDetail.createRoute(chatId)) {
                            popUpTo(Screen.CustomRoleFlow.route) { inclusive = true }
                            launchSingleTop = true
                        }
                    }
                }
            }
        }
        // An insufficient balance pushes a subscription tier route and leaves the flow on the
        // stack, so back returns here.
        val onInsufficientDealcoin: () -> Unit = remember(navController) {
            {
                navController.navigate(Screen.SubscriptionTier.createRoute("svip", "custom_role_create"))
            }
        }
        val onNavigateToMyVoices: () -> Unit = remember(navController) {
            {
                navController.navigate(Screen.MyVoices.route)
            }
        }
        val onRequestVoiceCardWallet: () -> Unit = remember(navController) {
            {
                navigateToVoiceCardWalletOrSubscription(navController, "custom_role_create")
            }
        }
        val onNavigateToSubscription: () -> Unit = remember(navController) {
            {
                navController.navigate(Screen.Subscription.createRoute("custom_role_create"))
            }
        }
        CustomRoleFlowScreen(
            onNavigateBack = onNavigateBack,
            onNavigateToChatDetail = onNavigateToChatDetail,
            onInsufficientDealcoin = onInsufficientDealcoin,
            onNavigateToMyVoices = onNavigateToMyVoices,
            onRequestVoiceCardWallet = onRequestVoiceCardWallet,
            onNavigateToSubscription = onNavigateToSubscription,
            viewModel = authViewModel
        )
    }
}
