/*
 * Shows a short toast with a fixed message, using the context of a given view; ViewTracker posts
 * it to that view's handler after sending a page view.
 */
package analytics.yas;

import android.view.View;
import android.widget.Toast;

/**
 * Toastを表示するRunnableクラス
 */
public class ToastRunnable implements Runnable {
    public final View view;
    public final String message;

    /**
     * コンストラクタ<br>
     * @param view View
     * @param message メッセージ
     */
    public ToastRunnable(View view, String message) {
        this.view = view;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(this.view.getContext(), this.message, Toast.LENGTH_SHORT).show();
    }
}
