/*
 * Calls the listener's onAdShow when ViewUtil.isVisible, given the container's data and showed
 * flag, reports the ad visible. Unlike AdShowRunnable, it neither sets that flag nor dispatches
 * clicks.
 */
package cj.mobile;

import cj.mobile.adsdk.lib.interf.PtgNativeExpressAd;
import cj.mobile.adsdk.lib.utils.ViewUtil;

public final class AdShowCheckRunnable implements Runnable {
    public final AdContainerView target;

    public AdShowCheckRunnable(AdContainerView target) {
        this.target = target;
    }

    @Override
    public final void run() {
        if (ViewUtil.isVisible(target.data, target.showed)) {
            PtgNativeExpressAd.ExpressAdInteractionListener listener = target.listener;
            if (listener != null) {
                listener.onAdShow();
            }
        }
    }
}
