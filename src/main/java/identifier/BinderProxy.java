/*
 * Wraps a remote IBinder and runs synchronous transactions on it for subclasses such as
 * AdvertisingIdProxy.
 */
package identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderProxy implements IInterface {
    public final IBinder remote;

    /**
     * The request parcel is recycled in every path. The reply is recycled here only when a
     * RuntimeException escapes. On success the reply is returned past its exception header, and
     * the caller must recycle it.
     */
    public final Parcel transactAndRead(Parcel data, int code) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    public BinderProxy(IBinder remote) {
        this.remote = remote;
    }
}
