/*
 * Shows the signed-in home as four tabs under a bottom bar, composing only the selected tab's
 * screen. The selected tab is local saveable state, so the back callbacks of the roles and me
 * screens switch to Chats instead of leaving the home. Every navigation callback passes through
 * unchanged to the tab screen that uses it, and the authViewModel goes only to the me page.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.meldabex.moodly.data.model.ChatItem
import com.meldabex.moodly.ui.auth.AuthViewModel
import com.meldabex.moodly.ui.moments.MomentsFeedScreen

/** The home tabs, in bottom bar order. */
internal enum class MainTab(val label: String) {
    /**
     * Declaration order is the bar order, because the bar iterates entries.
     */
    Chats("消息"),
    Roles("角色"),
    Moments("朋友圈"),
    Me("我的"),
}

/**
 * The signed-in home: a bottom bar over the chat list, the role list, the moments feed and the
 * "me" page. The home route's closure passes every callback by position, in this order.
 */
@Composable
fun MainScreen(
    onChatSelected: (ChatItem) -> Unit,
    onPersonalInfo: () -> Unit,
    onAboutUs: () -> Unit,
    onReportCenter: () -> Unit,
    onYouthMode: () -> Unit,
    onProfileWeChatBinding: () -> Unit,
    onSubscription: () -> Unit,
    onCandyWallet: () -> Unit,
    onMyVoices: () -> Unit,
    onTaskCenter: () -> Unit,
    onInviteCode: (String) -> Unit,
    onLegalWebView: (String, String, String?) -> Unit,
    onRoleClick: (String) -> Unit,
    onShareRole: (String) -> Unit,
    onOpenChat: (String) -> Unit,
    onCreateRole: () -> Unit,
    onComposeMoment: () -> Unit,
    onMomentsNotifications: () -> Unit,
    onMomentDetail: (String) -> Unit,
    onCharacterMoments: (String) -> Unit,
    onLogin: () -> Unit,
    authViewModel: AuthViewModel,
) {
    // An enum is Serializable, so rememberSaveable keeps the tab across configuration changes; it
    // starts on Chats.
    var selectedTab by rememberSaveable { mutableStateOf(MainTab.Chats) }
    Scaffold(
        bottomBar = {
            NavigationBar {
                // icon is left empty, so each item shows its label only.
                MainTab.entries.forEach { tab ->
                    NavigationBarItem(
                        selected = selectedTab == tab,
                        onClick = { selectedTab = tab },
                        icon = {},
                        label = { Text(tab.label) },
                    )
                }
            }
        },
    ) { innerPadding ->
        Box(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            // Switching tabs drops the previous tab's composition, so anything remembered only
            // inside that screen is lost.
            when (selectedTab) {
                MainTab.Chats -> HomeScreen(
                    onChatSelected = onChatSelected,
                    onRoleClick = onRoleClick,
                )

                // Back here selects the Chats tab rather than popping navigation.
                MainTab.Roles -> RoleListScreen(
                    onBack = { selectedTab = MainTab.Chats },
                    onRoleClick = onRoleClick,
                    onShareClick = onShareRole,
                    onOpenChat = onOpenChat,
                    onCreateClick = onCreateRole,
                )

                // The moments feed gets no back callback; only its four navigation callbacks are
                // passed.
                MainTab.Moments -> MomentsFeedScreen(
                    onOpenCompose = onComposeMoment,
                    onOpenNotifications = onMomentsNotifications,
                    onOpenMomentDetail = onMomentDetail,
                    onOpenCharacterMoments = onCharacterMoments,
                )

                // Back selects Chats; the me page gets the auth view model and all profile
                // callbacks.
                MainTab.Me -> ProfileScreen(
                    onBack = { selectedTab = MainTab.Chats },
                    onPersonalInfo = onPersonalInfo,
                    onAboutUs = onAboutUs,
                    onReportCenter = onReportCenter,
                    onYouthMode = onYouthMode,
                    onProfileWeChatBinding = onProfileWeChatBinding,
                    onSubscription = onSubscription,
                    onCandyWallet = onCandyWallet,
                    onMyVoices = onMyVoices,
                    onTaskCenter = onTaskCenter,
                    onInviteCode = onInviteCode,
                    onLegalWebView = onLegalWebView,
                    onLogin = onLogin,
                    authViewModel = authViewModel,
                )
            }
        }
    }
}
