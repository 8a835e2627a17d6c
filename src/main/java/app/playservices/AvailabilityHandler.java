/*
 * Handler that reacts to message 1 by checking Play services through an AllAppsMenuListener and,
 * for some result codes, posting an error notification. It logs a warning for every other message.
 */
package app.playservices;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.internal.base.zau;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint(value="HandlerLeak")
public final class AvailabilityHandler extends zau {
    public final AllAppsMenuListener availability;
    public final Context appContext;

    public AvailabilityHandler(final AllAppsMenuListener availability, final Context context) {
        // Uses the calling thread's Looper and falls back to the main Looper when the thread has
        // none.
        super(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());
        this.availability = availability;
        // Keeps only the application context, so the handler does not hold a shorter-lived context
        // such as an activity.
        this.appContext = context.getApplicationContext();
    }

    @Override
    public final void handleMessage(final Message message) {
        switch (message.what) {
            default: {
                Log.w("GoogleApiAvailability", "Don't know how to handle this message: " + message.what);
                return;
            }
            case 1: {
                final int checkPlayServices = this.availability.checkPlayServices(this.appContext);
                Objects.requireNonNull(this.availability);
                AtomicBoolean flag = IconStorage.atomicFlag;
                // Only codes 1, 2, 3 and 9 produce a notification; any other result, including 0,
                // is ignored.
                if (checkPlayServices == 1 || checkPlayServices == 2 || checkPlayServices == 3 || checkPlayServices == 9) {
                    this.availability.showErrorNotification(this.appContext, checkPlayServices, null, this.availability.getErrorIntent(this.appContext, checkPlayServices, 0, "n"));
                }
            }
        }
    }
}
