/*
 * Client-side Binder proxy for a remote OAID service. Each call writes the service's interface
 * token and the callback binder into a parcel, sends it with a fixed transaction code, and
 * rethrows any exception the remote side wrote into the reply. Registration uses code 2 and
 * unregistration code 3; both wait for the reply since flags are 0.
 */
package cj.mobile.blk;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class OaidServiceProxy implements IOaidService {

    public IBinder remote;

    public OaidServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public void registerCallback(IOaidCallback.OaidCallback callback) throws RemoteException {
        Parcel _data = null;
        Parcel _reply = Parcel.obtain();
        try {
            _data = Parcel.obtain();
            _data.writeInterfaceToken("com.hihonor.cloudservice.oaid.IOAIDService");
            _data.writeStrongBinder(callback == null ? null : callback);
            remote.transact(2, _data,
                    _reply, 0);
            _reply.readException();
        } finally {
            // Both parcels go back to the pool whether or not transact or readException throws.
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void unregisterCallback(IOaidCallback.OaidCallback callback) throws RemoteException {
        Parcel _data = null;
        Parcel _reply = Parcel.obtain();
        try {
            _data = Parcel.obtain();
            _data.writeInterfaceToken("com.hihonor.cloudservice.oaid.IOAIDService");
            _data.writeStrongBinder(callback == null ? null : callback);
            remote.transact(3, _data,
                    _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
