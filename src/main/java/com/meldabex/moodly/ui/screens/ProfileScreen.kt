/*
 * Builds the profile page, taking the user from ProfileViewModel first and AuthViewModel second,
 * with an activity entry from a feature-flag stream. Effects link lifecycle resumes to profile
 * refreshes, copy each fetched user into the auth state, show one-shot toasts and track
 * activity-entry impressions. With no user, the body shows a loading or error card with retry and
 * login buttons. Otherwise it shows the identity card, flag-gated entry rows, an optional activity
 * card, settings rows and logout, and every navigation goes out through the callback parameters.
 */
package com.meldabex.moodly.ui.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import coil.compose.AsyncImage
import com.meldabex.moodly.R
import com.meldabex.moodly.config.AppFeatureFlags
import com.meldabex.moodly.data.model.AppActivityConfig
import com.meldabex.moodly.ui.auth.AuthViewModel
import com.meldabex.moodly.ui.profile.ProfileViewModel
import com.meldabex.moodly.ui.youth.YouthModeViewModel

/**
 * The "me" page: profile card, membership and candy balance, the entries its callbacks open, the
 * profile activity entry, the invite link and logout. The third argument of [onLegalWebView] is
 * the activity id of the page it opens.
 */
@Composable
fun ProfileScreen(
    onBack: () -> Unit,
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
    onLogin: () -> Unit,
    authViewModel: AuthViewModel = hiltViewModel(),
    profileViewModel: ProfileViewModel = hiltViewModel(),
    youthModeViewModel: YouthModeViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val uiState by profileViewModel.uiState.collectAsState()
    val currentUser by authViewModel.currentUser.collectAsState()
    val youthState by youthModeViewModel.uiState.collectAsState()
    val activityEntry by AppFeatureFlags.profileActivityEntry.collectAsState()
    // This is null only when neither source holds a user, and that case alone selects the
    // loading/login card below.
    val user = uiState.user ?: currentUser

    // The Unit key makes this run once per entry into composition, and the value
    // ProfileScreenDisposable returns is the effect's disposal result.
    DisposableEffect(Unit) { ProfileScreenDisposable() }
    // Loads on entry and again each time the page comes back to the front.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) profileViewModel.fetchProfile(forceRefresh = true)
        }
        // The observer is registered before ProfileLifecycleDisposable, built from the owner and
        // the observer, is returned as the disposal result. Because the effect is keyed on
        // lifecycleOwner, a new owner disposes this effect and registers a fresh observer.
        lifecycleOwner.lifecycle.addObserver(observer)
        ProfileLifecycleDisposable(lifecycleOwner, observer)
    }
    // Collects auth events for as long as the same view model instance is passed, and hands each
    // event, along with onLogin, to handleProfileAuthEvent.
    LaunchedEffect(authViewModel) {
        authViewModel.events.collect { event -> handleProfileAuthEvent(event, onLogin) }
    }
    // Each new fetched user is pushed into the auth view model so that both sources agree. A null
    // fetched user is skipped, so a failed or pending fetch never clears the auth user from here.
    LaunchedEffect(uiState.user) {
        uiState.user?.let(authViewModel::updateCurrentUser)
    }
    // A null message ends the effect early. Otherwise the toast is shown once and clearToast is
    // called.
    LaunchedEffect(uiState.savedMessage) {
        val message = uiState.savedMessage ?: return@LaunchedEffect
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        profileViewModel.clearToast()
    }
    // Keyed on the entry id, so impressions are tracked per distinct entry, not per emission. Id
    // "a" tracks once, re-emitting "a" does nothing, and switching to "b" tracks again.
    LaunchedEffect(activityEntry?.id) {
        activityEntry?.let(profileViewModel::trackActivityEntryShow)
    }

    Column(
        modifier = Modifier.fillMaxSize().background(FigmaProfileBackground).verticalScroll(rememberScrollState()),
    ) {
        ProfileSubPageTopBar(title = "我的", onBack = onBack)
        if (user == null) {
            ProfileCard {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // While loading, only the loading text shows. After loading, the error message
                    // is shown if there is one, otherwise the not-logged-in text, and the retry
                    // and login buttons appear.
                    Text(
                        if (uiState.isLoading) "加载中…" else uiState.error ?: "未登录",
                        color = FigmaProfileTextSecondary,
                        fontSize = 14.sp,
                    )
                    if (!uiState.isLoading) {
                        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            Button(onClick = { profileViewModel.fetchProfile(forceRefresh = true) }) { Text("重新加载") }
                            Button(onClick = onLogin) { Text("去登录") }
                        }
                    }
                }
            }
        } else {
            ProfileCard {
                Row(
                    modifier = Modifier.fillMaxWidth().clickable(onClick = onPersonalInfo).padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // A blank avatar URL becomes null, so the default drawable is shown and no
                    // request is made. The same drawable also covers the loading and failure
                    // states.
                    AsyncImage(
                        model = user.avatarUrl.ifBlank { null },
                        contentDescription = "头像",
                        placeholder = painterResource(R.drawable.def_avatar_img),
                        error = painterResource(R.drawable.def_avatar_img),
                        fallback = painterResource(R.drawable.def_avatar_img),
                        modifier = Modifier.size(56.dp).clip(CircleShape),
                    )
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            user.nickname.ifBlank { "未设置昵称" },
                            color = FigmaProfileTextPrimary,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                        Text("ID: ${user.uid}", color = FigmaProfileTextSecondary, fontSize = 13.sp)
                        user.statusText?.takeIf { it.isNotBlank() }?.let {
                            Text(it, color = FigmaProfileTextSecondary, fontSize = 13.sp)
                        }
                    }
                    // The remembered value is itself invoked as content. It is rebuilt only when
                    // the context or uid changes, so the copy action always carries the uid shown
                    // beside it.
                    remember(context, user.uid) { PersonalInfoCopyButton(context, user.uid) }()
                }
            }

            ProfileCard {
                Column {
                    // The membership row needs payments enabled and youth mode off. A VIP with an
                    // expiry reads "已开通 · 到期 X", a VIP without one reads "已开通", and everyone else
                    // reads "开通会员". The click is tracked before navigation.
                    if (AppFeatureFlags.paymentEnabled && !youthState.enabled) {
                        ProfileEntryRow(
                            label = "会员中心",
                            value = if (user.isVip) "已开通" + (user.vipExpireAt?.let { " · 到期 $it" } ?: "") else "开通会员",
                            onClick = {
                                profileViewModel.trackMembershipEntranceClick()
                                onSubscription()
                            },
                        )
                    }
                    // Unlike the plain flags around it, this row's visibility is decided by
                    // AppFeatureFlags using the youth-mode state.
                    if (AppFeatureFlags.shouldShowCandyWalletEntry(youthState.enabled)) {
                        ProfileEntryRow(
                            label = "我的糖果",
                            value = "余额 ${user.molyBalance}",
                            onClick = {
                                profileViewModel.trackCandyEntranceClick()
                                onCandyWallet()
                            },
                        )
                    }
                    if (AppFeatureFlags.checkInEntryEnabled) {
                        ProfileEntryRow(label = "任务中心", onClick = onTaskCenter)
                    }
                    if (AppFeatureFlags.voiceFeatureEnabled) {
                        ProfileEntryRow(label = "我的声音", onClick = onMyVoices)
                    }
                    if (AppFeatureFlags.inviteCodeEntryEnabled) {
                        // A loading label replaces the code while it is fetched. The click goes
                        // through openInviteCode, which receives the callback rather than a code
                        // from here.
                        ProfileEntryRow(
                            label = "邀请码",
                            value = if (uiState.isLoadingInviteCode) "加载中…" else user.inviteCode,
                            onClick = { profileViewModel.openInviteCode(onInviteCode) },
                        )
                    }
                }
            }

            activityEntry?.let { entry ->
                ProfileCard {
                    ProfileActivityEntryRow(
                        entry = entry,
                        onClick = {
                            val url = entry.targetUrl
                            if (url.isBlank()) {
                                // A blank target URL never navigates. It is tracked as invalid,
                                // logged with reason activity_link_missing and reported with a
                                // toast.
                                profileViewModel.trackActivityEntryInvalid(entry)
                                profileViewModel.logActivityEntryIssue(entry, reason = "activity_link_missing")
                                Toast.makeText(context, "活动暂未开放", Toast.LENGTH_SHORT).show()
                            } else {
                                profileViewModel.trackActivityEntryClick(entry, linkStatus = "valid")
                                // The page title falls back from title to name to an empty string,
                                // matching the row label, and the entry id is the third argument.
                                onLegalWebView(entry.title.ifBlank { entry.name.orEmpty() }, url, entry.id)
                            }
                        },
                    )
                }
            }

            ProfileCard {
                Column {
                    ProfileEntryRow(label = "个人资料", onClick = onPersonalInfo)
                    if (AppFeatureFlags.weChatBindingEntryEnabled) {
                        ProfileEntryRow(label = "公众号绑定", onClick = onProfileWeChatBinding)
                    }
                    ProfileEntryRow(
                        label = "青少年模式",
                        value = if (youthState.enabled) "已开启" else "未开启",
                        onClick = onYouthMode,
                    )
                    ProfileEntryRow(label = "反馈与举报", onClick = onReportCenter)
                    ProfileEntryRow(label = "关于我们", onClick = onAboutUs)
                }
            }

            // Only logout is called here, and no navigation callback runs from this button.
            TextButton(
                onClick = { authViewModel.logout() },
                modifier = Modifier.fillMaxWidth().padding(16.dp),
            ) {
                Text("退出登录", color = FigmaProfileTextSecondary)
            }
        }
    }
}

/**
 * Draws an activity entry with an optional icon and the title, falling back to the name. It also
 * shows an optional subtitle and an action text, which defaults to 去看看 when confirmText is null or
 * blank.
 */
@Composable
private fun ProfileActivityEntryRow(entry: AppActivityConfig, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // When the image URL is null or blank, the icon is left out entirely instead of leaving an
        // empty slot.
        entry.imageUrl?.takeIf { it.isNotBlank() }?.let { imageUrl ->
            AsyncImage(model = imageUrl, contentDescription = null, modifier = Modifier.size(44.dp))
        }
        Column(modifier = Modifier.weight(1f)) {
            Text(
                entry.title.ifBlank { entry.name.orEmpty() },
                color = FigmaProfileTextPrimary,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
            )
            entry.effectiveSubtitle.takeIf { it.isNotBlank() }?.let {
                Text(it, color = FigmaProfileTextSecondary, fontSize = 13.sp)
            }
        }
        Text(entry.confirmText?.takeIf { it.isNotBlank() } ?: "去看看", color = FigmaProfileBrandGreen, fontSize = 14.sp)
    }
}
