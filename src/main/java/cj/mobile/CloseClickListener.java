/*
 * Handles the close button: tells the listener the ad was dismissed, then releases and clears the
 * session's controller, renderer, listener, view lists and config.
 */
package cj.mobile;

import android.view.View;

import cj.mobile.adsdk.lib.interf.PtgNativeExpressAd;

public final class CloseClickListener implements View.OnClickListener {
    public final NativeAdSession session;

    public CloseClickListener(NativeAdSession session) {
        this.session = session;
    }

    @Override
    public final void onClick(View view) {
        PtgNativeExpressAd.ExpressAdInteractionListener listener = session.listener;
        if (null != listener) {
            // The listener is notified before teardown, while the session's fields are still set.
            listener.onAdDismiss();
        }

        NativeAdSession sessionRef = session;
        // Failures during teardown are swallowed. Fields are nulled after release, so a second
        // click skips release and gets no dismiss callback.
        try {
            if (null != sessionRef.controller) {
                sessionRef.controller.release();
                sessionRef.controller = null;
            }

            if (null != sessionRef.renderer) {
                sessionRef.renderer.release();
                sessionRef.renderer = null;
            }

            if (null != sessionRef.listener) {
                sessionRef.listener = null;
            }

            if (null != sessionRef.viewList) {
                sessionRef.viewList.clear();
            }

            if (null != sessionRef.extraViews) {
                sessionRef.extraViews.clear();
            }

            sessionRef.adConfig = null;
        } catch (Exception ignored) {
        }
    }
}
