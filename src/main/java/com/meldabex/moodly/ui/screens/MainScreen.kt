package com.meldabex.moodly.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.meldabex.moodly.data.model.ChatItem
import com.meldabex.moodly.ui.auth.AuthViewModel
import com.meldabex.moodly.ui.moments.MomentsFeedScreen

/** The home tabs, in bottom bar order. */
internal enum class MainTab(val label: String) {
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
    var selectedTab by rememberSaveable { mutableStateOf(MainTab.Chats) }
    Scaffold(
        bottomBar = {
            NavigationBar {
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
            when (selectedTab) {
                MainTab.Chats -> HomeScreen(
                    onChatSelected = onChatSelected,
                    onRoleClick = onRoleClick,
                )

                MainTab.Roles -> HomeRolesTab(
                    onRoleClick = onRoleClick,
                    onShareRole = onShareRole,
                    onOpenChat = onOpenChat,
                    onCreateRole = onCreateRole,
                )

                MainTab.Moments -> MomentsFeedScreen(
                    onOpenCompose = onComposeMoment,
                    onOpenNotifications = onMomentsNotifications,
                    onOpenMomentDetail = onMomentDetail,
                    onOpenCharacterMoments = onCharacterMoments,
                )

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

/**
 * The roles tab: the role list from RoleListViewModel. A row opens the role's detail, "聊天"
 * opens (or starts) the chat, "分享" opens the share card where the role allows it.
 */
@Composable
internal fun HomeRolesTab(
    onRoleClick: (String) -> Unit,
    onShareRole: (String) -> Unit,
    onOpenChat: (String) -> Unit,
    onCreateRole: () -> Unit,
    viewModel: RoleListViewModel = hiltViewModel(),
) {
    val uiState by viewModel.uiState.collectAsState()
    LaunchedEffect(viewModel) {
        viewModel.refreshIfNeeded()
        viewModel.events.collect { event ->
            when (event) {
                is RoleListEvent.OpenChat -> onOpenChat(event.chatId)
                is RoleListEvent.OpenRoleDetail -> onRoleClick(event.roleId)
                is RoleListEvent.OpenWeChatBinding -> Unit
            }
        }
    }
    val tab = uiState.hot
    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(text = "全部角色", style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
            TextButton(onClick = onCreateRole) { Text("创建角色") }
        }
        if (tab.isLoading || tab.isRefreshing) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
        (tab.errorMessage ?: uiState.actionErrorMessage)?.let { message ->
            Text(text = message, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(horizontal = 16.dp))
        }
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            items(tab.roles, key = { it.id }) { role ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { viewModel.onRoleClicked(role) }
                        .padding(horizontal = 16.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(text = role.name, style = MaterialTheme.typography.titleSmall)
                        Text(
                            text = role.description,
                            style = MaterialTheme.typography.bodySmall,
                            color = Color.Gray,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                    if (role.canShareBy(uiState.currentUserId)) {
                        TextButton(onClick = { onShareRole(role.id) }) { Text("分享") }
                    }
                    TextButton(
                        onClick = { viewModel.onRoleActionClicked(role) },
                        enabled = uiState.pendingActionRoleId == null,
                    ) { Text("聊天") }
                }
            }
        }
    }
}
