/*
 * Shows a long or short toast made by BuzzToast.makeText, from either a string resource or text,
 * and returns the toast after calling show.
 */
package com.quabevik.common.ui;

import android.content.Context;
import android.widget.Toast;

public class UIUtils {
    public static Toast showToast(Context context, int resId) {
        // The resource is resolved with getText, so any styling in the string is passed through to
        // the toast.
        return showToast(context, context.getText(resId));
    }

    public static Toast showToast(Context context, CharSequence text) {
        Toast toast = BuzzToast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG);
        toast.show();
        return toast;
    }

    public static Toast showToastShort(Context context, int resId) {
        return showToastShort(context, context.getText(resId));
    }

    public static Toast showToastShort(Context context, CharSequence text) {
        Toast toast = BuzzToast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }
}
