/*
 * Client side of the custom tabs service: Proxy turns each of the three calls into a Parcel headed
 * by the service descriptor, sends it over the wrapped IBinder with codes 2, 3 and 4, and reads
 * back an exception header followed by an int result. A nonzero int becomes true and 0 becomes
 * false, so a reply of 1 yields true and a reply of 0 yields false. Both parcels are taken from
 * the pool for each call and recycled in finally, even when transact or readException throws.
 */
package app.customtabs;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface CustomTabsService extends IInterface {
    abstract boolean mayLaunchUrl(CustomTabsCallback customTabsCallback, Uri uri, Bundle bundle, List<Bundle> list) throws RemoteException;

    abstract boolean newSession(CustomTabsCallback customTabsCallback) throws RemoteException;

    abstract boolean warmup(long j) throws RemoteException;

    abstract class Stub extends Binder implements CustomTabsService {

        static {
            protocolVersion = 0;
        }

        /**
         * Set to 0 in the static initializer.
         */
        public static final int protocolVersion;

        public static class Proxy implements CustomTabsService {
            /**
             * Binder of the remote service; asBinder returns it so the framework can tell this is
             * a proxy.
             */
            public IBinder remote;

            public Proxy(IBinder remote) {
                super();
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public boolean warmup(long time) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // The remote side has to read one long directly after the token.
                    _data.writeLong(time);
                    boolean _result = false;
                    if (!this.remote.transact(2, _data, _reply, 0)) {
                        int version = Stub.protocolVersion;
                    }
                    _reply.readException();
                    // Because _result starts false, this is simply readInt() != 0: a reply of 2
                    // gives true, 0 gives false.
                    return _reply.readInt() != 0 ? true : _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean newSession(CustomTabsCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // The cast requires the callback to be a CustomTabsCallbackStub, so it is sent
                    // as a live Binder the service can call back into.
                    _data.writeStrongBinder((CustomTabsCallback.CustomTabsCallbackStub) callback);
                    boolean _result = false;
                    if (!this.remote.transact(3, _data, _reply, 0)) {
                        int version = Stub.protocolVersion;
                    }
                    _reply.readException();
                    return _reply.readInt() != 0 ? true : _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean mayLaunchUrl(CustomTabsCallback callback, Uri url, Bundle extras, List<Bundle> otherLikelyBundles) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // A null callback is written as a null binder instead of being cast.
                    _data.writeStrongBinder(callback != null ? (CustomTabsCallback.CustomTabsCallbackStub) callback : null);
                    boolean _result = true;
                    // The Uri is preceded by a presence marker, 1 then the Uri or just 0, so the
                    // receiver knows whether to unparcel one.
                    if (url != null) {
                        _data.writeInt(1);
                        url.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // extras is marked present and written with no null check, so callers have to
                    // pass a non-null Bundle.
                    _data.writeInt(1);
                    extras.writeToParcel(_data, 0);
                    _data.writeTypedList(otherLikelyBundles);
                    if (!this.remote.transact(4, _data, _reply, 0)) {
                        int version = Stub.protocolVersion;
                    }
                    _reply.readException();
                    // Same mapping as the other calls: 0 gives false and any other value gives
                    // true, since _result is true.
                    return _reply.readInt() == 0 ? false : _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
