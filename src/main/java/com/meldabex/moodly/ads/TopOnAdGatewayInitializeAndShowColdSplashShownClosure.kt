/*
 * Suspends until a cold-start splash ad finishes its load attempt, then returns the Boolean it was
 * resumed with. invoke builds an ATSplashAd whose listener shares the continuation, the container
 * reference, the main-thread handler, a reference to the ad itself and the displayFinished
 * deferred, and then starts loading. Any throw along the way ends the attempt through finishLoad.
 */
package com.meldabex.moodly.ads

import android.app.Activity
import android.os.Handler
import android.widget.FrameLayout
import com.anythink.splashad.api.ATSplashAd
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

internal class TopOnAdGatewayInitializeAndShowColdSplashShownClosure(
    private val activity: Activity,
    private val placementId: String,
    private val telemetry: AdTelemetry,
    private val container: AtomicReference<FrameLayout?>,
    private val mainHandler: Handler,
    private val displayFinished: CompletableDeferred<Unit>
) : suspend (CoroutineScope) -> Boolean {

    override suspend fun invoke(scope: CoroutineScope): Boolean = suspendCancellableCoroutine { continuation ->
        val splashAdRef = AtomicReference<ATSplashAd?>()

        try {
            val listener = TopOnAdGatewayInitializeAndShowColdSplashShownClosure1x1x1(
                activity = activity,
                telemetry = telemetry,
                placementId = placementId,
                continuation = continuation,
                container = container,
                mainHandler = mainHandler,
                splashAdRef = splashAdRef,
                displayFinished = displayFinished
            )
            // The ad is stored before loadAd runs so that the listener, which holds splashAdRef,
            // can reach the ad from its callbacks.
            splashAdRef.set(ATSplashAd(activity, placementId, listener, 3500))
            telemetry.track("ad_cold_splash_load_start", placementId, null)
            splashAdRef.get()!!.loadAd()
        } catch (throwable: Throwable) {
            // A throw from the constructor, the tracking call or loadAd is reported as a show
            // failure named by the exception's simple class name, and the load resumes with false.
            finishLoad(
                telemetry = telemetry,
                placementId = placementId,
                continuation = continuation,
                container = container,
                mainHandler = mainHandler,
                eventName = "ad_cold_splash_show_fail",
                errorMessage = throwable.javaClass.simpleName
            )
        }

        // Registered after the try block, so this handler is installed whether loading started or
        // failed synchronously.
        continuation.invokeOnCancellation(
            TopOnAdGatewayInitializeAndShowColdSplashShownClosure1x1x2(container, mainHandler)
        )
    }

    companion object {
        // Removes the splash container, reports the event and completes the load with false.
        internal fun finishLoad(
            telemetry: AdTelemetry,
            placementId: String,
            continuation: CancellableContinuation<Boolean>,
            container: AtomicReference<FrameLayout?>,
            mainHandler: Handler,
            eventName: String,
            errorMessage: String? = null
        ) {
            TopOnAdGateway.removeContainer(container, mainHandler)
            telemetry.track(eventName, placementId, errorMessage)
            // Resuming a continuation that has already completed throws, so if the listener or a
            // cancellation finished it first, only the cleanup and tracking happen here.
            if (continuation.isActive) {
                continuation.resume(false)
            }
        }
    }
}
