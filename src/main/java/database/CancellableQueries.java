/*
 * Runs a ContentResolver query that a shared holder can cancel, and reports a cancel as the
 * androidx OperationCanceledException.
 */
package database;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;

import cancellation.CancelableHolder;

public final class CancellableQueries {
    public static Cursor query(ContentResolver resolver, Uri uri, String[] projection, String selection,
                               String[] selectionArgs, String sortOrder, CancelableHolder cancellable) {
        try {
            CancellationSignal cancellationSignal = null;
            if (cancellable != null) {
                // Locking the holder ensures it gets only one CancellationSignal. A cancel flagged
                // before the query started is applied to the new signal at once, so the query
                // aborts.
                synchronized (cancellable) {
                    if (cancellable.signal == null) {
                        CancellationSignal signal = new CancellationSignal();
                        cancellable.signal = signal;
                        if (cancellable.canceled) {
                            signal.cancel();
                        }
                    }
                    cancellationSignal = (CancellationSignal) cancellable.signal;
                }
            }
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
        } catch (Exception e) {
            // Only cancellation is translated; every other exception propagates unchanged.
            if (e instanceof OperationCanceledException) {
                throw new androidx.core.os.OperationCanceledException();
            }
            throw e;
        }
    }
}
