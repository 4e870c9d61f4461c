/*
 * Supplies the body of one navigation destination: when invoked, it renders MainScreen and passes
 * it one callback per user action, most of which turn that action into a navigate call on the
 * shared NavHostController. Most routes come from a Screen entry, and some take an id, title or
 * URL argument. Neither the animated scope nor the back-stack entry is read. The auth view model
 * is the shared one if given, otherwise one obtained from Hilt.
 */
package com.meldabex.moodly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.meldabex.moodly.data.model.ChatItem
import com.meldabex.moodly.ui.auth.AuthViewModel
import com.meldabex.moodly.ui.screens.MainScreen

/** Main screen destination: wires every MainScreen callback to a navigation action. */
internal class MoodlyNavHostMoodlyNavHostClosure3x5x1x5(
    val navController: NavHostController,
    val sharedAuthViewModel: AuthViewModel?
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {

    /**
     * Compose calls this each time the destination is shown, so only the two constructor fields
     * are kept between calls.
     */
    @Composable
    override fun invoke(
        animatedContentScope: AnimatedContentScope,
        it: NavBackStackEntry,
    ) {
        // The arguments are positional, so their order must match MainScreen's parameter list.
        // Swapping two same-typed lambdas, such as the two roleId handlers, would still compile
        // but open the wrong screen.
        MainScreen(
            { chat: ChatItem ->
                navController.navigate(Screen.ChatDetail.createRoute(chat.id)) {
                    // Single-top keeps a repeated tap on the chat that is already on top from
                    // stacking a second copy of it.
                    launchSingleTop = true
                }
            },
            { navController.navigate(Screen.PersonalInfo.route) },
            { navController.navigate(Screen.AboutUs.route) },
            { navController.navigate(Screen.ReportCenter.route) },
            { navController.navigate(Screen.YouthMode.route) },
            { navController.navigate(Screen.ProfileWeChatBinding.route) },
            {
                // The "mine" argument is the same value the candy-wallet callback below passes to
                // its helper.
                navController.navigate(Screen.Subscription.createRoute("mine"))
            },
            {
                // The helper decides the destination, so this callback has no fixed route.
                navigateToCandyWalletOrSubscription(navController, "mine")
            },
            { navController.navigate(Screen.MyVoices.route) },
            { navController.navigate(Screen.TaskCenter.route) },
            { url: String ->
                navController.navigate(
                    Screen.LegalWebView.createRoute("\u9080\u8bf7\u7801", url)
                )
            },
            { title: String,
                    url: String,
                    webViewAppTitle: String? ->
                navController.navigate(
                    Screen.LegalWebView.createRoute(title, url, "profile_activity", webViewAppTitle)
                )
            },
            { roleId: String ->
                navController.navigate(Screen.RoleDetail.createRoute(roleId))
            },
            { roleId: String ->
                navController.navigate(Screen.CharacterShare.createRoute(roleId))
            },
            { chatId: String ->
                navController.navigate(Screen.ChatDetail.createRoute(chatId)) {
                    // This applies the same single-top rule as the chat-item callback, for callers
                    // that have only the chat id.
                    launchSingleTop = true
                }
            },
            { navController.navigate(Screen.CustomRoleFlow.route) },
            { navController.navigate(Screen.MomentCompose.route) },
            { navController.navigate(Screen.MomentsNotifications.route) },
            { momentId: String ->
                navController.navigate(Screen.MomentDetail.createRoute(momentId))
            },
            { characterId: String ->
                navController.navigate(Screen.CharacterMoments.createRoute(characterId))
            },
            {
                navController.navigate(Screen.Login.route) {
                    // Inclusive popping removes Home and every entry above it, so pressing back
                    // from Login does not return to the main screen.
                    popUpTo(Screen.Home.route) { inclusive = true }
                }
            },
            sharedAuthViewModel ?: hiltViewModel<AuthViewModel>()
        )
    }
}
