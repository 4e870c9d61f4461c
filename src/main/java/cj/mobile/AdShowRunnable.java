/*
 * Handles an ad being shown: it notifies the container, passes the container and its data to
 * ClickDispatcher.dispatch, and calls onAdShow at most once per container.
 */
package cj.mobile;

import cj.mobile.adsdk.lib.interf.PtgNativeExpressAd;

public final class AdShowRunnable implements Runnable {
    public final AdContainerView target;

    public AdShowRunnable(AdContainerView target) {
        this.target = target;
    }

    @Override
    public final void run() {
        target.notifyShow();

        AdContainer2 container = target;
        ClickDispatcher.dispatch(container, container.data);

        // 只回调一次 onAdShow
        if (target.showed.compareAndSet(false, true)) {
            PtgNativeExpressAd.ExpressAdInteractionListener listener = target.listener;
            if (listener != null) {
                listener.onAdShow();
            }
        }
    }
}
