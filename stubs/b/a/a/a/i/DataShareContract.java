// Stand-in for the YSSens analytics SDK's data-share binder interface (R8 package b.a.a.a.i; the
// SDK is on no served registry): the two calls YSSensDataShareService answers, as an AIDL-style
// interface with its local Stub.
package b.a.a.a.i;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface DataShareContract extends IInterface {
    String DESCRIPTOR = "b.a.a.a.i.DataShareContract";

    Map<String, String> getDuidInfo() throws RemoteException;

    boolean saveDuid(String duid, long timestamp) throws RemoteException;

    abstract class Stub extends Binder implements DataShareContract {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
