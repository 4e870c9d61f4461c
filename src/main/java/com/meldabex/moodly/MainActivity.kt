/*
 * Hosts the Compose navigation UI and passes push notification data into it. Push extras from the
 * launching intent and from any later intent go to PushNavigationStore. The nav controller created
 * during composition is kept so that onNewIntent can prompt it again. onCreate also asks for the
 * notification permission when PushManager allows it.
 */
package com.meldabex.moodly

import android.Manifest
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.meldabex.moodly.integration.analytics.AnalyticsTracker
import com.meldabex.moodly.integration.logging.ClientLogger
import com.meldabex.moodly.integration.push.PushManager
import com.meldabex.moodly.integration.push.PushNavigationStore
import com.meldabex.moodly.navigation.MoodlyNavHost
import com.meldabex.moodly.navigation.MoodlyNavHostMoodlyNavHostClosure1x1x1
import com.meldabex.moodly.ui.theme.MoodlyTheme
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    @Inject
    lateinit var analyticsTracker: AnalyticsTracker

    @Inject
    lateinit var clientLogger: ClientLogger

    @Inject
    lateinit var pushManager: PushManager

    private var navController: NavHostController? = null

    /**
     * Registered while the activity is being constructed, because registration has to happen
     * before the activity starts. The user's answer is ignored.
     */
    private val notificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContent, so a route from the launching notification is already pending
        // when the nav host first composes.
        offerPushExtras(intent)
        setContent {
            MoodlyTheme {
                // navController stays null until this first composes, so an onNewIntent that
                // arrives before then only stores the extras.
                MoodlyNavHost(navController = rememberNavController().also { navController = it })
            }
        }
        // Asked at most once, and only after privacy consent (PushManager decides).
        if (pushManager.shouldRequestNotificationPermission()) {
            pushManager.markNotificationPermissionPrompted()
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later reads of intent return this new intent instead of the launching
        // one.
        setIntent(intent)
        offerPushExtras(intent)
        // The nav host follows a link when its back stack changes; one opened while home already shows is followed now
        // (the same rule: only home takes it).
        navController?.let { nav -> nav.currentBackStackEntry?.let { lifecycleScope.launch { MoodlyNavHostMoodlyNavHostClosure1x1x1(nav).emit(it) } } }
    }

    /** An opened notification's extras (JSON) become the pending push route the nav host follows. */
    private fun offerPushExtras(intent: Intent?) {
        intent?.getStringExtra(EXTRA_PUSH_EXTRAS)?.let(PushNavigationStore::offer)
    }

    companion object {
        const val EXTRA_PUSH_EXTRAS = "com.meldabex.moodly.PUSH_EXTRAS"
    }
}
