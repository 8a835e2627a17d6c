/*
 * Runs ViewFinder.measureRects on the main thread on behalf of a thread waiting on the latch; the
 * two Rects passed in are filled in place and read by the waiting caller after the latch opens.
 */
package analytics.yas;

import android.graphics.Rect;
import android.view.View;

import java.util.concurrent.CountDownLatch;

/**
 * 可視領域を取得するクラス
 */
public class VisibleRectRunnable implements Runnable {
    public final ViewFinder finder;
    public final View view;
    public final Rect viewBounds;
    public final Rect visibleRect;
    public final CountDownLatch latch;

    /**
     * コンストラクタ
     * @param finder ViewFinderオブジェクト
     * @param view View
     * @param viewBounds viewの矩形領域
     * @param visibleRect 可視領域
     * @param latch CountDownLatch
     */
    public VisibleRectRunnable(ViewFinder finder, View view, Rect viewBounds, Rect visibleRect, CountDownLatch latch) {
        this.finder = finder;
        this.view = view;
        this.viewBounds = viewBounds;
        this.visibleRect = visibleRect;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            ViewFinder.measureRects(finder, view, viewBounds, visibleRect);
        } catch (Throwable ignored) {
        }
        // Counting down outside the try releases the waiting thread even when measuring throws;
        // the Rects then keep whatever was written before the failure.
        latch.countDown();
    }
}
