// Stand-in for the TopOn/AnyThink ad SDK (not served by any registry here). No ad network is reached:
// load() reports a ready ad on the main thread, and show() plays it through at once (play start, play end,
// reward, close), carrying the local extras the app set.
package com.anythink.rewardvideo.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError

class ATRewardVideoAd(private val context: Context, private val placementId: String) {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: ATRewardVideoListener? = null
    private var loaded = false
    var localExtra: Map<String, Any> = emptyMap()
        private set

    val isAdReady: Boolean get() = loaded

    /**
     * The extras are only stored, and show() never uses them; TopOn passes the user id and custom
     * data from these extras on to its server-side reward callback.
     */
    fun setLocalExtra(extra: Map<String, Any>) {
        localExtra = extra
    }

    fun setAdListener(listener: ATRewardVideoListener) {
        this.listener = listener
    }

    fun load() {
        handler.post {
            if (placementId.isBlank()) {
                listener?.onRewardedVideoAdFailed(AdError("4001", "placement id is empty"))
            } else {
                loaded = true
                listener?.onRewardedVideoAdLoaded()
            }
        }
    }

    fun show(activity: Activity) {
        val info = ATAdInfo(placementId)
        if (!loaded) {
            listener?.onRewardedVideoAdPlayFailed(AdError("4002", "ad not ready"), info)
            return
        }
        loaded = false
        handler.post {
            listener?.onRewardedVideoAdPlayStart(info)
            listener?.onRewardedVideoAdPlayEnd(info)
            listener?.onReward(info)
            listener?.onRewardedVideoAdClosed(info)
        }
    }
}
