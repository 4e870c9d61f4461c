/*
 * Calls the session listener's onAdShow only when AdUtils.tryMarkShown returns true for the
 * session's config and shared shown flag; a missing listener is skipped.
 */
package cj.mobile;

import cj.mobile.adsdk.lib.interf.PtgNativeExpressAd;
import cj.mobile.adsdk.lib.utils.AdUtils;

public final class ExposureNotifier implements Runnable {
    public final NativeAdSession session;

    public ExposureNotifier(NativeAdSession session) {
        this.session = session;
    }

    @Override
    public final void run() {
        if (AdUtils.tryMarkShown(session.adConfig, session.shown)) {
            PtgNativeExpressAd.ExpressAdInteractionListener listener = session.listener;
            if (null != listener) listener.onAdShow();
        }
    }
}
