/*
 * Client-side Binder proxy for a remote advertising-ID service. Each call writes the interface
 * token into a fresh Parcel and passes it to the inherited transactAndRead with a transaction
 * code. It then reads one value from the reply and recycles the reply. getId uses code 1 and reads
 * a string, isLimitAdTrackingEnabled uses code 6 and reads an int as a boolean, and
 * setLimitAdTrackingEnabled sends the int 1 under code 2 and reads back a boolean.
 */
package identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdProxy extends BinderProxy implements AdvertisingIdInterface {

    @Override
    public final String getId() throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        // transactAndRead recycles the request parcel itself, so only the reply is recycled here.
        Parcel reply = transactAndRead(data, 1);
        String id = reply.readString();
        reply.recycle();
        return id;
    }

    @Override
    public final boolean isLimitAdTrackingEnabled() throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        Parcel reply = transactAndRead(data, 6);
        int z = ParcelConstants.DEFAULT;
        // Any non-zero int counts as true, so 1 and 2 both mean enabled.
        boolean enabled = reply.readInt() != 0;
        reply.recycle();
        return enabled;
    }

    @Override
    public final boolean setLimitAdTrackingEnabled() throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        int z = ParcelConstants.DEFAULT;
        data.writeInt(1);
        Parcel reply = transactAndRead(data, 2);
        boolean success = reply.readInt() != 0;
        reply.recycle();
        return success;
    }

    public AdvertisingIdProxy(IBinder binder) {
        super(binder);
    }
}
