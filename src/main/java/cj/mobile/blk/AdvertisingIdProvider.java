/*
 * Fetches the device advertising ID from Google Play services. It binds to Play services'
 * identifier service and reads the ID over the returned binder. ServiceBinder delivers the result
 * asynchronously to a Config listener. isSupported checks only that the Play Store package is
 * installed.
 */
package cj.mobile.blk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public class AdvertisingIdProvider implements Config {

    public final Context context;

    public AdvertisingIdProvider(Context context) {
        this.context = context;
    }

    @Override
    public void loadId(final Listener listener) {
        // A null context or listener ends the call silently, and the listener is never notified.
        if (context == null) {
            return;
        }
        if (listener == null) {
            return;
        }

        final Intent serviceIntent = new Intent("com.google.android.gms.ads.identifier.service.START");
        // Setting the package makes the intent explicit, so only Play services can receive the
        // bind.
        serviceIntent.setPackage("com.google.android.gms");
        ServiceBinder.bind(context, serviceIntent, listener, new ServiceBinder.IdReader() {
            @Override
            public String read(IBinder service) throws RemoteException {
                int transactionCode = AdIdService.Stub.TRANSACTION_CODE;
                AdIdService adIdInterface;
                if (service == null) {
                    adIdInterface = null;
                } else {
                    // A binder from the same process returns its local interface; otherwise a
                    // proxy carries the calls across processes.
                    IInterface iInterface = service
                            .queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                    if (iInterface != null && iInterface instanceof AdIdService) {
                        adIdInterface = (AdIdService) iInterface;
                    } else {
                        adIdInterface = new AdIdService.Stub.Proxy(service);
                    }
                }
                adIdInterface.isLimitAdTrackingEnabled(true);

                return adIdInterface.getId();
            }
        });

    }

    @Override
    public boolean isSupported() {
        if (context == null) {
            return false;
        }

        try {
            PackageInfo packageInfo =
                    context.getPackageManager().getPackageInfo("com.android.vending", 0);
            // Any failure in the lookup, such as the package not being found, gives false.
            return packageInfo != null;
        } catch (Exception e) {
            return false;
        }
    }
}
