/*
 * Renders the subscription screen for one navigation destination, serving as the composable
 * content lambda that the nav host calls with the animation scope and back stack entry. It reads
 * the optional "initialTier" and "source" arguments from the entry and URL-decodes them. It wires
 * the close and legal-agreement callbacks to the NavHostController. The auth view model comes from
 * the constructor when one is shared, otherwise it is resolved for this destination.
 */
package com.meldabex.moodly.navigation

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.meldabex.moodly.ui.auth.AuthViewModel
import com.meldabex.moodly.ui.screens.SubscriptionScreen

internal class MoodlyNavHostMoodlyNavHostClosure3x5x1x25(
    private val navController: NavHostController,
    private val sharedAuthViewModel: AuthViewModel?,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val navController = navController
        // Closing pops one entry, returning to whichever destination opened the subscription
        // screen.
        val onClose: () -> Unit = {
            navController.popBackStack()
        }
        val userAgreementUrl = "https://legal.example/moodly/%E7%94%A8%E6%88%B7%E5%8D%8F%E8%AE%AE.html"
        val userAgreementTitle = "会员协议"
        val navController2 = navController
        // Each tap pushes a new LegalWebView entry on top, so leaving the web view comes back to
        // this screen.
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
        // A missing argument yields null: initialTier then stays null, while source falls back to
        // "mine" (no "source" argument gives source = "mine").
        val rawTier = entry.arguments?.getString("initialTier")
        val initialTier: String? = rawTier?.let { Uri.decode(it) }
        val rawSource = entry.arguments?.getString("source")
        val source: String = rawSource?.let { Uri.decode(it) } ?: "mine"

        // 未传入共享的 AuthViewModel 时，使用当前页面作用域的实例。
        val authVmOwner = sharedAuthViewModel ?: hiltViewModel<AuthViewModel>()
        SubscriptionScreen(
            onClose = onClose,
            onOpenAgreement = onOpenAgreement,
            onOpenAutoRenewAgreement = onOpenAutoRenewAgreement,
            initialTier = initialTier,
            source = source,
            authViewModel = authVmOwner,
        )
    }
}
