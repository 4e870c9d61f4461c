/*
 * Receives the bind result for one AdIdFetcher request. On connect it wraps the binder as an
 * AdvertisingIdService and hands it to an AdIdReadTask run asynchronously. On disconnect, or on
 * any error, it reports an empty string and unbinds. Both paths first clear the fetcher's
 * connecting flag.
 */
package cj.mobile;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import cj.mobile.adsdk.lib.utils.ThreadUtil;

public final class AdIdServiceConnection implements ServiceConnection {
    public final AdIdFetcher fetcher;
    public final StringCallback callback;

    public AdIdServiceConnection(AdIdFetcher fetcher, StringCallback callback) {
        this.fetcher = fetcher;
        this.callback = callback;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Cleared before the try block, so a failed attempt cannot leave the fetcher looking busy.
        fetcher.connecting = false;
        try {
            final AdvertisingIdService binder;
            if (service == null) {
                binder = null;
            } else {
                IInterface local = service.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // An in-process implementation is used directly; otherwise calls go through the
                // remote Proxy.
                binder = local instanceof AdvertisingIdService ? (AdvertisingIdService) local : new AdvertisingIdService.Stub.Proxy(service);
            }
            ThreadUtil.runAsync(new AdIdReadTask(this, binder));
        } catch (Throwable e) {
            if (callback != null) {
                callback.onResult("");
            }
            fetcher.unbind();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        fetcher.connecting = false;
        if (callback != null) {
            callback.onResult("");
        }
        fetcher.unbind();
    }
}
