/*
 * Acts as the SDK's listener for one splash ad through load, show and dismissal. Load outcomes
 * resume the continuation that the gateway's load timeout waits on, while dismissal and failures
 * complete displayFinished, ending the gateway's display wait. Every failure path goes through
 * fail. The continuation.isActive checks stop a late callback from resuming twice or acting after
 * a timeout cancelled the load.
 */
package com.meldabex.moodly.ads

import android.app.Activity
import android.os.Handler
import android.view.ViewGroup
import android.widget.FrameLayout
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.splashad.api.ATSplashAd
import com.anythink.splashad.api.ATSplashAdListener
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CompletableDeferred

/**
 * Splash ad listener: a loaded ad is shown in a full-screen container over the activity's content;
 * the load resumes with true when the ad shows and with false on any failure. Dismissal (or a
 * failure) completes displayFinished.
 */
internal class TopOnAdGatewayInitializeAndShowColdSplashShownClosure1x1x1(
    private val activity: Activity,
    private val telemetry: AdTelemetry,
    private val placementId: String,
    private val continuation: CancellableContinuation<Boolean>,
    private val container: AtomicReference<FrameLayout?>,
    private val mainHandler: Handler,
    private val splashAdRef: AtomicReference<ATSplashAd?>,
    private val displayFinished: CompletableDeferred<Unit>,
) : ATSplashAdListener {

    override fun onAdLoaded(isTimeout: Boolean) {
        // A load that lands after the gateway's timeout or after an earlier outcome is ignored.
        if (!continuation.isActive) return
        if (isTimeout) {
            fail("ad_cold_splash_load_timeout", null)
            return
        }
        val splashAd = splashAdRef.get()
        // An ad that arrives after the activity went away, or is no longer ready, is not shown.
        if (splashAd == null || !splashAd.isAdReady || activity.isFinishing || activity.isDestroyed) {
            fail("ad_cold_splash_show_fail", "not_ready")
            return
        }
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        if (content == null) {
            fail("ad_cold_splash_show_fail", "no_content_view")
            return
        }
        // View work is posted to the main thread. isActive is checked again inside, because the
        // load timeout can cancel the continuation before the post runs, and then no frame is
        // added.
        mainHandler.post {
            if (!continuation.isActive) return@post
            val frame = FrameLayout(activity)
            content.addView(
                frame,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
            )
            // Stored before show, so a dismissal, a failure or the gateway's cleanup can find and
            // remove the frame.
            container.set(frame)
            try {
                splashAd.show(activity, frame)
            } catch (throwable: Throwable) {
                fail("ad_cold_splash_show_fail", throwable.javaClass.simpleName)
            }
        }
    }

    override fun onAdLoadTimeout() {
        fail("ad_cold_splash_load_timeout", null)
    }

    override fun onNoAdError(error: AdError?) {
        fail("ad_cold_splash_load_fail", error?.fullErrorInfo)
    }

    override fun onAdShow(adInfo: ATAdInfo?) {
        telemetry.track("ad_cold_splash_show", placementId, null)
        // The true result lets the gateway move on to its display wait; a show after the load
        // already ended changes nothing.
        if (continuation.isActive) continuation.resume(true)
    }

    override fun onAdClick(adInfo: ATAdInfo?) {
        telemetry.track("ad_cold_splash_click", placementId, null)
    }

    override fun onAdDismiss(adInfo: ATAdInfo?) {
        telemetry.track("ad_cold_splash_dismiss", placementId, null)
        TopOnAdGateway.removeContainer(container, mainHandler)
        // Completed on every dismissal, ending the gateway's display wait early.
        displayFinished.complete(Unit)
        // A dismissal before the show callback means nothing was shown.
        if (continuation.isActive) continuation.resume(false)
    }

    private fun fail(eventName: String, errorMessage: String?) {
        // Completing displayFinished on failure ends any display wait at once. Completing it again
        // later has no effect, since complete on a completed deferred returns false.
        displayFinished.complete(Unit)
        TopOnAdGatewayInitializeAndShowColdSplashShownClosure.finishLoad(
            telemetry = telemetry,
            placementId = placementId,
            continuation = continuation,
            container = container,
            mainHandler = mainHandler,
            eventName = eventName,
            errorMessage = errorMessage,
        )
    }
}
