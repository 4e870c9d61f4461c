/*
 * Draws the chat settings screen for a destination whose chatId argument is URL-decoded, with an
 * empty string when it is absent. It reuses a shared AuthViewModel when one is passed in and
 * otherwise asks Hilt for one. Each of the screen's callbacks becomes either a navigation to a
 * built route or a pop of the back stack.
 */
package com.meldabex.moodly.navigation

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.meldabex.moodly.ui.auth.AuthViewModel
import com.meldabex.moodly.ui.screens.ChatSettingsScreen

internal class MoodlyNavHostMoodlyNavHostClosure3x5x1x47(
    private val sharedAuthViewModel: AuthViewModel?,
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        composableScope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        val cidEnc = entry.arguments?.getString("chatId")
        val cid =
            cidEnc?.let(Uri::decode)
                ?: ""
        // With no shared instance, hiltViewModel() scopes its instance to the current ViewModel
        // store owner. Inside a NavHost destination that owner is this back stack entry.
        val vmHilt: AuthViewModel =
            sharedAuthViewModel ?: hiltViewModel()
        // The string arguments passed to routes here are "chat_settings", except that role detail
        // gets "share" and the tier route also gets "svip". WeChat binding and character share
        // take only ids and names.
        ChatSettingsScreen(
            chatId = cid,
            onNavigateToRoleDetail = { id ->
                navController.navigate(Screen.RoleDetail.createRoute(id, "share"))
            },
            onNavigateToWeChatBinding = { roleId, roleName, roleAvatarUrl ->
                navController.navigate(
                    Screen.WeChatMpBinding.createRoute(
                        roleId = roleId,
                        roleName = roleName,
                        roleAvatarUrl = roleAvatarUrl,
                    ),
                )
            },
            onNavigateToCharacterShare = { shareHeroRoleId ->
                navController.navigate(Screen.CharacterShare.createRoute(shareHeroRoleId))
            },
            onNavigateToSubscription = {
                navController.navigate(Screen.SubscriptionTier.createRoute("svip", "chat_settings"))
            },
            onOpenVoiceLibrary = {
                navController.navigate(Screen.MyVoices.route)
            },
            onVoiceRateCard = {
                navigateToVoiceCardWalletOrSubscription(navController, "chat_settings")
            },
            onMembershipSkuPurchased = {
                navController.navigate(Screen.Subscription.createRoute("chat_settings"))
            },
            onBack = { navController.popBackStack() },
            viewModel = vmHilt,
        )
    }
}
