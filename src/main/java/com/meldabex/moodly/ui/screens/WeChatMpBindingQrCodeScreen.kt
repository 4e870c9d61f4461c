/*
 * Shows the WeChat official-account binding screen: it reads the view model's UI state and picks
 * one card body for it, which can be a loading pulse, an expired-login notice, an error row with
 * retry, a QR code card, an account panel, or an empty state with a generate button. The matched
 * account is found by comparing each listed account's id with the value from
 * WeChatMpAccountPreferences.current. A LaunchedEffect keyed on that id and the QR URL keeps
 * calling refreshBindingWhileWaiting. Buttons only forward to view-model methods or navigation
 * callbacks, so all state changes go through WeChatMpBindingViewModel.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.meldabex.moodly.R
import com.meldabex.moodly.data.model.WeChatMpBinding
import com.meldabex.moodly.ui.components.AppRoleAvatar
import com.meldabex.moodly.ui.components.figmaSoftShadow
import com.meldabex.moodly.ui.components.noRippleClickable
import com.meldabex.moodly.ui.theme.AppTheme

/**
 * Text and gradient colours used only in this file, written as ARGB hex.
 */
private val FigmaWechatTextPrimary = Color(0xFF3C302C)
/**
 * Same RGB as FigmaWechatTextPrimary with alpha 0x80 (128 of 255, about 50%), used for secondary
 * and fallback text.
 */
private val FigmaWechatTextMuted = Color(0x803C302C)
/**
 * FigmaWechatGradientStart and FigmaWechatGradientEnd make the pink-to-red brush used by both pill
 * buttons and the QR gradient section.
 */
private val FigmaWechatGradientStart = Color(0xFFF39D9E)
private val FigmaWechatGradientEnd = Color(0xFFFF5354)

/**
 * Entry composable for the binding flow; the character id, name and avatar URL it receives are the
 * fallbacks when the state carries no QR-specific character.
 */
@Composable
fun WeChatMpBindingScreen(
    currentCharacterId: String,
    currentCharacterName: String,
    currentCharacterAvatarUrl: String,
    onBack: () -> Unit,
    onOpenAccounts: () -> Unit,
    onUnauthorized: () -> Unit,
    viewModel: WeChatMpBindingViewModel = viewModel(
        factory = remember(currentCharacterId, currentCharacterName, currentCharacterAvatarUrl, onUnauthorized) {
            // The factory is remembered on all four arguments. viewModel() only uses it when the
            // current ViewModelStoreOwner holds no instance yet; otherwise it returns the existing
            // one.
            WeChatMpBindingViewModel.Factory(currentCharacterId, currentCharacterName, currentCharacterAvatarUrl, onUnauthorized)
        },
    ),
) {
    // collectAsStateWithLifecycle stops collecting when the lifecycle drops below STARTED, so
    // state changes made in the background show up on return.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // firstOrNull gives null when the list is empty or no id matches the stored preference, and
    // that null sends the layout to the QR or empty-state branches.
    val listedAccount = uiState.accounts.firstOrNull { it.id == WeChatMpAccountPreferences.current(LocalContext.current) }
    
    // Changing either key cancels the running coroutine and starts a new one. For example, a new
    // QR URL from refreshQrCode restarts the wait with the same account id, and a null id is
    // passed through unchanged.
    LaunchedEffect(listedAccount?.id, uiState.qrCodeUrl) {
        viewModel.refreshBindingWhileWaiting(listedAccount?.id)
    }
    
    // The back icon only calls onBack; this screen takes no other navigation action except
    // onOpenAccounts inside AccountPanel.
    AppScaffold(title = "微信绑定", navigationIcon = { 
        AppBackIcon(onClick = onBack) 
    }) { 
        paddingValues -> 
        Box(Modifier.fillMaxSize().background(AppTheme.colorScheme.canvas)) { 
            // The inner box applies the scaffold's paddingValues so the card is centred in the
            // content area below the app bar, not in the whole window.
            Box(
            Modifier
                .fillMaxSize()
                .background(AppTheme.colorScheme.canvas) 
                .padding(paddingValues), 
            contentAlignment = Alignment.Center, ) { 
                // widthIn bounds the padded box to 200–480dp. The horizontal padding is inside
                // that bound, so the visible card is at most 480 − 48 = 432dp wide. Clip comes
                // before background so the surface takes the 32dp corners, and the border uses the
                // same shape.
                Box(
                    modifier = Modifier // 固定卡片宽度,避免被压缩
                        .widthIn(200.dp, 480.dp)
                        .padding(horizontal = 24.dp)
                        .figmaSoftShadow(32.dp, 18.dp, 22.dp, 0.08f, Color.Black)
                        .clip(RoundedCornerShape(32.dp))
                        .background(AppTheme.colorScheme.cardSurface)
                        .border(1.dp, AppTheme.colorScheme.border, RoundedCornerShape(32.dp)), 
                    contentAlignment = Alignment.Center, ){
                    // The branches are checked in order and the first true one wins. Loading hides
                    // everything, and an error hides a QR code even when qrCodeUrl is set.
                    when {
                        uiState.isLoading -> DotPulseIndicator(modifier = Modifier.clip(RoundedCornerShape(28.dp)), color = AppTheme.colorScheme.accentPurple)
                        // Shown when the state reports auth is required. It only shows text;
                        // navigation for this case rests with the onUnauthorized callback handed
                        // to the factory.
                        uiState.isAuthRequired -> { 
                            Column(
                                modifier = Modifier  
                                .padding(24.dp), 
                                horizontalAlignment = Alignment.CenterHorizontally, 
                                verticalArrangement = Arrangement.Center, 
                            ) { 
                                Text(text = "登录已失效，请重新登录后重试", color = AppTheme.colorScheme.textMain.copy(alpha = 0.7f), textAlign = TextAlign.Center, style = AppTheme.typography.body, ) 
                            } 
                        } 
                        // orEmpty turns the nullable property into a String for the parameter.
                        // Retry calls ensureAccount, the same action as the empty-state button.
                        uiState.error != null -> WeChatMpErrorRow(
                            error = uiState.error.orEmpty(), 
                            onRetry = viewModel::ensureAccount, 
                            modifier = Modifier.padding(22.dp), 
                        )
                        // isNullOrBlank sends both null and whitespace-only URLs to the later
                        // branches. Name and avatar fall back to the current character when the
                        // state has no QR-specific values.
                        !uiState.qrCodeUrl.isNullOrBlank() -> QrCodeContent( 
                            title = uiState.qrCharacterName ?: currentCharacterName, 
                            avatarUrl = uiState.qrCharacterAvatarUrl ?: currentCharacterAvatarUrl, 
                            qrContent = uiState.qrCodeUrl.orEmpty(), 
                            characterId = currentCharacterId, 
                            binding = listedAccount?.binding, 
                            waitingForScan = listedAccount?.binding == null, 
                            switching = uiState.isSwitching, 
                            statusText = uiState.statusText, 
                            onSave = viewModel::bindCurrentCharacter, 
                        ) 
                        // Reached only with no usable QR URL but a matched account. The panel can
                        // refresh the QR or rebind to the current character.
                        listedAccount != null -> { 
                            AccountPanel( 
                                account = listedAccount, 
                                currentCharacterId = currentCharacterId, 
                                isSwitching = uiState.isSwitching, 
                                isRefreshAction = uiState.isRefreshingQrCode, 
                                statusText = uiState.statusText, 
                                onOpenAccounts = onOpenAccounts, 
                                onRefreshQr = viewModel::refreshQrCode, 
                                onSwitchCharacter = viewModel::rebindCurrentCharacter, 
                            ) 
                        } 
                        else -> Column(
                            Modifier
                                .padding(22.dp), 
                            verticalArrangement = Arrangement.spacedBy(18.dp), 
                        ) { 
                            Text(
                                text = "当前没有微信公众号扫码",
                                color = AppTheme.colorScheme.textMain,
                                style = AppTheme.typography.title.copy(fontSize = 20.sp, fontWeight = FontWeight.Bold),
                            )
                            // A 999dp corner radius on a 52dp-high row gives fully round ends. The
                            // whole row is the tap target, with no ripple.
                            Row(
                                modifier = Modifier
                                .fillMaxWidth()
                                .height(52.dp)
                                .clip(RoundedCornerShape(999.dp))
                                .background(Brush.horizontalGradient(listOf(FigmaWechatGradientStart, FigmaWechatGradientEnd)))
                                .noRippleClickable(viewModel::ensureAccount),
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.CenterVertically){ 
                                // The label switches to a creating message while isCreating is
                                // true. The view model owns that flag.
                                Text(
                                    text = if (uiState.isCreating) "创建中..." else "生成扫码", color = AppTheme.colorScheme.cardSurface,
                                    style = AppTheme.typography.body.copy(fontSize = 14.sp, fontWeight = FontWeight.Medium),
                                ) 
                            }
                        }
                    } 
                } 
            } 
        } 
    } 
}
/**
 * Draws the QR card: the avatar and name header, the QR image or a failure text, the brand row, a
 * save pill, and a status line whose text depends on binding, waitingForScan and statusText.
 */
@Composable
private fun QrCodeContent(
    title: String,
    avatarUrl: String,
    qrContent: String,
    characterId: String,
    binding: WeChatMpBinding?,
    waitingForScan: Boolean,
    switching: Boolean,
    statusText: String?,
    onSave: () -> Unit,
) {
    // Keyed on qrContent, so the bitmap is rebuilt only when the content string changes and not on
    // every recomposition. A null result selects the failure text below.
    val qrBitmap = remember(qrContent) { qrCodeImageBitmap(qrContent) }
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(24.dp), horizontalAlignment = Alignment.CenterHorizontally){
        // Main QR container.
        Column(
            modifier = Modifier
            // Fill available width.
            .fillMaxWidth() 
            // Soft card shadow.
            .figmaSoftShadow(36.dp, 6.dp, 0.dp, color = Color(0x14000000))
            // Border style.
            .border(1.dp, Color.White, RoundedCornerShape(36.dp))
            // Card background.
            .clip(RoundedCornerShape(36.dp))
            .background(Color.White)
            .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp),
            horizontalAlignment = Alignment.Start) {
            // Gradient section.
            Column(
                modifier = Modifier
                    .fillMaxWidth() 
                    .clip(RoundedCornerShape(24.dp)) 
                    // Brand gradient.
                    .background(Brush.verticalGradient(listOf(FigmaWechatGradientStart, FigmaWechatGradientEnd))) 
                    .padding(24.dp), 
                verticalArrangement = Arrangement.spacedBy(30.dp), 
                horizontalAlignment = Alignment.CenterHorizontally, 
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically, 
                    horizontalArrangement = Arrangement.spacedBy(16.dp), 
                ) {
                    // ifBlank turns an empty or whitespace URL into null, so AppRoleAvatar gets no
                    // source in place of a blank string. The preview's "" takes this path.
                    AppRoleAvatar(
                        source = avatarUrl.ifBlank { null }, 
                        size = 56.dp, 
                        modifier = Modifier // Match Figma dimensions.
                            .size(56.dp).clip(RoundedCornerShape(12.dp)), 
                        shape = RoundedCornerShape(12.dp), 
                    ) 
                    Text(
                        text = title, 
                        color = Color.White, 
                        style = AppTheme.typography.body.copy(
                        fontSize = 16.sp, // Match Figma typography.
                        fontWeight = FontWeight.Medium, 
                        lineHeight = 22.sp, ), 
                    )
                }
                Column(
                    modifier = Modifier.fillMaxWidth(), 
                    verticalArrangement = Arrangement.spacedBy(30.dp), 
                    horizontalAlignment = Alignment.CenterHorizontally, 
                ) { 
                    // 254dp minus 16dp padding on each side leaves 254 − 32 = 222dp, the exact
                    // size given to the QR image, so it fits without scaling beyond
                    // ContentScale.Fit.
                    Box(
                        modifier = Modifier
                            .size(254.dp)
                            .clip(RoundedCornerShape(16.dp))
                            .background(Color.White)
                            .padding(16.dp), 
                        contentAlignment = Alignment.Center, ){
                        // QR code.
                        if (qrBitmap != null){ 
                            Image( bitmap = qrBitmap, contentDescription = "微信二维码", 
                            modifier = Modifier
                            // Fit QR size.
                            .size(222.dp).clip(RoundedCornerShape(10.dp)),
                            contentScale = ContentScale.Fit, 
                            )
                        } else {
                            // QR generation fallback.
                            Text( text = "二维码生成失败", 
                            color = FigmaWechatTextMuted, 
                            style = AppTheme.typography.body.copy(fontSize = 13.sp, lineHeight = 18.sp), 
                            textAlign = TextAlign.Center,
                            ) 
                        } 
                    } 
                    // Scan instruction.
                    Text( text = "微信扫码绑定这个联系人，即可在微信中和我聊天", 
                    color = Color.White, 
                    // WeChat instruction typography.
                    style = AppTheme.typography.body.copy( fontSize = 12.sp, fontWeight = FontWeight.Medium, lineHeight = 17.sp, ), 
                    textAlign = TextAlign.Center, 
                    ) 
                } 
            }
            // Brand row.
            Row( modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp) ){
                // The app logo drawable is decorative, so contentDescription is null and screen
                // readers skip it.
                Image(
                    painter = painterResource(R.drawable.img_logo), 
                    contentDescription = null, 
                    modifier = Modifier
                        // App logo size.
                        .size(48.dp).clip(RoundedCornerShape(12.dp)), 
                )
                // Brand name and slogan are stacked 2dp apart beside the logo, starting at the
                // left edge.
                Column(verticalArrangement = Arrangement.spacedBy(2.dp), horizontalAlignment = Alignment.Start) {
                    Text(
                        text = "Moodly",
                        color = FigmaWechatTextPrimary,
                        style = AppTheme.typography.title.copy(
                            fontSize = 20.sp, // Brand title size.
                            fontWeight = FontWeight.Bold,
                            lineHeight = 28.sp,
                        ),
                    )
                    Text(
                        text = "Moodly，你的专属情绪伙伴",
                        color = FigmaWechatTextMuted,
                        // Slogan style.
                        style = AppTheme.typography.body.copy(
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium,
                            lineHeight = 17.sp,
                        ),
                    ) 
                } 
            }
        }
        // Full-width WeChat action.
        Box(
            modifier = Modifier
                .fillMaxWidth() 
                .height(56.dp) 
                .clip(RoundedCornerShape(999.dp)) 
                .background(Brush.verticalGradient(listOf(FigmaWechatGradientStart, FigmaWechatGradientEnd))) 
                // Save action.
                .noRippleClickable { if (binding != null && binding.bindCharacterId != characterId) onSave() }, 
            contentAlignment = Alignment.Center, ){
            // Icon and label are grouped 7dp apart and centred inside the full-width pill.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(7.dp)){
                Image(
                    painter = painterResource(R.drawable.ic_figma_chat_wechat),
                    contentDescription = null,
                    modifier = Modifier
                    // WeChat icon size.
                    .size(24.dp),
                    colorFilter = ColorFilter.tint(Color.White),
                )
                // While switching, the label shows a switching message in place of the save text.
                // The click rule above does not check this flag.
                Text(
                    text = if (switching) "切换中..." else "保存去微信扫码",
                    color = Color.White,
                    style = AppTheme.typography.body.copy(
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                        lineHeight = 20.sp,
                    ),
                ) 
            } 
        }
        // Current binding status.
        val stateText = binding?.character?.name
            ?.takeIf { it.isNotBlank() }
            ?: "当前角色"
        // A non-null statusText from the view model always wins. Otherwise a bound account shows
        // the bound character's name (or a generic fallback when blank or missing), and an unbound
        // one shows the waiting message. The empty-string branch is only reachable when binding is
        // null and waitingForScan is false.
        Text(
            text = statusText ?: when {
                binding != null -> "已绑定 $stateText，保存扫码后切换为该角色"
                waitingForScan -> "等待扫码关注..."
                else -> ""
            },
            color = FigmaWechatTextMuted,
            style = AppTheme.typography.body.copy(
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 18.sp,
            ),
            textAlign = TextAlign.Center
        )
    } 
}
/**
 * Preview at a 360×640dp phone size, with a fixed sample QR string and no binding.
 */
@Preview(showBackground = true, widthDp = 360, heightDp = 640)
@Composable
private fun WeChatMpQrCodeContentPreview() {
    MoodlyPreview {
        // With binding = null, waitingForScan = true and statusText = null, the status line shows
        // the waiting message. The blank avatarUrl renders AppRoleAvatar with a null source, and
        // the save tap does nothing.
        QrCodeContent(title = "用户名", avatarUrl = "", qrContent = "weixin://qr", characterId = "woman", binding = null, waitingForScan = true, switching = false, statusText = null, onSave = {})
    }
}
