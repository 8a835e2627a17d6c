package kotlin.reflect.jvm.internal.impl.builtins;

import android.app.Dialog;
import android.content.Context;

import java.io.File;

import com.quabevik.common.ui.dialog.DialogUtils;

/**
 * App helpers that the shrinker moved into this library package. Each one stands for a helper the
 * app has under its own name, and calls it.
 */
public final class e_2 {
    private e_2() {
    }

    /** Dismisses the dialog; a failure is printed and reported as false. */
    public static boolean W(Dialog dialog) {
        return DialogUtils.safeDismiss(dialog);
    }

    /** Shows the dialog; true when it was shown, false when showing failed. */
    public static boolean X(Dialog dialog) {
        return DialogUtils.safeShow(dialog);
    }

    /**
     * The folder a theme is downloaded into (fenrevio.xml and files.zip) and its icons are then read
     * from; one for the app, reused by every download.
     */
    public static File D(Context context) {
        return new File(context.getFilesDir(), "download_fenrevio");
    }

    /** True when any bit of flag is set in flags. */
    public static boolean I(int flags, int flag) {
        return (flags & flag) != 0;
    }
}
