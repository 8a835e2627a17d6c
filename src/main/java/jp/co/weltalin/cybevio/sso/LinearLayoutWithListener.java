/*
 * Layout that reacts to orientation changes by posting a ResumeTimersRunnable for its listener to
 * the main looper 200 ms later. RotateListener declares no methods, so the listener must actually
 * be a LinearLayoutListener or the cast throws ClassCastException. Changes with no listener set,
 * or to any other orientation, are ignored.
 */
package jp.co.weltalin.cybevio.sso;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.auth.webview.LinearLayoutListener;
import app.auth.webview.ResumeTimersRunnable;

public class LinearLayoutWithListener extends LinearLayout {

    public LinearLayoutWithListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRotateListener(RotateListener listener) {
        rotateListener = listener;
    }

    public RotateListener rotateListener;

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        RotateListener listener = rotateListener;
        if (listener == null) {
            return;
        }
        // 縦横どちらへの回転でも少し遅らせてリスナーに処理させる
        switch (config.orientation) {
        case Configuration.ORIENTATION_LANDSCAPE:
            LinearLayoutListener landscapeListener = (LinearLayoutListener) listener;
            new Handler(Looper.getMainLooper()).postDelayed(new ResumeTimersRunnable(landscapeListener), 200L);
            break;
        case Configuration.ORIENTATION_PORTRAIT:
            LinearLayoutListener portraitListener = (LinearLayoutListener) listener;
            new Handler(Looper.getMainLooper()).postDelayed(new ResumeTimersRunnable(portraitListener), 200L);
            break;
        default:
            break;
        }
    }

    public static interface RotateListener {
    }

}
