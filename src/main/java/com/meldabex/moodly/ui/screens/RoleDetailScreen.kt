package com.meldabex.moodly.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.meldabex.moodly.config.AppFeatureFlags

/**
 * One role: its profile sections and the actions on it — start the chat, share it, edit it (own
 * custom roles), bind it to the WeChat official account, hide it from moments and remove the
 * relationship (once a chat with it exists). [action] "share" puts sharing first.
 */
@Composable
fun RoleDetailScreen(
    roleId: String,
    action: String,
    onNavigateBack: () -> Unit,
    onOpenChat: (String) -> Unit,
    onNavigateToWeChatBind: (String, String, String) -> Unit,
    onNavigateToEditCustomRole: (String) -> Unit,
    onNavigateToCharacterShare: () -> Unit,
    viewModel: RoleDetailViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsState()
    val routeAction = RoleDetailAction.fromRouteValue(action)
    var confirmRemove by rememberSaveable { mutableStateOf(false) }

    // Reloads on every entry (force), so an edited role shows its new fields when coming back.
    LaunchedEffect(roleId) { viewModel.loadRole(roleId, force = true, showLoading = false) }
    LaunchedEffect(viewModel) {
        viewModel.events.collect { event ->
            when (event) {
                is RoleListEvent.OpenChat -> onOpenChat(event.chatId)
                is RoleListEvent.OpenWeChatBinding -> onNavigateToWeChatBind(event.roleId, event.roleName, event.roleAvatarUrl)
                is RoleListEvent.OpenRoleDetail -> Unit
            }
        }
    }

    val role = state.role
    Column(Modifier.fillMaxSize().background(Color.White).statusBarsPadding()) {
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("返回", modifier = Modifier.clickable(onClick = onNavigateBack))
            Spacer(Modifier.weight(1f))
            Text(role?.name ?: "角色详情", fontSize = 17.sp, fontWeight = FontWeight.Medium)
            Spacer(Modifier.weight(1f))
        }
        when {
            role == null && state.isLoading -> CircularProgressIndicator(Modifier.padding(24.dp).align(Alignment.CenterHorizontally))
            role == null -> Text(state.errorMessage ?: "角色详情加载失败", modifier = Modifier.padding(24.dp))
            else -> Column(
                modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    AsyncImage(
                        model = role.avatarUrl.ifBlank { null },
                        contentDescription = role.name,
                        modifier = Modifier.size(72.dp).clip(CircleShape).background(role.avatarColor),
                        contentScale = ContentScale.Crop,
                    )
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text("${role.name} ${role.genderIcon}", fontSize = 20.sp, fontWeight = FontWeight.Bold)
                        Text("${role.age}岁 · ${role.job} · ${role.personality}", color = Color.Gray, fontSize = 13.sp)
                        if (role.tags.isNotEmpty()) Text(role.tags.joinToString(" · "), color = Color.Gray, fontSize = 12.sp)
                    }
                }
                roleDetailSections(role).forEach { section ->
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(section.title, fontWeight = FontWeight.Medium)
                        Text(section.content, color = Color.DarkGray, fontSize = 14.sp, lineHeight = 20.sp)
                    }
                }
                state.errorMessage?.let { Text(it, color = Color(0xFFE5484D), fontSize = 13.sp) }

                val canShare = role.canShareBy(state.currentUserId)
                val chatButton: @Composable () -> Unit = {
                    Button(onClick = viewModel::openChatOrFallback, enabled = !state.pendingAction, modifier = Modifier.fillMaxWidth()) {
                        Text(if (state.pendingAction) "打开中…" else if (role.isChatted) "继续聊天" else "开始聊天")
                    }
                }
                val shareButton: @Composable () -> Unit = {
                    OutlinedButton(onClick = onNavigateToCharacterShare, modifier = Modifier.fillMaxWidth()) { Text("分享角色") }
                }
                if (routeAction == RoleDetailAction.Share && canShare) {
                    shareButton()
                    chatButton()
                } else {
                    chatButton()
                    if (canShare) shareButton()
                }
                if (role.isOwnedCustomCharacter(state.currentUserId)) {
                    OutlinedButton(onClick = { onNavigateToEditCustomRole(role.id) }, modifier = Modifier.fillMaxWidth()) { Text("编辑角色") }
                }
                if (AppFeatureFlags.weChatBindingEntryEnabled) {
                    val bound = state.weChatBinding?.bindCharacterId == role.id
                    OutlinedButton(onClick = viewModel::openWeChatBinding, modifier = Modifier.fillMaxWidth()) {
                        Text(if (bound) "微信公众号：已绑定" else "绑定微信公众号")
                    }
                }
                state.relationshipChat?.let { chat ->
                    OutlinedButton(onClick = viewModel::toggleMomentsVisibility, modifier = Modifier.fillMaxWidth()) {
                        Text(if (chat.is_blocked) "在朋友圈显示 TA" else "不在朋友圈显示 TA")
                    }
                    TextButton(onClick = { confirmRemove = true }, modifier = Modifier.fillMaxWidth()) {
                        Text("解除关系", color = Color(0xFFE5484D))
                    }
                }
                Spacer(Modifier.size(24.dp))
            }
        }
    }

    if (confirmRemove) {
        AlertDialog(
            onDismissRequest = { confirmRemove = false },
            title = { Text("解除关系") },
            text = { Text("解除后将删除与 TA 的聊天记录，确定解除吗？") },
            confirmButton = {
                TextButton(onClick = {
                    confirmRemove = false
                    viewModel.removeRelationship()
                }) { Text("确定解除") }
            },
            dismissButton = { TextButton(onClick = { confirmRemove = false }) { Text("取消") } },
        )
    }
}

/** The profile sections of a role that have content, in display order. */
internal fun roleDetailSections(role: RoleUiModel): List<RoleDetailDisplaySection> =
    listOf(
        RoleDetailDisplaySection("description", "角色简介", role.description),
        RoleDetailDisplaySection("background", "背景故事", role.background),
        RoleDetailDisplaySection("expression", "说话风格", role.expressionStyle),
        RoleDetailDisplaySection("relationship", "关系设定", role.relationshipSetting),
    ).filter { it.content.isNotBlank() }
