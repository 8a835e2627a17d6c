/*
 * Writes a given string into the text view of a tracker's debug overlay; ViewTracker posts it to
 * its main-thread handler after each refresh pass.
 */
package analytics.yas;

import android.view.View;
import android.widget.TextView;

import com.quabevik.aqua.launcher.buzzhome.R;

/**
 * デバッグ用のテキストを表示するRunnableクラス
 */
public class DebugTextRunnable implements Runnable {
    public final ViewTracker tracker;
    public final String text;

    /**
     * コンストラクタ
     * @param tracker ViewTrackerオブジェクト
     * @param text テキスト
     */
    public DebugTextRunnable(ViewTracker tracker, String text) {
        this.tracker = tracker;
        this.text = text;
    }

    @Override
    public void run() {
        try {
            // Returns quietly while no overlay has been inflated, as is the case before
            // showDebugView has run with debug UI enabled.
            if (this.tracker.debugView == null) {
                return;
            }
            final TextView textView = this.tracker.debugView.findViewById(R.id.ual_debug_text);
            textView.setText(this.text);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
