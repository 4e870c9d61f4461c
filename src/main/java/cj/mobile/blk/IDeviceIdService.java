/*
 * Declares a binder interface with one call that returns a device identifier string, plus a proxy
 * that makes that call across processes through an IBinder.
 */
package cj.mobile.blk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDeviceIdService
  extends IInterface
{
  public abstract String getDeviceId()
    throws RemoteException;
  
  public static abstract class DeviceIdServiceStub
    extends Binder
    implements IDeviceIdService
  {
    public static final int TRANSACT_FALLBACK;
    
    static
    {
      TRANSACT_FALLBACK = 0;
    }
    
    public static class DeviceIdServiceProxy
      implements IDeviceIdService
    {
      public IBinder remote;
      
      public DeviceIdServiceProxy(IBinder remote)
      {
        this.remote = remote;
      }
      
      @Override
      public IBinder asBinder()
      {
        return remote;
      }
      
      @Override
      public String getDeviceId()
        throws RemoteException
      {
        // Both parcels come from the platform pool and go back in the finally block, even when
        // transact or readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          // The interface token lets the remote side check that the request targets the expected
          // interface.
          data.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService");
          boolean transacted = remote.transact(1, data, reply, 0);
          if (!transacted)
          {
            int fallback = DeviceIdServiceStub.TRANSACT_FALLBACK;
          }
          // Rethrows any exception the remote side wrote into the reply, before the string is
          // read.
          reply.readException();
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
