/*
 * Wraps an interaction express ad listener and forwards both its events, onError and
 * onInteractionAdLoad, through ThreadUtil.runOnMainThread, so the wrapped listener runs on the
 * main thread whichever thread reported the event.
 */
package cj.mobile;

import cj.mobile.adsdk.lib.interf.PtgInteractionAd;
import cj.mobile.adsdk.lib.model.AdError;
import cj.mobile.adsdk.lib.provider.PtgAdNative;
import cj.mobile.adsdk.lib.utils.ThreadUtil;

public class InteractionAdListenerProxy
        implements cj.mobile.adsdk.lib.provider.PtgAdNative.InteractionExpressAdListener {
    public final PtgAdNative.InteractionExpressAdListener listener;

    public InteractionAdListenerProxy(PtgAdNative.InteractionExpressAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onError(final AdError adError) {
        // With a null wrapped listener every event is a no-op; the check runs on the calling
        // thread, before anything is posted.
        if (listener != null) {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onError(adError);
                }
            });
        }
    }

    @Override
    public final void onInteractionAdLoad(final PtgInteractionAd ad) {
        if (listener != null) {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onInteractionAdLoad(ad);
                }
            });
        }
    }
}
