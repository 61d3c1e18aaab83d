/*
 * Binder interface that requests install-referrer data as a Bundle, with a client proxy that
 * marshals the call. The proxy writes the interface token, a presence marker of 1 and the request
 * Bundle. It then sends transaction 1 and waits for the reply. From the reply it reads a presence
 * int, followed by a Bundle only when that int is non-zero.
 */
package referrer;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import ipc.ParcelFlags;
import ipc.ProxyBase;
import ipc.StubBinder;

public interface InstallReferrerService extends IInterface {
    Bundle getInstallReferrer(Bundle bundle) throws RemoteException;

    public static abstract class InstallReferrerStub extends StubBinder implements InstallReferrerService {
        public static final int FLAGS;

        static {
            FLAGS = 0;
        }

        public static final class InstallReferrerProxy extends ProxyBase implements InstallReferrerService {
            @Override
            public final Bundle getInstallReferrer(Bundle bundle) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                parcelObtain.writeInterfaceToken("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
                int i = ParcelFlags.DEFAULT;
                // 1 marks the Bundle as present, the same convention the reply uses, where 0
                // stands for null.
                parcelObtain.writeInt(1);
                bundle.writeToParcel(parcelObtain, 0);
                Parcel parcelObtain2 = Parcel.obtain();
                try {
                    this.remote.transact(1, parcelObtain, parcelObtain2, 0);
                    // readException rethrows any exception the service recorded in the reply.
                    parcelObtain2.readException();
                } catch (RuntimeException | RemoteException e) {
                    parcelObtain2.recycle();
                    throw e;
                } finally {
                    parcelObtain.recycle();
                }
                // A presence int of 0 gives null. Otherwise the Bundle is read from the rest of
                // the reply.
                Bundle bundle2 = (Bundle) (parcelObtain2.readInt() == 0 ? null : (Parcelable) Bundle.CREATOR.createFromParcel(parcelObtain2));
                parcelObtain2.recycle();
                return bundle2;
            }

            public InstallReferrerProxy(IBinder iBinder) {
                super(iBinder);
            }
        }

    }
}
