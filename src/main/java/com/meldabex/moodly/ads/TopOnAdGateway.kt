/*
 * Starts the TopOn SDK at most once per process and runs one splash ad as a suspend call. The load
 * phase is bounded by a timeout and ends shown, not shown or timed out; only a shown ad leads to a
 * second, bounded wait for dismissal. The container view and displayFinished are shared with the
 * ad listener, and removeContainer is the exit both sides use.
 */
package com.meldabex.moodly.ads

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import com.anythink.core.api.ATSDK
import java.util.concurrent.atomic.AtomicReference
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The one place that starts the TopOn SDK and shows its splash ad; the splash and rewarded
 * coordinators share it.
 */
@Singleton
class TopOnAdGateway @Inject constructor() {
    @Volatile
    private var initialized = false

    /** Starts the SDK once per process, with the application context. */
    fun ensureInitialized(context: Context) {
        // Double-checked: the volatile read skips the lock once set, and the second check inside
        // synchronized stops two threads that both saw false from calling init twice.
        if (initialized) return
        synchronized(this) {
            if (initialized) return
            ATSDK.init(context.applicationContext, "YOUR_TOPON_APP_ID", "YOUR_TOPON_APP_KEY")
            initialized = true
        }
    }

    /**
     * Loads the splash ad and shows it over the activity. Returns false when no ad was shown
     * within loadTimeoutMillis; returns true once a shown ad is dismissed, or after
     * maxDisplayMillis at most, so start-up never hangs on the ad.
     */
    suspend fun initializeAndShowColdSplash(
        activity: Activity,
        placementId: String,
        telemetry: AdTelemetry,
        loadTimeoutMillis: Long,
        maxDisplayMillis: Long,
    ): Boolean {
        ensureInitialized(activity)
        val container = AtomicReference<FrameLayout?>()
        val mainHandler = Handler(Looper.getMainLooper())
        val displayFinished = CompletableDeferred<Unit>()
        val shown = withTimeoutOrNull(
            loadTimeoutMillis,
            TopOnAdGatewayInitializeAndShowColdSplashShownClosure(
                activity,
                placementId,
                telemetry,
                container,
                mainHandler,
                displayFinished,
            ),
        )
        if (shown == null) {
            // The timeout cancelled the load; its cancellation handler already removed the view.
            telemetry.track("ad_cold_splash_load_timeout", placementId, null)
            return false
        }
        // false means the load ended without a show, so there is no display to wait for.
        if (!shown) return false
        // A dismissal that never arrives ends after maxDisplayMillis (6000 ms from the
        // coordinator). The container is removed either way, and a removal after the listener's
        // own does nothing.
        withTimeoutOrNull(maxDisplayMillis) { displayFinished.await() }
        removeContainer(container, mainHandler)
        return true
    }

    companion object {
        /** Takes the splash container out of its parent on the main thread; safe to call twice. */
        internal fun removeContainer(container: AtomicReference<FrameLayout?>, mainHandler: Handler) {
            // getAndSet(null) lets only the first caller post the removal; posting runs it on the
            // main thread, where view changes must happen.
            val view = container.getAndSet(null) ?: return
            mainHandler.post { (view.parent as? ViewGroup)?.removeView(view) }
        }
    }
}
