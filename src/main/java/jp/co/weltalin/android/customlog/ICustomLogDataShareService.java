/*
 * Defines a Binder interface with two calls, getDuid and setDuid, that can be made across
 * processes. Stub is the receiving side: onTransact checks the interface token, reads arguments
 * from the request Parcel and writes the result to the reply. RemoteProxy is the calling side: it
 * writes the token and arguments in the same order, calls transact, then reads back the exception
 * header and the result. asInterface returns the local object when caller and service share a
 * process, and a proxy otherwise. Default answers every call with null or false.
 */
package jp.co.weltalin.android.customlog;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface ICustomLogDataShareService extends IInterface {
    String DESCRIPTOR = "jp.co.weltalin.android.customlog.ICustomLogDataShareService";
    abstract class Stub extends Binder implements ICustomLogDataShareService {
        /**
         * Proxy and Stub must use the same numbers for each call; if they drift apart, a request
         * dispatches to the wrong method or falls through to Binder.
         */
        public static final int TRANSACTION_getDuid = 1; // (IBinder.FIRST_CALL_TRANSACTION + 0)
        public static final int TRANSACTION_setDuid  = 2; // (IBinder.FIRST_CALL_TRANSACTION + 1)

        /**
         * Registering under DESCRIPTOR is what lets queryLocalInterface in asInterface find this
         * object within the same process.
         */
        public Stub()  {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A local object registered under DESCRIPTOR is returned
         * directly; any other binder is wrapped in a proxy that sends Parcels.
         */
        public static ICustomLogDataShareService asInterface(IBinder data) {
            if ( data == null) return null;
            IInterface iface = data.queryLocalInterface(DESCRIPTOR );
            if ( iface != null && iface instanceof ICustomLogDataShareService) {
                return (ICustomLogDataShareService)iface;
            }
            return new ICustomLogDataShareService.Stub.RemoteProxy(data);
        }
        @Override public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // For user call codes, the token written by writeInterfaceToken must match DESCRIPTOR,
            // otherwise enforceInterface rejects the Parcel before any argument is read.
            if ( (code >= FIRST_CALL_TRANSACTION) && (code <= LAST_CALL_TRANSACTION) ) {
                data.enforceInterface(DESCRIPTOR);
            }
            // Answers Binder's built-in interface query with the descriptor string.
            if ( code == INTERFACE_TRANSACTION ) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else {
                switch (code ) {
                    case TRANSACTION_getDuid: {
                        Map<String, Object> result = this.getDuid();
                        reply.writeNoException();
                        // writeNoException comes first because the proxy calls readException
                        // before it reads the map.
                        reply.writeMap(result);
                        return true;
                    }

                    case TRANSACTION_setDuid: {
                        // Arguments are read in the proxy's write order, string then long;
                        // swapping them would misread the Parcel.
                        String key = data.readString();
                        long epocLong = data.readLong();
                        boolean result = this.setDuid(key, epocLong);
                        reply.writeNoException();
                        // The boolean travels as an int; the proxy treats any nonzero value as
                        // true.
                        reply.writeInt((result ? 1 : 0));
                        return true;
                    }

                }
                // Codes this interface does not know are passed to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            }
        }

        public static class RemoteProxy implements ICustomLogDataShareService {
            public IBinder remote;

            public RemoteProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override public IBinder asBinder() {
                return this.remote;
            }

            /**
             * Values are rebuilt with RemoteProxy's class loader. Both Parcels are recycled in
             * finally, even when transact or readException throws.
             */
            @Override public java.util.Map getDuid() throws android.os.RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("jp.co.weltalin.android.customlog.ICustomLogDataShareService");
                    remote.transact(TRANSACTION_getDuid, _data, _reply, 0);
                    // Rethrows an exception that the service side wrote to the reply; a reply that
                    // started with writeNoException passes through.
                    _reply.readException();
                    java.util.Map _ret = _reply.readHashMap(RemoteProxy.class.getClassLoader());
                    return _ret;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override public boolean setDuid(java.lang.String key, long epocLong)
                    throws android.os.RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("jp.co.weltalin.android.customlog.ICustomLogDataShareService");
                    _data.writeString(key);
                    _data.writeLong(epocLong);
                    remote.transact(TRANSACTION_setDuid, _data, _reply, 0);
                    _reply.readException();
                    int _ret = _reply.readInt();
                    return _ret != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation: no binder, a null map and false from setDuid.
     */
    class Default implements ICustomLogDataShareService {
        @Override public IBinder asBinder() {
            return null;
        }

        @Override public java.util.Map getDuid() {
            return null;
        }

        @Override public boolean setDuid(java.lang.String key, long epocLong) {
            return false;
        }
    }

    java.util.Map getDuid() throws android.os.RemoteException;
    boolean setDuid(java.lang.String key, long epocLong) throws android.os.RemoteException;
}
