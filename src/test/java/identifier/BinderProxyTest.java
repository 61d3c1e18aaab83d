/*
 * Tests BinderProxy.transactAndRead against a local Binder. The data parcel must reach onTransact
 * with the given code, the reply must come back ready to read, and an exception written by the
 * remote side must be rethrown to the caller.
 */
package identifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.os.Binder;
import android.os.Parcel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BinderProxyTest {

    private static BinderProxy proxyTo(boolean fail) {
        return new BinderProxy(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                if (fail) {
                    reply.writeException(new IllegalStateException("remote failed"));
                } else {
                    reply.writeNoException();
                    // The reply is the code plus the sent int: 2 + 40 = 42.
                    reply.writeInt(code + data.readInt());
                }
                return true;
            }
        });
    }

    @Test
    public void transactSendsDataAndReturnsReadableReply() throws Exception {
        Parcel data = Parcel.obtain();
        data.writeInt(40);
        Parcel reply = proxyTo(false).transactAndRead(data, 2);
        assertEquals(42, reply.readInt());
        reply.recycle();
    }

    @Test
    public void remoteRuntimeExceptionReachesCaller() {
        Parcel data = Parcel.obtain();
        // The reply parcel carries the exception's type and message back to the caller.
        IllegalStateException e = assertThrows(IllegalStateException.class,
                () -> proxyTo(true).transactAndRead(data, 1));
        assertEquals("remote failed", e.getMessage());
    }
}
