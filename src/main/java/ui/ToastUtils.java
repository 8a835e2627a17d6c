package ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

/**
 * Short messages shown from a view (its context shows the toast), and running small jobs on the main
 * thread or on a worker thread. Also known to callers as toast.ToastUtils and util.ToastUtils.
 */
public final class ToastUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static void showToast(View view, int resId) {
        Toast.makeText(view.getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(View view, CharSequence message) {
        Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** A short snack bar at the bottom of the view's screen. */
    public static void showSnackbar(View view, int resId) {
        Snackbar.make(view, resId, Snackbar.LENGTH_SHORT).show();
    }

    public static void show(View view, int resId) {
        showToast(view, resId);
    }

    public static void showMessage(View view, int resId) {
        showToast(view, resId);
    }

    public static void showMessage(View view, CharSequence message) {
        showToast(view, message);
    }

    /** A message that tells of a failure; shown the way other messages are. */
    public static void showError(View view, int resId) {
        showToast(view, resId);
    }

    /** Runs the task on the main thread (later, even when called from it). */
    public static void postToMain(Runnable task) {
        mainHandler.post(task);
    }

    /** Runs the task on a new worker thread. */
    public static void runOnWorker(Runnable task) {
        new Thread(task).start();
    }
}
