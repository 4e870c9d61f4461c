/*
 * Reads the advertising ID from the bound service on a background thread and posts a success or
 * failure callback to the main thread through ThreadUtil.runOnMain.
 */
package cj.mobile;

import cj.mobile.adsdk.lib.utils.ThreadUtil;

public final class AdIdReadTask implements Runnable {
    public final AdIdServiceConnection connection;
    public final AdvertisingIdService service;

    public AdIdReadTask(AdIdServiceConnection connection, AdvertisingIdService service) {
        this.connection = connection;
        this.service = service;
    }

    @Override
    public final void run() {
        try {
            // A null service, from a null binder in onServiceConnected, throws here and takes the
            // failure path.
            String adId = service.getId();
            ThreadUtil.runOnMain(new AdIdSuccessCallback(this, adId));
        } catch (Throwable e) {
            ThreadUtil.runOnMain(new AdIdFailureCallback(this));
        }
    }
}
