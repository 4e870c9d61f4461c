/*
 * Wraps the splash container removal as a (Throwable?) -> Unit callback, holding the container
 * reference and main-thread Handler that the removal needs.
 */
package com.meldabex.moodly.ads

import android.os.Handler
import android.widget.FrameLayout
import java.util.concurrent.atomic.AtomicReference

/** Cancellation handler of the splash load: takes the splash view off the screen. */
internal class TopOnAdGatewayInitializeAndShowColdSplashShownClosure1x1x2(
    private val container: AtomicReference<FrameLayout?>,
    private val mainHandler: Handler,
) : (Throwable?) -> Unit {
    /**
     * Every cause, null included, leads to the same removal.
     */
    override fun invoke(cause: Throwable?) {
        TopOnAdGateway.removeContainer(container, mainHandler)
    }
}
