/*
 * Defines a binder interface with three calls that save, fetch and clear a SharedData parcel,
 * together with the Stub a service extends and the Proxy a client uses. A client call goes through
 * Proxy, which writes the interface token and arguments into a Parcel, transacts with one of the
 * TRANSACTION_ codes, then reads the exception status and any result. Stub.onTransact checks the
 * token, dispatches on the same code to the service's implementation and writes the reply in the
 * same layout. A SharedData on the wire is preceded by an int flag, 1 when a parcel follows and 0
 * for null, so both sides must change their layouts together.
 */
package jp.co.weltalin.cybevio.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ISharedDataService extends IInterface {

    void saveSharedData(SharedData sharedData) throws RemoteException;

    SharedData getSharedData() throws RemoteException;

    void clearSharedData() throws RemoteException;

    abstract class Stub extends Binder implements ISharedDataService {

        /**
         * The token every Proxy call writes first and every dispatch branch checks with
         * enforceInterface; it is also the reply to INTERFACE_TRANSACTION.
         */
        private static final String DESCRIPTOR = "jp.co.weltalin.cybevio.sdk.ISharedDataService";
        public static final int DEFAULT_CODE = 0;

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it when the caller is in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a same-process Stub is returned as is, so its calls skip
         * parceling; any other binder is wrapped in a Proxy that transacts across processes.
         */
        public static ISharedDataService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ISharedDataService))) {
                return ((ISharedDataService) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes map as FIRST_CALL_TRANSACTION + 0 to getSharedData, + 1 to saveSharedData and
            // + 2 to clearSharedData, and must match the values Proxy sends.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getAccessToken: {
                    // enforceInterface throws SecurityException when the caller's token does not
                    // match DESCRIPTOR, so the implementation is not reached.
                    data.enforceInterface(DESCRIPTOR);
                    SharedData sharedData = getSharedData();
                    // The no-exception marker has to come before the flag, because Proxy calls
                    // readException before it reads anything else.
                    reply.writeNoException();
                    if ((sharedData != null)) {
                        reply.writeInt(1);
                        sharedData.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_saveAccessToken: {
                    data.enforceInterface(DESCRIPTOR);
                    SharedData sharedData;
                    // Reads the 1/0 flag Proxy.saveSharedData wrote; a 0 passes null on to the
                    // implementation.
                    if ((0 != data.readInt())) {
                        sharedData = SharedData.CREATOR.createFromParcel(data);
                    } else {
                        sharedData = null;
                    }
                    this.saveSharedData(sharedData);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clearAccessToken: {
                    data.enforceInterface(DESCRIPTOR);
                    this.clearSharedData();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements ISharedDataService {
            /**
             * The remote binder every call transacts on; asBinder returns it.
             */
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void saveSharedData(SharedData sharedData) throws RemoteException {
                // Both Parcels come from the pool and are recycled in finally, so they are
                // released even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (sharedData != null) {
                        data.writeInt(1);
                        sharedData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 make this a synchronous call that returns once the service has
                    // filled the reply.
                    if (!remote.transact(Stub.TRANSACTION_saveAccessToken, data, reply, 0)) {
                    }
                    // Rethrows an exception the service side wrote into the reply, or consumes the
                    // no-exception marker so the reply is positioned at the result.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void clearSharedData() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!remote.transact(Stub.TRANSACTION_clearAccessToken, data, reply, 0)) {
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public SharedData getSharedData() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                SharedData sharedData;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!remote.transact(Stub.TRANSACTION_getAccessToken, data, reply, 0)) {
                    }
                    reply.readException();
                    // Mirrors the service side: a 1 flag means a SharedData parcel follows, a 0
                    // flag yields null.
                    if ((0 != reply.readInt())) {
                        sharedData = SharedData.CREATOR.createFromParcel(reply);
                    } else {
                        sharedData = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return sharedData;
            }

        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION, above the reserved system codes, and are shared
         * by Stub and Proxy.
         */
        static final int TRANSACTION_getAccessToken = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_saveAccessToken = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_clearAccessToken = (IBinder.FIRST_CALL_TRANSACTION + 2);

    }

}
