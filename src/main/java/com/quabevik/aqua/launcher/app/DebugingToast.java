/*
 * Shows a short toast with the given text.
 */
package com.quabevik.aqua.launcher.app;

import android.content.Context;
import android.widget.Toast;

public class DebugingToast {
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
