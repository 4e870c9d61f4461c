/*
 * Binder interface for asking a remote service for its oaid string and for whether tracking is
 * limited. Stub.Proxy turns each call into a Parcel transaction on the remote IBinder. It writes
 * the interface token, transacts with the method's code, rethrows any remote exception, and then
 * reads the reply.
 */
package cj.mobile.blk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OaidService extends IInterface {
    String getOaid() throws RemoteException;

    boolean isOaidTrackLimited() throws RemoteException;

    abstract class Stub extends Binder implements OaidService {
        public static final int fallbackCode = 0;

        public static class Proxy implements OaidService {
            public IBinder remote;

            /**
             * Wraps the IBinder of a connected service; asBinder returns that binder unchanged.
             */
            public Proxy(IBinder proxy) {
                this.remote = proxy;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public String getOaid() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result;
                try {
                    // The remote side reads this token first to confirm which interface is being
                    // called. Transaction code 1 selects getOaid.
                    data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                    if (!this.remote.transact(1, data, reply, 0)) {
                        int code = Stub.fallbackCode;
                    }
                    // readException throws if the remote call failed, before the result is read.
                    reply.readException();
                    result = reply.readString();
                    return result;
                } finally {
                    // Both parcels come from a pool and are recycled on every path, including
                    // exceptions.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isOaidTrackLimited() throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;

                try {
                    data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                    // Transaction code 2 selects the tracking-limited query on the remote side.
                    if (!this.remote.transact(2, data, reply, 0)) {
                        int code = Stub.fallbackCode;
                    }
                    reply.readException();
                    // The boolean arrives as an int, and any nonzero value means true.
                    result = reply.readInt() != 0;
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
