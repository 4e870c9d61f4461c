/*
 * Builds the login destination. LoginScreen gets a callback that goes to Home after login and two
 * callbacks that open the user or privacy agreement in the legal WebView route. The AuthViewModel
 * is the constructor's shared instance when one is given; otherwise hiltViewModel() supplies one.
 */
package com.meldabex.moodly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.meldabex.moodly.ui.auth.AuthViewModel
import com.meldabex.moodly.ui.screens.LoginScreen

/** Login：登录成功后进入首页并移除登录页；未传入共享 AuthViewModel 时取 Hilt 提供的实例 */
internal class MoodlyNavHostMoodlyNavHostClosure3x5x1x2(
    private val navController: NavHostController,
    private val sharedAuthViewModel: AuthViewModel?,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        val onLoginSuccess: () -> Unit = remember(navController) {
            {
                navController.navigate(Screen.Home.route) {
                    // The inclusive popUpTo removes the Login entry and everything above it, so
                    // pressing back on Home does not return to login.
                    popUpTo(Screen.Login.route) { inclusive = true }
                }
            }
        }
        // Only a title and a URL are passed, so any other createRoute parameters take their
        // declared defaults.
        val onNavigateToUserAgreement: () -> Unit = remember(navController) {
            { navController.navigate(Screen.LegalWebView.createRoute("用户协议", "https://legal.example/user-agreement.html")) }
        }
        val onNavigateToPrivacy: () -> Unit = remember(navController) {
            { navController.navigate(Screen.LegalWebView.createRoute("隐私协议", "https://legal.example/privacy-agreement.html")) }
        }
        // A non-null shared instance makes this screen use that same object; with null, the screen
        // uses whatever hiltViewModel resolves from the current ViewModelStoreOwner.
        val authViewModel: AuthViewModel = sharedAuthViewModel ?: hiltViewModel()
        LoginScreen(
            onLoginSuccess = onLoginSuccess,
            onNavigateToUserAgreement = onNavigateToUserAgreement,
            onNavigateToPrivacy = onNavigateToPrivacy,
            authViewModel = authViewModel,
        )
    }
}
