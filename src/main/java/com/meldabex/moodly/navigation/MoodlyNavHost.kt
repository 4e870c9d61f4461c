/*
 * Builds the app's single navigation graph and the global overlays drawn above it, plus route
 * helpers that pick a paywall or wallet destination from feature flags or VIP state. MoodlyNavHost
 * resolves one AuthViewModel and shares it with the route closures and with
 * GlobalRealtimeAlertHost. It also registers a back-stack collector and a destination listener
 * that report each screen to GlobalAnalytics through the private analyticsPageID and
 * analyticsRouteKey extensions. GlobalRealtimeAlertHost turns AuthViewModel and AppFeatureFlags
 * flows into at most one dialog at a time, chosen by a fixed priority, and keeps a dismissed flag
 * per dialog in remembered state. The plain-function wrappers forward to the extension helpers so
 * closures can pass the controller as the first argument.
 */
package com.meldabex.moodly.navigation

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.navArgument
import com.meldabex.moodly.config.AppFeatureFlags
import com.meldabex.moodly.data.model.ForceRealNameAuthConfig
import com.meldabex.moodly.data.model.UsageTimeReminderConfig
import com.meldabex.moodly.data.model.YouthModeReminderConfig
import com.meldabex.moodly.data.model.needsRealNameAuthSubmission
import com.meldabex.moodly.integration.analytics.GlobalAnalytics
import com.meldabex.moodly.ui.auth.AuthViewModel
import com.meldabex.moodly.ui.screens.CrisisSupportAlertDialog
import com.meldabex.moodly.ui.screens.ForceRealNameAuthDialog
import com.meldabex.moodly.ui.screens.UsageTimeReminderDialog
import com.meldabex.moodly.ui.screens.YouthModeReminderDialog
import com.meldabex.moodly.ui.screens.YouthModeRestrictionOverlay

private const val VoiceCallEndedDurationSecondsKey = "voice_call_ended_duration_seconds"

private const val VoiceCallEndedChargedSecondsKey = "voice_call_ended_charged_seconds"

private const val VoiceCallEndedCandyChargedKey = "voice_call_ended_candy_charged"

private const val VoiceCallEndedBalanceSecondsKey =
    "voice_call_ended_balance_seconds"

private const val VoiceCallEndedPaymentSourceKey =
    "voice_call_ended_payment_source"

private const val VoiceCallEndedEventIdKey = "voice_call_ended_event_id"

/**
 * Boolean key in a back-stack entry's savedStateHandle. GlobalRealtimeAlertHost reads it on the
 * current entry to close the youth mode reminder, and the reminder's open-settings button writes
 * false to it before navigating away.
 */
private const val YouthModeReminderCompletedKey =
    "youth_mode_reminder_completed"

/**
 * Opens the candy wallet when the candy entry flag is on and the subscription screen otherwise,
 * passing source into whichever route is built. It uses a plain navigate, so the target is pushed
 * on top of the current stack without popping anything.
 */
internal fun NavHostController.navigateToCandyWalletOrSubscription(
    source: String
) {
    val route = if (AppFeatureFlags.candyEntryEnabled) {
        Screen.CandyWallet.createRoute(source)
    } else {
        Screen.Subscription.createRoute(source)
    }
    navigate(route)
}

/**
 * Same flag check as navigateToCandyWalletOrSubscription, but the wallet branch goes to the
 * voice-card wallet route. That route's navArgument default of voice_library only applies when the
 * route carries no source.
 */
internal fun NavHostController.navigateToVoiceCardWalletOrSubscription(
    source: String
) {
    val route = if (AppFeatureFlags.candyEntryEnabled) {
        Screen.CandyWalletVoiceCard.createRoute(source)
    } else {
        Screen.Subscription.createRoute(source)
    }
    navigate(route)
}

internal fun NavHostController.navigateToVoiceCallWalletOrSubscription(
    source: String
) {
    // Three-way choice in which candy entry being off always wins and leads to subscription. With
    // candy on, the voice-call flag picks the voice-call wallet, otherwise the plain wallet.
    // Example: candy on and voice call off gives CandyWallet.
    val route = when {
        !AppFeatureFlags.candyEntryEnabled -> {
            Screen.Subscription.createRoute(source)
        }

        AppFeatureFlags.voiceCallEntryEnabled -> {
            Screen.CandyWalletVoiceCall.createRoute(source)
        }

        else -> {
            Screen.CandyWallet.createRoute(source)
        }
    }
    navigate(route)
}

/**
 * Used when leaving a call. Here VIP state, not the candy flag, decides the first branch, so a
 * non-VIP user goes to subscription whatever the flags say; for VIP users the voice-call flag
 * picks between the two wallet routes.
 */
internal fun NavHostController.navigateToVoiceCallWalletOrSubscriptionFromCall(
    source: String,
    isVipActive: Boolean
) {
    val route = when {
        !isVipActive -> Screen.Subscription.createRoute(source)
        AppFeatureFlags.voiceCallEntryEnabled -> {
            Screen.CandyWalletVoiceCall.createRoute(source)
        }

        else -> Screen.CandyWallet.createRoute(source)
    }
    // Pops VoiceCallMock and every entry above it, so Back from the paywall skips the finished
    // call. launchSingleTop keeps a second copy from stacking when the target is already on top.
    navigate(route) {
        popUpTo(Screen.VoiceCallMock.route) {
            inclusive = true
        }
        launchSingleTop = true
    }
}

/**
 * Replaces the screen at sourceRoute with subscription. sourceRoute and all entries above it are
 * popped first, so Back does not return to the candy screen that redirected.
 */
internal fun NavHostController.redirectCandyRouteToSubscription(
    source: String,
    sourceRoute: String
) {
    navigate(Screen.Subscription.createRoute(source)) {
        popUpTo(sourceRoute) {
            inclusive = true
        }
        launchSingleTop = true
    }
}

/**
 * Maps a route name sent from a web page to a native destination and returns whether it was
 * handled. Unknown names return false without navigating, so the caller can decide what to do.
 * Aliases share a branch: membership behaves like subscription, and wallet like candy_wallet.
 */
internal fun NavHostController.openH5NativeRoute(
    route: String,
    params: Map<String, Any>
): Boolean {
    // A missing or blank source becomes h5_bridge. Any other value is turned into text with
    // toString, so a numeric 3 arrives as the string 3.
    val source =
        params["source"]?.toString()?.takeIf(String::isNotBlank) ?: "h5_bridge"
    return when (route) {
        "subscription",
        "membership" -> {
            // A non-blank initialTier selects the tier-specific subscription route. For example
            // initialTier=pro with no source gives SubscriptionTier.createRoute(pro, h5_bridge),
            // while a blank or absent tier falls back to the general subscription screen.
            val initialTier =
                params["initialTier"]
                    ?.toString()
                    ?.takeIf(String::isNotBlank)
            val target = initialTier?.let { tier ->
                Screen.SubscriptionTier.createRoute(tier, source)
            } ?: Screen.Subscription.createRoute(source)
            navigate(target)
            true
        }

        "candy_wallet",
        "wallet" -> {
            navigate(Screen.CandyWallet.createRoute(source))
            true
        }

        "task_center" -> {
            navigate(Screen.TaskCenter.route)
            true
        }

        "check_in" -> {
            navigate(Screen.CheckIn.route)
            true
        }

        "home" -> {
            // Only home uses launchSingleTop, so asking for home while it is already on top does
            // not push a duplicate. The other branches push a new entry each time they are called.
            navigate(Screen.Home.route) {
                launchSingleTop = true
            }
            true
        }

        else -> false
    }
}

// The route closures call the helpers above as plain functions, taking the controller first
// (another JVM name each, since the extension has the same JVM signature).
@JvmName("navigateToCandyWalletOrSubscriptionPlain")
internal fun navigateToCandyWalletOrSubscription(navController: NavHostController, source: String) =
    navController.navigateToCandyWalletOrSubscription(source)

@JvmName("navigateToVoiceCardWalletOrSubscriptionPlain")
internal fun navigateToVoiceCardWalletOrSubscription(navController: NavHostController, source: String) =
    navController.navigateToVoiceCardWalletOrSubscription(source)

@JvmName("navigateToVoiceCallWalletOrSubscriptionFromCallPlain")
internal fun navigateToVoiceCallWalletOrSubscriptionFromCall(navController: NavHostController, source: String, isVipActive: Boolean) =
    navController.navigateToVoiceCallWalletOrSubscriptionFromCall(source, isVipActive)

@JvmName("redirectCandyRouteToSubscriptionPlain")
internal fun redirectCandyRouteToSubscription(navController: NavHostController, source: String, sourceRoute: String) =
    navController.redirectCandyRouteToSubscription(source, sourceRoute)

/**
 * Drops entries whose value is null before forwarding, because the extension takes Map<String,
 * Any>; after that filter the !! cannot fail. Example: {source=null, initialTier=pro} reaches the
 * extension as {initialTier=pro}, so source falls back to h5_bridge.
 */
@JvmName("openH5NativeRoutePlain")
internal fun openH5NativeRoute(navController: NavHostController, route: String, params: Map<String, Any?>): Boolean =
    navController.openH5NativeRoute(route, params.filterValues { it != null }.mapValues { it.value!! })

/**
 * Hosts every screen under one NavHost and layers the global alert host and the youth-mode overlay
 * after it in the same Box, so both draw on top of whatever screen is current. The single
 * authViewModel is handed to each route closure that takes one, so those screens share one auth
 * state.
 */
@Composable
fun MoodlyNavHost(
    navController: NavHostController,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // The context may be a wrapper rather than the activity itself; then the safe cast gives null
    // and the activity-scoped lookup is skipped.
    val activity = context as? ComponentActivity
    // Prefer the activity-scoped view model; fall back to the current owner.
    val activityAuthViewModel: AuthViewModel? = activity?.let { hiltViewModel(it) }
    // Without an activity, hiltViewModel() resolves against the nearest ViewModelStoreOwner at
    // this point in composition.
    val authViewModel: AuthViewModel = activityAuthViewModel ?: hiltViewModel()

    // Restarts only when navController changes. Each new top entry's route, or an empty string
    // when the destination has no route, is sent to GlobalAnalytics as the current route.
    LaunchedEffect(navController) {
        navController.currentBackStackEntryFlow.collect { backStackEntry ->
            GlobalAnalytics.updateCurrentBackStackRoute(
                backStackEntry.destination.route
                    .orEmpty()
            )
        }
    }

    // The listener receives each destination together with its arguments Bundle, which is where
    // source and activityId come from. It is added when this navController is first seen, and the
    // effect's result runs when navController changes or the host leaves composition.
    DisposableEffect(navController) {
        val listener =
            NavController.OnDestinationChangedListener { _, destination, arguments ->
                val route = destination.route.orEmpty()
                // Both values are passed through Uri.decode before use. A null Bundle or a missing
                // key gives null rather than an empty string.
                val source = arguments
                    ?.getString("source")
                    ?.let { encoded -> Uri.decode(encoded) }
                val activityID = arguments
                    ?.getString("activityId")
                    ?.let { encoded -> Uri.decode(encoded) }
                // A legal web view opened with source profile_activity is reported as its own
                // page, activity_webview; every other route gets its page id from analyticsPageID.
                val pageID = if (
                    route.startsWith("legal_webview") &&
                    source == "profile_activity"
                ) {
                    "activity_webview"
                } else {
                    route.analyticsPageID()
                }
                // For that page the variant names the activity. For example, activityId abc gives
                // activity_webview. followed by GlobalAnalytics.stableName(abc, unknown). Any
                // other page uses the route's template key as its variant.
                val variant = if (pageID == "activity_webview") {
                    "activity_webview.${
                        GlobalAnalytics.stableName(activityID, "unknown")
                    }"
                } else {
                    route.analyticsRouteKey()
                }
                Log.d("MoodlyNav", "route=${destination.route}, args=${arguments?.keySet()?.joinToString()}")
                // Falls back to nav_destination only when no source was read from the arguments.
                GlobalAnalytics.trackPageShow(
                    pageID,
                    variant,
                    source ?: "nav_destination"
                )
            }
        navController.addOnDestinationChangedListener(listener)
        // Its value becomes the effect's DisposableEffectResult, which Compose runs on disposal.
        MoodlyNavHostMoodlyNavHostLambdaLambdaInlinedOnDisposeClosure14x13x1(navController, listener)
    }

    // A pending push deep link is followed once Home is on screen.
    LaunchedEffect(navController) {
        navController.currentBackStackEntryFlow.collect(MoodlyNavHostMoodlyNavHostClosure1x1x1(navController))
    }

    Box(
        modifier = modifier
    ) {
        // The start destination is Splash, and all four transitions are None, so screens swap
        // instantly on both push and pop.
        NavHost(
            navController = navController,
            startDestination = Screen.Splash.route,
            modifier = Modifier.fillMaxSize(),
            enterTransition = { EnterTransition.None },
            exitTransition = { ExitTransition.None },
            popEnterTransition = { EnterTransition.None },
            popExitTransition = { ExitTransition.None }
        ) {
            composable(
                route = Screen.Splash.route
            ) {
                MoodlyNavHostMoodlyNavHostClosure3x5x1x1(navController)(this, it)
            }

            composable(
                route = Screen.Login.route
            ) {
                MoodlyNavHostMoodlyNavHostClosure3x5x1x2(navController, authViewModel)(this, it)
            }

            composable(
                route = Screen.VerificationInput.route
            ) {
                MoodlyNavHostMoodlyNavHostClosure3x5x1x3(authViewModel, navController)(this, it)
            }

            composable(
                route = Screen.VerificationReady.route
            ) {
                MoodlyNavHostMoodlyNavHostClosure3x5x1x4(authViewModel, navController)(this, it)
            }

            composable(
                route = Screen.Home.route
            ) {
                MoodlyNavHostMoodlyNavHostClosure3x5x1x5(navController, authViewModel)(this, it)
            }

            composable(
                route = Screen.Profile.route
            ) {
                MoodlyNavHostProfileRoute(navController, authViewModel)(this, it)
            }

            composable(
                route = Screen.PersonalInfo.route
            ) {
                MoodlyNavHostMoodlyNavHostClosure3x5x1x7(navController, authViewModel)(this, it)
            }

            // forced is a Bool defaulting to false. The force dialog below passes !canClose here,
            // while the monthly reminder always passes false.
            composable(
                route = Screen.RealNameAuthForm.route,
                arguments = listOf(
                    navArgument("forced") {
                        type = NavType.BoolType
                        defaultValue = false
                    }
                )
            ) {
                MoodlyNavHostMoodlyNavHostClosure3x5x1x9(authViewModel, navController)(this, it)
            }

            composable(
                route = Screen.RealNameAuthStatus.route
            ) {
                MoodlyNavHostMoodlyNavHostClosure3x5x1x10(navController, authViewModel)(this, it)
            }

            composable(
                route = Screen.YouthMode.route
            ) {
                MoodlyNavHostMoodlyNavHostClosure3x5x1x11(navController)(this, it)
            }

            composable(
                route = Screen.AboutUs.route
            ) {
                MoodlyNavHostMoodlyNavHostClosure3x5x1x12(navController)(this, it)
            }

            composable(
                route = Screen.ProfileWeChatBinding.route
            ) {
                MoodlyNavHostMoodlyNavHostClosure3x5x1x13(navController)(this, it)
            }

            composable(
                route = Screen.ReportCenter.route
            ) {
                MoodlyNavHostMoodlyNavHostClosure3x5x1x14(navController)(this, it)
            }

            // title and url have no defaults, so every route into LegalWebView must supply them.
            // source defaults to legal_webview, so the profile_activity analytics case above only
            // applies when a caller passes that source explicitly.
            composable(
                route = Screen.LegalWebView.route,
                arguments = listOf(
                    navArgument("title") {
                        type = NavType.StringType
                    },
                    navArgument("url") {
                        type = NavType.StringType
                    },
                    navArgument("source") {
                        type = NavType.StringType
                        defaultValue = "legal_webview"
                    },
                    navArgument("activityId") {
                        type = NavType.StringType
                        defaultValue = ""
                    }
                )
            ) {
                MoodlyNavHostMoodlyNavHostClosure3x5x1x19(navController)(this, it)
            }

            composable(
                route = Screen.CoinBalance.route
            ) {
                MoodlyNavHostMoodlyNavHostClosure3x5x1x20(navController)(this, it)
            }

            // source defaults to mine here, as it does on SubscriptionTier and CandyWallet. The
            // two voice wallet routes declare their own defaults instead.
            composable(
                route = Screen.Subscription.route,
                arguments = listOf(
                    navArgument("source") {
                        type = NavType.StringType
                        defaultValue = "mine"
                    }
                )
            ) {
                MoodlyNavHostMoodlyNavHostClosure3x5x1x22(navController, authViewModel)(this, it)
            }

            // initialTier has no default, so this route always needs a tier. openH5NativeRoute
            // only chooses this route when the tier is non-blank.
            composable(
                route = Screen.SubscriptionTier.route,
                arguments = listOf(
                    navArgument("initialTier") {
                        type = NavType.StringType
                    },
                    navArgument("source") {
                        type = NavType.StringType
                        defaultValue = "mine"
                    }
                )
            ) {
                MoodlyNavHostMoodlyNavHostClosure3x5x1x25(navController, authViewModel)(this, it)
            }

            // chatId defaults to an empty string, so this screen can be opened without a chat.
            composable(
                route = Screen.PostCreateSubscription.route,
                arguments = listOf(
                    navArgument("chatId") {
                        type = NavType.StringType
                        defaultValue = ""
                    }
                )
            ) {
                MoodlyNavHostMoodlyNavHostClosure3x5x1x27(navController, authViewModel)(this, it)
            }

            composable(
                route = Screen.CandyWallet.route,
                arguments = listOf(
                    navArgument("source") {
                        type = NavType.StringType
                        defaultValue = "mine"
                    }
                )
            ) {
                MoodlyNavHostMoodlyNavHostClosure3x5x1x29(navController)(this, it)
            }

            composable(
                route = Screen.CandyWalletVoiceCard.route,
                arguments = listOf(
                    navArgument("source") {
                        type = NavType.StringType
                        defaultValue = "voice_library"
                    }
                )
            ) {
                MoodlyNavHostMoodlyNavHostClosure3x5x1x31(navController)(this, it)
            }

            composable(
                route = Screen.CandyWalletVoiceCall.route,
                arguments = listOf(
                    navArgument("source") {
                        type = NavType.StringType
                        defaultValue = "chat_quick_candy"
                    }
                )
            ) {
                MoodlyNavHostMoodlyNavHostClosure3x5x1x33(navController)(this, it)
            }

            composable(
                route = Screen.TransactionList.route
            ) {
                MoodlyNavHostMoodlyNavHostClosure3x5x1x34(navController)(this, it)
            }

            composable(
                route = Screen.TaskCenter.route
            ) {
                MoodlyNavHostMoodlyNavHostClosure3x5x1x35(navController)(this, it)
            }

            composable(
                route = Screen.TaskInviteCode.route
            ) {
                MoodlyNavHostMoodlyNavHostClosure3x5x1x36(navController)(this, it)
            }

            composable(
                route = Screen.CheckIn.route
            ) {
                MoodlyNavHostMoodlyNavHostClosure3x5x1x37(navController)(this, it)
            }

            composable(
                route = Screen.ChatDetail.route,
                arguments = listOf(
                    navArgument("chatId") {
                        type = NavType.StringType
                    }
                )
            ) {
                MoodlyNavHostMoodlyNavHostClosure3x5x1x39(navController, authViewModel)(this, it)
            }

            // Only chatId is required. The name and avatar default to empty, the balance to 0 and
            // isVipActive to false, so a caller that omits isVipActive is treated as non-VIP.
            composable(
                route = Screen.VoiceCallMock.route,
                arguments = listOf(
                    navArgument("chatId") {
                        type = NavType.StringType
                    },
                    navArgument("roleName") {
                        type = NavType.StringType
                        defaultValue = ""
                    },
                    navArgument("roleAvatarUrl") {
                        type = NavType.StringType
                        defaultValue = ""
                    },
                    navArgument("candyBalance") {
                        type = NavType.IntType
                        defaultValue = 0
                    },
                    navArgument("isVipActive") {
                        type = NavType.BoolType
                        defaultValue = false
                    }
                )
            ) {
                MoodlyNavHostMoodlyNavHostClosure3x5x1x45(navController)(this, it)
            }

            composable(
                route = Screen.ChatSettings.route,
                arguments = listOf(
                    navArgument("chatId") {
                        type = NavType.StringType
                    }
                )
            ) {
                MoodlyNavHostMoodlyNavHostClosure3x5x1x47(authViewModel, navController)(this, it)
            }

            composable(
                route = Screen.MyVoices.route
            ) {
                MoodlyNavHostMoodlyNavHostClosure3x5x1x48(navController)(this, it)
            }

            composable(
                route = Screen.VoiceDetail.route,
                arguments = listOf(
                    navArgument("voiceId") {
                        type = NavType.StringType
                    }
                )
            ) {
                MoodlyNavHostMoodlyNavHostClosure3x5x1x50(navController)(this, it)
            }

            composable(
                route = Screen.Roles.route
            ) {
                MoodlyNavHostMoodlyNavHostClosure3x5x1x51(navController)(this, it)
            }

            composable(
                route = Screen.CharacterShare.route,
                arguments = listOf(
                    navArgument("roleId") {
                        type = NavType.StringType
                    }
                )
            ) {
                MoodlyNavHostMoodlyNavHostClosure3x5x1x53(navController)(this, it)
            }

            composable(
                route = Screen.CustomRoleFlow.route
            ) {
                MoodlyNavHostMoodlyNavHostClosure3x5x1x54(authViewModel, navController)(this, it)
            }

            composable(
                route = Screen.MomentCompose.route
            ) {
                MoodlyNavHostMoodlyNavHostClosure3x5x1x55(navController)(this, it)
            }

            composable(
                route = Screen.MomentDetail.route,
                arguments = listOf(
                    navArgument("momentId") {
                        type = NavType.StringType
                    }
                )
            ) {
                MoodlyNavHostMoodlyNavHostClosure3x5x1x57(navController)(this, it)
            }

            composable(
                route = Screen.MomentsNotifications.route
            ) {
                MoodlyNavHostMoodlyNavHostClosure3x5x1x58(navController)(this, it)
            }

            composable(
                route = Screen.CharacterMoments.route,
                arguments = listOf(
                    navArgument("characterId") {
                        type = NavType.StringType
                    }
                )
            ) {
                MoodlyNavHostMomentsRoute(navController)(this, it)
            }

            composable(
                route = Screen.EditCustomRole.route,
                arguments = listOf(
                    navArgument("roleId") {
                        type = NavType.StringType
                    }
                )
            ) {
                MoodlyNavHostMoodlyNavHostClosure3x5x1x62(authViewModel, navController)(this, it)
            }

            // action defaults to chat when the route omits it.
            composable(
                route = Screen.RoleDetail.route,
                arguments = listOf(
                    navArgument("roleId") {
                        type = NavType.StringType
                    },
                    navArgument("action") {
                        type = NavType.StringType
                        defaultValue = "chat"
                    }
                )
            ) {
                MoodlyNavHostMoodlyNavHostClosure3x5x1x65(navController)(this, it)
            }

            // All three arguments are required strings with no defaults, the same set that
            // WeChatAccessMembership declares.
            composable(
                route = Screen.WeChatMpBinding.route,
                arguments = listOf(
                    navArgument("roleId") {
                        type = NavType.StringType
                    },
                    navArgument("roleName") {
                        type = NavType.StringType
                    },
                    navArgument("roleAvatarUrl") {
                        type = NavType.StringType
                    }
                )
            ) {
                MoodlyNavHostMoodlyNavHostClosure3x5x1x69(navController, authViewModel)(this, it)
            }

            composable(
                route = Screen.WeChatAccessMembership.route,
                arguments = listOf(
                    navArgument("roleId") {
                        type = NavType.StringType
                    },
                    navArgument("roleName") {
                        type = NavType.StringType
                    },
                    navArgument("roleAvatarUrl") {
                        type = NavType.StringType
                    }
                )
            ) {
                MoodlyNavHostMoodlyNavHostClosure3x5x1x73(navController)(this, it)
            }
        }

        // Composed after the NavHost inside the Box, so its dialogs sit above every screen. It
        // uses the same controller and view model as the routes.
        GlobalRealtimeAlertHost(
            controller = navController,
            authViewModel = authViewModel
        )

        // The overlay is left out while the youth mode screen is current, so it is not drawn over
        // the screen its own button navigates to.
        val currentEntry by navController.currentBackStackEntryAsState()
        if (currentEntry?.destination?.route != Screen.YouthMode.route) {
            YouthModeRestrictionOverlay(onOpenYouthMode = { navController.navigate(Screen.YouthMode.route) })
        }
    }
}

/**
 * Chooses at most one global dialog per composition from view-model events and feature-flag
 * config. One-shot events (the real-name prompt and the usage and youth reminders) are copied into
 * remembered config before their consume call, so what the dialog shows does not depend on the
 * event staying in the flow. Dismissed flags hide a dialog until a new event or config re-arms it.
 * Crisis support has no local copy and shows for as long as crisisSupportAlert is non-null.
 */
@Composable
private fun GlobalRealtimeAlertHost(
    controller: NavHostController,
    authViewModel: AuthViewModel
) {
    val currentUser by authViewModel.currentUser.collectAsState()
    val globalForceRealNameAuthConfig by
    AppFeatureFlags.forceRealNameAuthConfig.collectAsState()
    val monthlyRealNameAuthReminderConfig by
    AppFeatureFlags.monthlyRealNameAuthReminderConfig
        .collectAsState()
    val realNameAuthPrompt by authViewModel.realNameAuthPrompt.collectAsState()
    val crisisSupportAlert by authViewModel.crisisSupportAlert.collectAsState()
    val usageTimeReminder by authViewModel.usageTimeReminder.collectAsState()
    val youthModeReminder by authViewModel.youthModeReminder.collectAsState()
    val context = LocalContext.current
    // Config from the latest realtime prompt. Once set it overrides the global flag config for the
    // force dialog, and nothing in this function sets it back to null.
    var realtimeRealNameAuthConfig by remember {
        mutableStateOf<ForceRealNameAuthConfig?>(null)
    }
    // The dismissed flags live in remember, so they reset if this host leaves composition.
    // Otherwise only the effects and dialog callbacks below change them.
    var realtimeRealNameAuthPromptDismissed by remember {
        mutableStateOf(false)
    }
    var monthlyRealNameAuthReminderDismissed by remember {
        mutableStateOf(false)
    }
    var usageTimeReminderConfig by remember {
        mutableStateOf<UsageTimeReminderConfig?>(null)
    }
    var usageTimeReminderDismissed by remember {
        mutableStateOf(false)
    }
    var youthModeReminderConfig by remember {
        mutableStateOf<YouthModeReminderConfig?>(null)
    }
    var youthModeReminderDismissed by remember {
        mutableStateOf(false)
    }
    val currentBackStackEntry by controller.currentBackStackEntryAsState()
    val currentRoute = currentBackStackEntry?.destination?.route.orEmpty()
    // True only when the current entry's savedStateHandle holds true under the key. A missing key,
    // a false value or no entry all read as false.
    val youthModeReminderCompleted =
        currentBackStackEntry
            ?.savedStateHandle
            ?.get<Boolean>(YouthModeReminderCompletedKey) == true

    // Refreshes the user whenever either real-name source is active, so
    // needsRealNameAuthSubmission is judged on fresh data. The keys are the enabled flag and
    // promptId, so other config changes do not trigger a refetch.
    LaunchedEffect(
        globalForceRealNameAuthConfig.enabled,
        monthlyRealNameAuthReminderConfig?.promptId
    ) {
        if (
            globalForceRealNameAuthConfig.enabled ||
            monthlyRealNameAuthReminderConfig != null
        ) {
            authViewModel.refreshCurrentUser(true)
        }
    }

    // Any change to the global config object, not only to enabled, re-arms the force dialog after
    // a dismissal.
    LaunchedEffect(globalForceRealNameAuthConfig) {
        realtimeRealNameAuthPromptDismissed = false
    }

    // A new monthly promptId re-arms the monthly reminder, while the same promptId keeps an
    // earlier dismissal in place.
    LaunchedEffect(monthlyRealNameAuthReminderConfig?.promptId) {
        monthlyRealNameAuthReminderDismissed = false
    }

    // Keyed by triggerId, so each new prompt runs once. The config is stored, the dialog re-armed
    // and the user refreshed, and only then is the prompt consumed. When the prompt turns null the
    // block does nothing, so the stored config stays.
    LaunchedEffect(realNameAuthPrompt?.triggerId) {
        realNameAuthPrompt?.let { prompt ->
            realtimeRealNameAuthConfig = prompt.config
            realtimeRealNameAuthPromptDismissed = false
            authViewModel.refreshCurrentUser(true)
            authViewModel.consumeRealNameAuthPrompt(prompt.triggerId)
        }
    }

    // Same pattern for usage time reminders, without a user refresh.
    LaunchedEffect(usageTimeReminder?.triggerId) {
        usageTimeReminder?.let { reminder ->
            usageTimeReminderConfig = reminder.config
            usageTimeReminderDismissed = false
            authViewModel.consumeUsageTimeReminder(reminder.triggerId)
        }
    }

    // Same pattern for youth mode reminders; the stored config keeps the dialog available after
    // the event is consumed.
    LaunchedEffect(youthModeReminder?.triggerId) {
        youthModeReminder?.let { reminder ->
            youthModeReminderConfig = reminder.config
            youthModeReminderDismissed = false
            authViewModel
                .consumeYouthModeReminder(reminder.triggerId)
        }
    }

    // When the saved-state key reads true while a reminder config is held, the reminder is
    // dismissed. This effect only ever sets the flag to true and never clears it.
    LaunchedEffect(youthModeReminderCompleted, youthModeReminderConfig) {
        if (
            youthModeReminderCompleted &&
            youthModeReminderConfig != null
        ) {
            youthModeReminderDismissed = true
        }
    }

    // A realtime prompt's config wins over the global flag config.
    val effectiveForceRealNameAuthConfig =
        realtimeRealNameAuthConfig ?: globalForceRealNameAuthConfig
    // Both real-name dialogs stay hidden while the form itself is showing. The route is matched by
    // prefix because the form route also carries the forced argument.
    val isRealNameAuthFormRoute =
        currentRoute.startsWith("real_name_auth_form")
    val isYouthModeRoute = currentRoute == Screen.YouthMode.route
    // Example: the effective config is enabled, the user still needs to submit, the dialog is not
    // dismissed and Home is current, so this is true; the same state on the form route gives
    // false.
    val shouldShowForceRealNameAuth =
        effectiveForceRealNameAuthConfig.enabled &&
            currentUser?.needsRealNameAuthSubmission() == true &&
            !realtimeRealNameAuthPromptDismissed &&
            !isRealNameAuthFormRoute
    // The monthly reminder is suppressed whenever the force dialog qualifies, so the two real-name
    // dialogs never compete.
    val shouldShowMonthlyRealNameAuth =
        !shouldShowForceRealNameAuth &&
            monthlyRealNameAuthReminderConfig != null &&
            currentUser?.needsRealNameAuthSubmission() == true &&
            !monthlyRealNameAuthReminderDismissed &&
            !isRealNameAuthFormRoute
    // The youth reminder hides on the youth mode screen itself and comes back when the user leaves
    // it, unless it was dismissed by then.
    val shouldShowYouthModeReminder =
        youthModeReminderConfig != null &&
            !youthModeReminderDismissed &&
            !isYouthModeRoute
    // The usage reminder waits while the youth reminder qualifies; it shows once the youth
    // reminder is dismissed or its config is null.
    val shouldShowUsageTimeReminder =
        usageTimeReminderConfig != null &&
            !usageTimeReminderDismissed &&
            !shouldShowYouthModeReminder

    // Reports the monthly reminder as shown each time visibility or promptId changes, but only in
    // runs where it is visible. When it becomes hidden, takeIf yields null and nothing is called.
    LaunchedEffect(shouldShowMonthlyRealNameAuth, monthlyRealNameAuthReminderConfig?.promptId) {
        monthlyRealNameAuthReminderConfig
            ?.takeIf { shouldShowMonthlyRealNameAuth }
            ?.let { config ->
                authViewModel.acknowledgeMonthlyRealNameAuthReminderShown(
                    config.promptId
                )
            }
    }
    when {
        // Branches are checked in order, so the priority is crisis support, force real-name,
        // monthly real-name, youth mode, then usage time. Only the first true branch's dialog is
        // composed.
        crisisSupportAlert != null -> {
            // A delegated state property cannot be smart-cast, so the value is read once as
            // non-null and the lambdas below capture this alert.
            val alert = requireNotNull(crisisSupportAlert)
            CrisisSupportAlertDialog(
                config = alert.config,
                onDismiss = {
                    authViewModel.consumeCrisisSupportAlert(alert.triggerId)
                },
                onContact = {
                    val dialResult = runCatching {
                        // ACTION_DIAL opens the dialer with effectiveHotline filled in and does
                        // not place the call. runCatching turns a missing dialer app into a
                        // failure instead of a crash.
                        context.startActivity(
                            Intent(
                                Intent.ACTION_DIAL,
                                Uri.parse(
                                    "tel:${alert.config.effectiveHotline}"
                                )
                            )
                        )
                    }
                    if (dialResult.isSuccess) {
                        // The alert is consumed only after the dialer opened. If that fails the
                        // alert stays on screen, and the toast shows the hotline number.
                        authViewModel.consumeCrisisSupportAlert(
                            alert.triggerId
                        )
                    }
                    dialResult.onFailure {
                        Toast.makeText(
                            context,
                            "\u65e0\u6cd5\u6253\u5f00\u62e8\u53f7\u754c\u9762\uff0c" +
                                "\u8bf7\u624b\u52a8\u62e8\u6253 " +
                                "${alert.config.effectiveHotline}",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            )
        }

        shouldShowForceRealNameAuth -> {
            // onVerify passes !canClose as forced, so a config that cannot be closed opens the
            // form with forced=true. Verifying does not set the dismissed flag, so the dialog
            // returns if the user leaves the form while still unverified.
            ForceRealNameAuthDialog(
                config = effectiveForceRealNameAuthConfig,
                onVerify = {
                    controller.navigate(
                        Screen.RealNameAuthForm.createRoute(
                            !effectiveForceRealNameAuthConfig.canClose
                        )
                    )
                },
                onDismiss = {
                    realtimeRealNameAuthPromptDismissed = true
                }
            )
        }

        shouldShowMonthlyRealNameAuth -> {
            // Unlike the force dialog, both buttons here set the dismissed flag, and the form
            // always opens with forced=false.
            val monthlyConfig =
                requireNotNull(monthlyRealNameAuthReminderConfig)
            ForceRealNameAuthDialog(
                config = monthlyConfig.asDialogConfig(),
                onVerify = {
                    monthlyRealNameAuthReminderDismissed = true
                    controller.navigate(
                        Screen.RealNameAuthForm.createRoute(
                            false
                        )
                    )
                },
                onDismiss = {
                    monthlyRealNameAuthReminderDismissed = true
                }
            )
        }

        shouldShowYouthModeReminder -> {
            val config = requireNotNull(youthModeReminderConfig)
            // Writes false to the completion key on the entry below the youth screen before
            // navigating. A closable reminder is dismissed at once. A non-closable one stays armed
            // and reappears on return unless that entry's key reads true by then.
            YouthModeReminderDialog(
                config = config,
                onOpenSettings = {
                    controller.currentBackStackEntry
                        ?.savedStateHandle
                        ?.set(
                            YouthModeReminderCompletedKey,
                            false
                        )
                    if (config.canClose) {
                        youthModeReminderDismissed = true
                    }
                    controller.navigate(Screen.YouthMode.route)
                },
                onDismiss = {
                    youthModeReminderDismissed = true
                }
            )
        }

        shouldShowUsageTimeReminder -> {
            val config = requireNotNull(usageTimeReminderConfig)
            // There is only a dismiss callback, and it hides the reminder until the next usage
            // reminder event re-arms it.
            UsageTimeReminderDialog(
                config = config,
                onDismiss = {
                    usageTimeReminderDismissed = true
                }
            )
        }
    }
}

// Route template with placeholders as "arg" and slashes as underscores.
private fun String.analyticsRouteKey(): String =
    Regex("\\{[^}]+\\}")
        .replace(substringBefore("?"), "arg")
        .replace("/", "_")
        .ifBlank { "unknown" }

/**
 * Maps a route to a stable page id. The query part is dropped, known prefixes collapse to a fixed
 * id, and anything else falls back to the template key. For example, a route a/{id}/b gives
 * a/arg/b and then a_arg_b.
 */
private fun String.analyticsPageID(): String {
    val path = substringBefore("?")
    return when {
        // Blank input, such as the empty route produced by orEmpty, reports unknown.
        path.isBlank() -> "unknown"
        // Home is matched on the whole path, not by prefix.
        path == Screen.Home.route -> "home"
        path.startsWith("legal_webview") -> "legal_webview"
        // The slash test keeps names that merely begin with subscription out of this branch.
        // post_create_subscription does not start with subscription, so it reaches its own branch.
        path.startsWith("subscription/") || path == "subscription" -> "subscription"
        path.startsWith("post_create_subscription") -> "post_create_subscription"
        // Order matters: the voice card prefix must be tested before the broader candy_wallet
        // prefix, which catches every other route starting with candy_wallet.
        path.startsWith("candy_wallet_voice_card") -> "candy_wallet_voice_card"
        path.startsWith("candy_wallet") -> "candy_wallet"
        path.startsWith("character_share") -> "character_share"
        path.startsWith("edit_custom_role") -> "edit_custom_role"
        path.startsWith("role_detail") -> "role_detail"
        path.startsWith("wechat_mp_binding") -> "wechat_mp_binding"
        path.startsWith("wechat_access_membership") -> "wechat_access_membership"
        path.startsWith("chat_settings") -> "chat_settings"
        path.startsWith("voice_detail") -> "voice_detail"
        path.startsWith("chat_detail") -> "chat_detail"
        path.startsWith("voice_call_mock") -> "voice_call_mock"
        else -> path.analyticsRouteKey()
    }
}
