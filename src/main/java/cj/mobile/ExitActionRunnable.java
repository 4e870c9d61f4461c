/*
 * Sends an exit-app tracking report. The primary host template gets action exitApp and an encoded
 * empty JSON object, plus the manager's tracking parameters. The URL is reported only if the
 * result is non-empty.
 */
package cj.mobile;

import android.text.TextUtils;

import cj.mobile.adsdk.lib.tracking.ActionTrackManager;
import cj.mobile.adsdk.lib.utils.AdUtils;

public final class ExitActionRunnable implements Runnable {

    public final ActionTrackManager manager;

    public ExitActionRunnable(ActionTrackManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        String primaryHost = ConfigHolder.instance.primaryHost;
        // With no host configured nothing runs, not even prepare.
        if (TextUtils.isEmpty(primaryHost)) return;

        String trackingUrl = primaryHost
                .replace("__ACTION__", "exitApp")
                .replace("__DATA__", AdUtils.encodeData("{}"));

        String result = ActionUrlBuilder.build(trackingUrl, ActionTrackManager.getTrackParams(manager));

        ActionTrackHelper helper = ActionTrackHelper.getInstance();
        helper.prepare();
        if (!TextUtils.isEmpty(result)) {
            UrlReporter.report(result);
        }
    }
}
