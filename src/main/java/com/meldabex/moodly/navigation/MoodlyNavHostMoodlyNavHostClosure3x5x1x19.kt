/*
 * Renders the legal WebView destination from a back stack entry. It reads four string arguments,
 * URL-decodes each one, and hands them to LegalWebViewScreen together with three navigation
 * callbacks. The class is itself a composable function of (AnimatedContentScope,
 * NavBackStackEntry), so it can serve as a destination's content. The only state it holds is the
 * NavHostController, and every callback is remembered against that controller.
 */
package com.meldabex.moodly.navigation

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.meldabex.moodly.ui.screens.LegalWebViewScreen

/** Legal WebView：标题、URL、来源与 activityId */
internal class MoodlyNavHostMoodlyNavHostClosure3x5x1x19(
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        val arguments = entry.arguments
        // When the arguments bundle or the key is missing, the value becomes an empty string
        // rather than null, so the screen always gets a non-null title and url.
        val title = arguments?.getString("title")?.let { Uri.decode(it) }.orEmpty()
        val url = arguments?.getString("url")?.let { Uri.decode(it) }.orEmpty()
        // The fallback "legal_webview" applies only when the key is absent; a present empty value
        // stays empty.
        val source = arguments?.getString("source")?.let { Uri.decode(it) }
            ?: "legal_webview"
        // A value that is blank after decoding is dropped to null, so "%20" decodes to " " and
        // yields no activityId.
        val activityId = arguments?.getString("activityId")?.let { Uri.decode(it) }?.takeIf { it.isNotBlank() }

        val onBack: () -> Unit = remember(navController) {
            {
                navController.popBackStack()
            }
        }
        // The callback builds the next legal route from the given values, so a WebView can open
        // another legal page on top of itself.
        val onNavigateToLegal: (String, String, String, String?) -> Unit = remember(navController) {
            { titleR, urlR, sourceR, activityIdR ->
                navController.navigate(Screen.LegalWebView.createRoute(titleR, urlR, sourceR, activityIdR))
            }
        }
        // The Boolean returned by openH5NativeRoute is handed straight back to the screen
        // unchanged.
        val onOpenH5NativeRoute: (String, Map<String, Any?>) -> Boolean = remember(navController) {
            { destinationR, params ->
                openH5NativeRoute(
                    navController,
                    destinationR,
                    params,
                )
            }
        }
        LegalWebViewScreen(
            title = title,
            url = url,
            source = source,
            activityId = activityId,
            onBack = onBack,
            onNavigateToLegal = onNavigateToLegal,
            onOpenH5NativeRoute = onOpenH5NativeRoute,
        )
    }
}
