/*
 * Ties one AdDialog to the lifecycle of its host activity. Pausing cancels the ad tracker's
 * scheduled task, resuming restarts tracking from the saved tracking state, and destruction
 * dismisses the dialog.
 */
package cj.mobile;

import android.app.Activity;

import cj.mobile.fw.activity.AdDialog;

public final class AdActivityLifecycleListener extends ActivityCallbacks {
    public final AdDialog activityState;

    @Override
    public final void onActivityPaused(Activity activity) {
        // Callbacks arrive for every activity, so the identity check limits handling to the
        // dialog's own host.
        if (activity == this.activityState.activity) {
            AdDialog dialog = this.activityState;
            if (dialog.loader != null) {
                AdState adState = dialog.loader.state;
                // The loader, state or tracker can be null, for example before an ad has loaded,
                // and then nothing is cancelled.
                if (adState != null && adState.tracker != null) {
                    Scheduler.cancel(adState.tracker.task);
                }
            }
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        if (activity == this.activityState.activity) {
            AdDialog dialog = this.activityState;
            if (dialog.loader != null) {
                AdState adState = dialog.loader.state;
                if (adState != null && adState.tracker != null) {
                    adState.tracker.resume(adState.trackingState);
                }
            }
        }
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        if (activity == this.activityState.activity) {
            AdDialog dialog = this.activityState;
            // Exceptions from dismiss are swallowed so a teardown failure cannot escape the
            // destroy callback.
            try {
                dialog.dismiss();
            } catch (Exception unused) {
            }
        }
    }

    public AdActivityLifecycleListener(AdDialog dialog) {
        this.activityState = dialog;
    }
}
