/*
 * Renders the screen that links one role to a WeChat official account, gated on VIP membership.
 * WeChatMpBindingScreen reads the binding view model's uiState and the auth view model's
 * currentUser. It forces one membership refresh, shows a loader until that call returns, then
 * either a membership prompt or the binding flow. The binding flow loads the QR code and starts
 * polling, and polling stops when the screen leaves composition. A when block picks which state to
 * show, and the private composables below draw the top bar, the cards and the previews.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.meldabex.moodly.data.model.WeChatMpBinding
import com.meldabex.moodly.ui.auth.AuthViewModel
import com.meldabex.moodly.ui.components.AppInlineLoadingView
import com.meldabex.moodly.ui.components.AppLoadingView
import com.meldabex.moodly.ui.components.AppRoleAvatar
import com.meldabex.moodly.ui.membership.isVipEntitlementActive
import com.meldabex.moodly.ui.wechat.WeChatMpBindingViewModel

/**
 * Palette shared by every card on this screen; the muted text color has the same RGB as the
 * primary text with alpha 0x80, about half opacity.
 */
private val FigmaWechatBackground = Color(0xFFF5F5F5)
private val FigmaWechatTextPrimary = Color(0xFF3C302C)
private val FigmaWechatTextMuted = Color(0x803C302C)
private val FigmaWechatGradientStart = Color(0xFFF39D9E)
private val FigmaWechatGradientEnd = Color(0xFFFF5354)

/**
 * Reads the Boolean held by a MutableState.
 */
private fun readBindingState(state: MutableState<Boolean>): Boolean = state.value

/**
 * Assigns a new Boolean to a MutableState, which notifies any readers that observed it.
 */
private fun writeBindingState(
    state: MutableState<Boolean>,
    value: Boolean,
) {
    state.value = value
}

// 微信公众号绑定页：按会员态与绑定状态在加载、开通会员、二维码、已绑定和错误之间切换。
@Composable
fun WeChatMpBindingScreen(
    roleId: String,
    roleName: String,
    roleAvatarUrl: String,
    onNavigateBack: () -> Unit,
    onNavigateToSubscriptionTier: () -> Unit = {},
    modifier: Modifier = Modifier,
    bindingViewModel: WeChatMpBindingViewModel = hiltViewModel(),
    sharedAuthViewModel: AuthViewModel = hiltViewModel()
) {
    // Both flows are collected as Compose state, so any change to the binding state or the user
    // recomposes the screen and can switch branches below.
    val uiState by bindingViewModel.uiState.collectAsState()
    val currentUser by sharedAuthViewModel.currentUser.collectAsState()
    // Keyed on roleName, so the fallback label is recomputed only when the name changes; a blank
    // or whitespace-only name such as "  " becomes the default label.
    val roleDisplayName = remember(roleName) { roleName.ifBlank { "当前角色" } }
    // Recomputed on every recomposition from the latest user; with no user, isVip is treated as
    // false and expireAt as null.
    val hasVipEntitlement = isVipEntitlementActive(
        isVip = currentUser?.isVip == true,
        expireAt = currentUser?.vipExpireAt
    )
    // Keyed on roleId, so opening a different role creates a fresh false flag and the loader is
    // shown again.
    var hasRefreshedMembershipState by remember(roleId) { mutableStateOf(false) }

    // 页面进入时刷新一次会员态。
    LaunchedEffect(roleId) {
        // Reset before the refresh so the loader reappears whenever this effect restarts for a new
        // roleId; the flag becomes true only after refreshCurrentUser returns.
        hasRefreshedMembershipState = false
        sharedAuthViewModel.refreshCurrentUser(forceRefresh = true)
        hasRefreshedMembershipState = true
    }

    // Early return: the effects declared further down are not composed until the refresh has
    // finished, so loading and polling never start before membership is known.
    if (!hasRefreshedMembershipState) {
        WeChatMpBindingLoadingScreen(
            onBack = onNavigateBack,
            modifier = modifier
        )
        return
    }

    // Non-VIP users see the membership screen instead; if entitlement is lost while polling runs,
    // the effects below leave composition, which cancels the launched effect and runs onDispose to
    // stop polling.
    if (!hasVipEntitlement) {
        WeChatAccessMembershipScreen(
            roleName = roleDisplayName,
            roleAvatarUrl = roleAvatarUrl,
            onBack = onNavigateBack,
            onOpenSubscription = onNavigateToSubscriptionTier,
            modifier = modifier
        )
        return
    }

    // Keyed on roleId, so a role change loads the new role's binding first and then restarts
    // polling for it.
    LaunchedEffect(roleId) {
        bindingViewModel.load(roleId)
        bindingViewModel.startPolling(roleId)
    }

    // Tied to this view model instance; polling is stopped whenever this part of the tree is
    // removed, including when an earlier gate returns early.
    DisposableEffect(bindingViewModel) {
        onDispose {
            bindingViewModel.stopPolling()
        }
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(FigmaWechatBackground)
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            WeChatMpTopBar(onBack = onNavigateBack)

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(
                        rememberScrollState()
                    )
                    .padding(horizontal = 16.dp)
                    .padding(
                        top = 16.dp,
                        bottom = 40.dp
                    ),
                verticalArrangement = Arrangement.spacedBy(24.dp)
            ) {
                // Branch order matters: a QR URL wins even when an error or a matching binding is
                // present, and the error then appears inside the QR content. Example: no QR, not
                // loading, binding.bindCharacterId is "role_a" and roleId is "role_b" with no
                // error, which falls to the empty else branch.
                when {
                    uiState.qrCodeUrl != null -> {
                        QrCodeContent(
                            roleName = roleDisplayName,
                            roleAvatarUrl = roleAvatarUrl,
                            qrCodeUrl = uiState.qrCodeUrl ?: "",
                            roleId = roleId,
                            binding = uiState.binding,
                            isPolling = uiState.isPolling,
                            isSwitchingCharacter = uiState.isSwitchingCharacter,
                            errorMessage = uiState.errorMessage,
                            onSwitch = {
                                bindingViewModel.switchCharacter(roleId)
                            }
                        )
                    }
                    uiState.isLoadingQr -> {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(320.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            AppLoadingView(message = "正在加载二维码...")
                        }
                    }
                    // A null binding yields null, which never equals the non-null roleId, so this
                    // branch needs a binding for exactly this role.
                    uiState.binding?.bindCharacterId == roleId -> {
                        BoundStateContent(roleName = roleDisplayName, roleAvatarUrl = roleAvatarUrl)
                    }
                    uiState.errorMessage != null -> {
                        // Retry clears the error first, then reloads and restarts polling in the
                        // same order as the initial effect.
                        ErrorStateContent(
                            message = uiState.errorMessage ?: "",
                            onRetry = {
                                bindingViewModel.clearError()
                                bindingViewModel.load(roleId)
                                bindingViewModel.startPolling(roleId)
                            }
                        )
                    }
                    else -> Unit
                }
            }
        }
    }
}

/**
 * Shown while membership is refreshing; the weighted gradient box takes all height between the top
 * bar and the fixed 320dp loader, so the loader sits at the bottom.
 */
@Composable
fun WeChatMpBindingLoadingScreen(
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(FigmaWechatBackground)
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            WeChatMpTopBar(onBack = onBack)
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillWithVerticalGradient(listOf(FigmaWechatBackground, FigmaWechatTextPrimary))
            )
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(320.dp),
                contentAlignment = Alignment.Center
            ) {
                AppLoadingView(message = "正在加载微信入口...")
            }
        }
    }
}

/**
 * Bar with only a back button that calls the given callback.
 */
@Composable
fun WeChatMpTopBar(onBack: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(onClick = onBack) {
            Icon(
                imageVector = Icons.Default.ArrowBack,
                contentDescription = "返回",
                tint = FigmaWechatTextPrimary
            )
        }
    }
}

/**
 * Translucent white card with the error text and a full-width retry button that runs onRetry.
 */
@Composable
private fun ErrorStateContent(
    message: String,
    onRetry: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                Color.White.copy(alpha = 0.72f),
                RoundedCornerShape(30.dp)
            )
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Text(
            text = "加载失败",
            style = MaterialTheme.typography.titleLarge,
            color = MaterialTheme.colorScheme.error
        )
        Text(
            text = message,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Button(onClick = onRetry, modifier = Modifier.fillMaxWidth()) {
            Text("重试")
        }
    }
}

/**
 * Pink-to-red gradient card with the role's avatar and a fixed confirmation text.
 */
@Composable
private fun BoundStateContent(
    roleName: String,
    roleAvatarUrl: String?
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                Brush.verticalGradient(
                    colors = listOf(FigmaWechatGradientStart, FigmaWechatGradientEnd)
                ),
                RoundedCornerShape(30.dp)
            )
            .padding(horizontal = 24.dp, vertical = 32.dp),
        horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(20.dp)
    ) {
        AppRoleAvatar(
            imageUrl = roleAvatarUrl,
            size = 88.dp,
            shape = CircleShape
        )
        Text(
            text = "当前角色已绑定微信公众号",
            style = MaterialTheme.typography.headlineSmall,
            color = FigmaWechatTextPrimary,
            fontWeight = FontWeight.SemiBold
        )
    }
}

/**
 * QR layout: hero at top, steps and QR card grouped with tighter 16dp spacing, and any error
 * underneath.
 */
@Composable
private fun QrCodeContent(
    roleName: String,
    roleAvatarUrl: String?,
    qrCodeUrl: String,
    roleId: String,
    binding: WeChatMpBinding?,
    isPolling: Boolean,
    isSwitchingCharacter: Boolean,
    errorMessage: String?,
    onSwitch: () -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(24.dp)) {
        RoleBindingHero(
            roleName = roleName,
            avatarUrl = roleAvatarUrl
        )
        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            StepsCard()
            QrCodeCard(
                qrCodeUrl = qrCodeUrl,
                roleName = roleName,
                isPolling = isPolling,
                isSwitchingCharacter = isSwitchingCharacter,
                onSwitch = onSwitch
            )
        }
        // Errors reported while the QR code is shown appear as a small red line below the cards
        // instead of replacing them; null or blank messages are hidden.
        if (!errorMessage.isNullOrBlank()) {
            Text(
                text = errorMessage,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error
            )
        }

    }
}

/**
 * Centered avatar, title and a sentence that names the role.
 */
@Composable
private fun RoleBindingHero(
    roleName: String,
    avatarUrl: String?
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally
    ) {
        AppRoleAvatar(
            imageUrl = avatarUrl,
            modifier = Modifier,
            size = 84.dp,
            shape = CircleShape
        )
        Spacer(modifier = Modifier.height(24.dp))
        Text(
            text = "扫码连接微信",
            style = MaterialTheme.typography.headlineSmall,
            color = FigmaWechatTextPrimary,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(modifier = Modifier.height(14.dp))
        Text(
            text = buildAnnotatedString {
                // Only the role name gets primary color and semibold weight; the quotes and the
                // rest stay muted, and the newline breaks the sentence after the closing quote.
                append("用微信扫码,把“")
                withStyle(SpanStyle(color = FigmaWechatTextPrimary, fontWeight = FontWeight.SemiBold)) {
                    append(roleName)
                }
                append("”\n加微信好友。")
            },
            style = MaterialTheme.typography.titleSmall,
            color = FigmaWechatTextMuted,
            textAlign = TextAlign.Center,
            lineHeight = 28.sp
        )
    }
}

@Composable
private fun StepsCard() {
    // Each pair is the badge label and the step text, drawn in list order.
    val steps = listOf(
        "1" to "用微信「扫一扫」扫描下方二维码",
        "2" to "点击屏幕上「关注并连接」进入官方账号",
        "3" to "搞定,以后在对话页里点「发微信」就能转成语音消息"
    )
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(16.dp))
            .padding(20.dp)
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
            steps.forEach { (number, text) ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // A 22dp box with an 11dp corner radius is half its size on every side, so the
                    // badge is a full circle.
                    Box(
                        modifier = Modifier
                            .size(22.dp)
                            .background(MaterialTheme.colorScheme.secondary, RoundedCornerShape(11.dp)),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = number,
                            style = MaterialTheme.typography.labelSmall,
                            color = Color.White
                        )
                    }
                    // weight(1f) gives the text the width left after the badge, so long steps wrap
                    // instead of pushing past the card.
                    Text(
                        text = text,
                        style = MaterialTheme.typography.bodyMedium,
                        color = FigmaWechatTextPrimary,
                        modifier = Modifier.weight(1f)
                    )
                }
            }
        }
    }
}

/**
 * White card with the waiting label, a 100dp QR image loaded from qrCodeUrl, the bind button and
 * an optional polling hint.
 */
@Composable
private fun QrCodeCard(
    qrCodeUrl: String,
    roleName: String,
    isPolling: Boolean,
    isSwitchingCharacter: Boolean,
    onSwitch: () -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(16.dp))
            .padding(24.dp)
    ) {
        Column(
            horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(
                text = "等待绑定...",
                style = MaterialTheme.typography.bodyMedium,
                color = FigmaWechatTextPrimary,
                fontWeight = FontWeight.SemiBold
            )
            AsyncImage(
                model = qrCodeUrl,
                contentDescription = "微信绑定二维码",
                modifier = Modifier
                    .size(100.dp)
                    .clip(RoundedCornerShape(8.dp))
            )
            // Disabled while a switch is in progress so repeated taps cannot start another switch;
            // the label turns into an inline loader during that time.
            Button(
                onClick = onSwitch,
                enabled = !isSwitchingCharacter,
                modifier = Modifier.fillMaxWidth()
            ) {
                if (isSwitchingCharacter) {
                    AppInlineLoadingView(message = "绑定中...")
                } else {
                    Text("绑定「$roleName」")
                }
            }
            // The hint is shown only while the view model reports active polling.
            if (isPolling) {
                Text(
                    text = "正在自动检测绑定状态...",
                    style = MaterialTheme.typography.bodySmall,
                    color = FigmaWechatTextPrimary,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}

/**
 * First character of the trimmed name, uppercased; " anna" gives "A", and a blank name gives "M".
 */
@Composable
private fun wechatMpAvatarPlaceholder(roleName: String): String {
    return roleName.trim().firstOrNull()?.uppercase() ?: "M"
}

/**
 * Picks a gradient from the trimmed name's first letter, ignoring case: "Mia" gives the blue pair,
 * "Anna" the pink pair, and a blank name or any other letter the orange pair.
 */
@Composable
private fun wechatMpAvatarBackgroundBrush(roleName: String): Brush {
    return when (roleName.trim().firstOrNull()?.lowercaseChar()) {
        'a' -> Brush.linearGradient(listOf(Color(0xFFFF8A9A), Color(0xFFE94B6B)))
        'm' -> Brush.linearGradient(listOf(Color(0xFFA7B8FF), Color(0xFF5363F7)))
        else -> Brush.linearGradient(listOf(Color(0xFFFFC38A), Color(0xFFFF7B54)))
    }
}

/**
 * Remembered on the color list; Kotlin lists compare by content, so a new listOf with the same
 * colors on recomposition reuses the existing brush.
 */
@Composable
private fun Modifier.fillWithVerticalGradient(colors: List<Color>): Modifier {
    val brush = remember(colors) {
        Brush.verticalGradient(
            tileMode = TileMode.Clamp,
            colors = colors
        )
    }
    return this.fillMaxSize().background(brush)
}

/**
 * Preview of the loader screen with a no-op back action.
 */
@Preview(showBackground = true)
@Composable
private fun WeChatMpBindingLoadingPreview() {
    WeChatMpBindingLoadingScreen(
        onBack = {},
    )
}

/**
 * Preview of the full screen with demo role data, getting its view models through hiltViewModel.
 */
@Preview(showBackground = true)
@Composable
private fun WeChatMpBindingScreenQrPreview() {
    WeChatMpBindingScreen(
        roleId = "role_demo",
        roleName = "林知夏",
        roleAvatarUrl = "",
        onNavigateBack = {},
        onNavigateToSubscriptionTier = {}
    )
}

@Preview(showBackground = true)
@Composable
private fun QrCodeContentPreview() {
    // QR content with polling on, no switch running and no error; the demo binding's
    // bindCharacterId equals roleId.
    QrCodeContent(
        roleName = "苏未夜",
        roleAvatarUrl = null,
        qrCodeUrl = "https://example.com/wechat-mp-qr-demo.png",
        roleId = "role_demo",
        binding = WeChatMpBinding(
            openId = "binding_demo",
            subscribedAt = "",
            bindCharacterId = "role_demo",
            updatedAt = ""
        ),
        isPolling = true,
        isSwitchingCharacter = false,
        errorMessage = null,
        onSwitch = {}
    )
}

@Preview(showBackground = true)
@Composable
private fun BoundStateContentPreview() {
    // Bound card with no avatar URL.
    BoundStateContent(
        roleName = "周临川",
        roleAvatarUrl = null
    )
}

@Preview(showBackground = true)
@Composable
private fun StepsCardPreview() {
    // Steps card on its own.
    StepsCard()
}
