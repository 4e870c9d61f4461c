/*
 * Shows the role-detail screen. It reads "roleId" and "action" from the entry, URL-decodes each,
 * and gives RoleDetailScreen callbacks for going back, opening a chat, WeChat binding, editing and
 * sharing. Each callback is remembered against the nav controller so that it stays stable across
 * recompositions.
 */
package com.meldabex.moodly.navigation

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.meldabex.moodly.ui.screens.RoleDetailScreen

/** Destination content that shows [RoleDetailScreen] with its navigation callbacks. */
internal class MoodlyNavHostMoodlyNavHostClosure3x5x1x65(
    private val navController: NavHostController
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        animatedContentScope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // A missing roleId becomes an empty string, so the screen always gets a non-null id.
        val roleId = entry.arguments?.getString("roleId")?.let { Uri.decode(it) } ?: ""
        // A missing action falls back to "chat".
        val action = entry.arguments?.getString("action")?.let { Uri.decode(it) } ?: "chat"
        val nav = navController
        val onBack: () -> Unit = remember(nav) { { nav.popBackStack() } }
        // launchSingleTop stops repeated taps from stacking the same chat destination when it is
        // already on top.
        val onOpenChat = remember(nav) {
            { chatId: String ->
                nav.navigate(Screen.ChatDetail.createRoute(chatId)) { launchSingleTop = true }
            }
        }
        val onWeChatBind = remember(nav) {
            { id: String, name: String, avatar: String ->
                nav.navigate(Screen.WeChatMpBinding.createRoute(id, name, avatar))
            }
        }
        val onEdit = remember(nav) { { id: String -> nav.navigate(Screen.EditCustomRole.createRoute(id)) } }
        // This is also keyed on roleId because the lambda captures it; without that key, a new id
        // would still share the old role.
        val onShare = remember(nav, roleId) {
            { nav.navigate(Screen.CharacterShare.createRoute(roleId)) }
        }

        RoleDetailScreen(
            roleId = roleId,
            action = action,
            onNavigateBack = onBack,
            onOpenChat = onOpenChat,
            onNavigateToWeChatBind = onWeChatBind,
            onNavigateToEditCustomRole = onEdit,
            onNavigateToCharacterShare = onShare,
        )
    }
}
