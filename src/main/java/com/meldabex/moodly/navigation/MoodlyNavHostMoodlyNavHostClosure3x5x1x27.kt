/*
 * Shows the subscription screen that follows a creation step, using the "chatId" argument to
 * decide where leaving goes. System back and the screen's close callback run the same navigation.
 * That navigation removes the PostCreateSubscription destination from the stack and opens either
 * the chat detail for that ID or the roles list. The agreement links and the auth view model are
 * wired as in the regular subscription destination, and source is fixed to "post_create".
 */
package com.meldabex.moodly.navigation

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.meldabex.moodly.ui.auth.AuthViewModel
import com.meldabex.moodly.ui.screens.SubscriptionScreen

internal class MoodlyNavHostMoodlyNavHostClosure3x5x1x27(
    private val navController: NavHostController,
    private val sharedAuthViewModel: AuthViewModel?,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing argument becomes an empty string through orEmpty, so postCreateBack sees a
        // blank ID and picks the roles route, for example chatId absent gives Screen.Roles.route.
        val newChatId = entry.arguments?.getString("chatId")?.let { Uri.decode(it) }.orEmpty()
        val navController = navController
        val chatId = newChatId
        // 返回时进入新建的聊天，没有聊天 ID 则回到角色列表。
        val postCreateBack: () -> Unit = {
            val target = chatId.takeIf { it.isNotBlank() }?.let { id ->
                Screen.ChatDetail.createRoute(id)
            } ?: Screen.Roles.route
            navController.navigate(target) {
                // Inclusive popUpTo removes this subscription destination and everything above it,
                // so going back from the target does not land on this screen again.
                popUpTo(Screen.PostCreateSubscription.route) { inclusive = true }
                // Avoids stacking a second copy when the target is already on top.
                launchSingleTop = true
            }
        }
        // Intercepts system back so it runs the same redirect instead of a plain pop back to the
        // creation flow.
        BackHandler(onBack = postCreateBack)

        val userAgreementUrl = "https://legal.example/moodly/%E7%94%A8%E6%88%B7%E5%8D%8F%E8%AE%AE.html"
        val userAgreementTitle = "会员协议"
        val navController2 = navController
        val onOpenAgreement: () -> Unit = {
            navController2.navigate(
                Screen.LegalWebView.createRoute(userAgreementTitle, userAgreementUrl)
            )
        }
        val autoRenewUrl = "https://legal.example/moodly/%E8%87%AA%E5%8A%A8%E7%BB%AD%E8%B4%B9%E6%9C%8D%E5%8A%A1%E5%8D%8F%E8%AE%AE.html"
        val autoRenewTitle = "自动续费服务协议"
        val navController3 = navController
        val onOpenAutoRenewAgreement: () -> Unit = {
            navController3.navigate(
                Screen.LegalWebView.createRoute(autoRenewTitle, autoRenewUrl)
            )
        }
        // 未传入共享的 AuthViewModel 时，使用当前页面作用域的实例。
        val authVmOwner = sharedAuthViewModel ?: hiltViewModel<AuthViewModel>()
        // No initialTier is passed, so SubscriptionScreen uses its own default for it.
        SubscriptionScreen(
            onClose = postCreateBack,
            onOpenAgreement = onOpenAgreement,
            onOpenAutoRenewAgreement = onOpenAutoRenewAgreement,
            source = "post_create",
            authViewModel = authVmOwner,
        )
    }
}
