/*
 * Wraps two system services: InputMethodManager to show or hide the soft keyboard for a view, and
 * ConnectivityManager to check for a usable network. Each method returns false for a null context,
 * or a null view for the keyboard calls, without touching the service; otherwise it returns the
 * service's answer.
 */
package jp.co.weltalin.android.saloon.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SystemServiceUtils {

    private SystemServiceUtils() {
    }

    public static boolean showSoftKeyboard(Context context, View view) {
        if (context != null && view != null) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            return imm.showSoftInput(view, 0);
        }
        return false;
    }

    public static boolean hideSoftKeyboard(Context context, View view) {
        if (context != null && view != null) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // The view's window token is null until the view is attached to a window, so the view
            // must be attached for this call to find the keyboard to hide.
            return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager c;
            try {
                c = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
            } catch (Exception e) {
                Logger.error(e);
                return false;
            }

            // With no active network the info is null, and a network that exists but is not
            // available also gives false.
            NetworkInfo networkInfo = c.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isAvailable();
        }
        return false;
    }
}
