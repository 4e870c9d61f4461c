/*
 * Binds to the Google Play services advertising-ID service and reports the ID to a StringCallback,
 * or an empty string on any failure. requestAdId creates an AdIdServiceConnection, which reads the
 * ID off the main thread on connect and posts the result back. Every path ends in unbind, which
 * clears the connection field. The connecting flag and the connection field together allow one
 * request in flight: a second call while either is set gets an empty result at once.
 */
package cj.mobile;

import android.content.Context;
import android.content.Intent;

public final class AdIdFetcher implements AdIdProvider {
    public final Context appContext;
    /**
     * Volatile because AdIdServiceConnection clears it from its callbacks as well as this class
     * setting it.
     */
    public volatile boolean connecting = false;
    public AdIdServiceConnection connection;

    public AdIdFetcher(Context context) {
        this.appContext = context.getApplicationContext();
    }

    @Override
    public final void requestAdId(final StringCallback callback) {
        try {
            if (appContext == null) {
                if (callback != null) {
                    callback.onResult("");
                }
                return;
            }
            // A pending request is not queued behind; the new caller simply receives an empty
            // string.
            if (connecting || connection != null) {
                if (callback != null) {
                    callback.onResult("");
                }
                return;
            }
            connection = new AdIdServiceConnection(this, callback);
            connecting = true;
            Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
            intent.setPackage("com.google.android.gms");
            // When bindService returns false no connection callback will come, so the failure is
            // reported here and the connection dropped.
            boolean bound = appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            if (!bound) {
                connecting = false;
                if (callback != null) {
                    callback.onResult("");
                }
                unbind();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            connecting = false;
            if (callback != null) {
                callback.onResult("");
            }
            unbind();
        }
    }

    public final void unbind() {
        AdIdServiceConnection local = connection;
        if (local != null) {
            try {
                appContext.unbindService(local);
            } catch (Exception ignored) {
            }
            // Cleared even if unbindService threw, so the next request is not blocked.
            connection = null;
        }
    }
}
