/*
 * Receives Binder calls for the custom tabs callback interface and unpacks each call's arguments
 * from the Parcel in a fixed order. For codes 2 to 6 it posts a task holding those arguments onto
 * the main handler of the ServiceCallback that this stub is cast to, and only when that object's
 * callback field is non-null. Code 7 reads and discards its arguments and always replies 0. Any
 * other code falls through to Binder's default handling. The casts mean every concrete subclass
 * has to be a ServiceCallback, or codes 2 to 6 throw ClassCastException.
 */
package app.customtabs;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.customtabs.service.CallbackTask;
import app.customtabs.service.CallbackTask2;
import app.customtabs.service.MessageNotifyTask;
import app.customtabs.service.ResultNotifyTask;
import app.customtabs.service.ServiceCallback;
import app.customtabs.service.UriNotifyTask;

public interface CustomTabsCallback extends IInterface {

    abstract class CustomTabsCallbackStub extends Binder implements CustomTabsCallback {

        public CustomTabsCallbackStub() {
            super();
            // Registers this object under the descriptor, so a queryLocalInterface call in the
            // same process with that descriptor returns it directly instead of a proxy.
            attachInterface(this, "android.support.customtabs.ICustomTabsCallback");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Stays null whenever the sender wrote 0 as the Bundle's presence marker.
            Bundle extras = null;
            switch (code) {
                // Answers the interface-descriptor query by writing the descriptor, with no
                // argument checks.
                case 1598968902:
                    reply.writeString("android.support.customtabs.ICustomTabsCallback");
                    return true;
                case 2: {
                    // enforceInterface throws SecurityException when the caller's token is a
                    // different descriptor, so no arguments are read for a mismatched caller.
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    int value = data.readInt();
                    // A nonzero int marks a Bundle that follows; 0 means the sender passed null,
                    // and nothing more is read.
                    if (data.readInt() != 0) {
                        extras = Bundle.CREATOR.createFromParcel(data);
                    }
                    ServiceCallback target = (ServiceCallback) this;
                    if (target.callback != null) {
                        // Posting moves delivery onto the main handler's thread, so the Binder
                        // thread can reply at once without waiting for the listener.
                        target.mainHandler.post(new ResultNotifyTask(target, value, extras));
                    }
                    // The empty reply is written even when callback is null, so the caller sees
                    // success whether or not anything was posted.
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    String message = data.readString();
                    if (data.readInt() != 0) {
                        extras = Bundle.CREATOR.createFromParcel(data);
                    }
                    ServiceCallback target = (ServiceCallback) this;
                    if (target.callback != null) {
                        target.mainHandler.post(new MessageNotifyTask(target, message, extras));
                    }
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    if (data.readInt() != 0) {
                        extras = Bundle.CREATOR.createFromParcel(data);
                    }
                    ServiceCallback target = (ServiceCallback) this;
                    if (target.callback != null) {
                        target.mainHandler.post(new CallbackTask(target, extras));
                    }
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    String message = data.readString();
                    if (data.readInt() != 0) {
                        extras = Bundle.CREATOR.createFromParcel(data);
                    }
                    ServiceCallback target = (ServiceCallback) this;
                    if (target.callback != null) {
                        target.mainHandler.post(new CallbackTask2(target, message, extras));
                    }
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    int value = data.readInt();
                    // These reads must match the sender's write order (int, Uri marker and Uri,
                    // boolean as int, Bundle marker and Bundle), or every later field is read from
                    // the wrong place.
                    Uri uri = data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null;
                    boolean flag = data.readInt() != 0;
                    if (data.readInt() != 0) {
                        extras = Bundle.CREATOR.createFromParcel(data);
                    }
                    ServiceCallback target = (ServiceCallback) this;
                    if (target.callback != null) {
                        target.mainHandler.post(new UriNotifyTask(target, value, uri, flag, extras));
                    }
                    reply.writeNoException();
                    return true;
                }
                case 7:
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    data.readString();
                    // 引数は読み捨てる
                    if (data.readInt() != 0) {
                        Bundle.CREATOR.createFromParcel(data);
                    }
                    reply.writeNoException();
                    // Always answers 0 after the empty exception header.
                    reply.writeInt(0);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
