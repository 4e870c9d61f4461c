// Stand-in for the TopOn/AnyThink ad SDK (not served by any registry here): a splash ad. No ad network is
// reached: loadAd() reports a loaded ad on the main thread; show() puts a plain view in the container,
// reports it shown and dismisses it after a moment.
package com.anythink.splashad.api

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError

interface ATSplashAdListener {
    fun onAdLoaded(isTimeout: Boolean)
    fun onAdLoadTimeout()
    fun onNoAdError(error: AdError?)
    fun onAdShow(adInfo: ATAdInfo?)
    fun onAdClick(adInfo: ATAdInfo?)
    fun onAdDismiss(adInfo: ATAdInfo?)
}

/**
 * fetchAdTimeout is never read, so onAdLoadTimeout never fires; TopOn fires it when loading
 * outlasts that timeout.
 */
class ATSplashAd(
    private val context: Context,
    private val placementId: String,
    private val listener: ATSplashAdListener?,
    private val fetchAdTimeout: Int,
) {
    private val handler = Handler(Looper.getMainLooper())
    private var loaded = false

    val isAdReady: Boolean get() = loaded

    fun loadAd() {
        handler.post {
            if (placementId.isBlank()) {
                listener?.onNoAdError(AdError("4001", "placement id is empty"))
            } else {
                loaded = true
                listener?.onAdLoaded(false)
            }
        }
    }

    fun show(activity: Activity, container: ViewGroup) {
        val info = ATAdInfo(placementId)
        val view = TextView(activity).apply {
            text = "AD"
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.DKGRAY)
        }
        container.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        loaded = false
        listener?.onAdShow(info)
        // The ad is gone after 500 ms with no click, not after a splash countdown or a skip.
        handler.postDelayed({
            container.removeView(view)
            listener?.onAdDismiss(info)
        }, 500)
    }
}
