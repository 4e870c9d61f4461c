/*
 * Task callback that, if the native ad still has a load listener, reports the error only when
 * notifyError is set and then releases the ad.
 */
package cj.mobile.blk;

import cj.mobile.blk.api.AdError;

public class ErrorNotifier extends TaskExecutor.Callback {
    public final NativeUnifiedAd owner;
    public final AdError error;
    public final boolean notifyError;

    public ErrorNotifier(NativeUnifiedAd ad, boolean notifyError, AdError error) {
        this.owner = ad;
        this.notifyError = notifyError;
        this.error = error;
    }

    @Override
    public void callback(Exception e) {
        // release() nulls adLoadListener, so a second notifier queued for the same ad does
        // nothing.
        if (owner.adLoadListener != null) {
            if (notifyError) owner.adLoadListener.onAdError(error);
            owner.release();
        }
    }
}
