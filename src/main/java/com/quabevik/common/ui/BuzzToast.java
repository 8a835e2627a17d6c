package com.quabevik.common.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's toast: a text toast that callers may keep and show again.
 */
public class BuzzToast extends Toast {

    public BuzzToast(Context context) {
        super(context);
    }

    public static BuzzToast makeText(Context context, CharSequence text, int duration) {
        BuzzToast toast = new BuzzToast(context);
        toast.setView(Toast.makeText(context, text, duration).getView());
        toast.setText(text);
        toast.setDuration(duration);
        return toast;
    }

    public static BuzzToast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getText(resId), duration);
    }
}
