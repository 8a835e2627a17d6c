/*
 * Horizontal linear layout manager that reserves no extra layout space at either end, so items are
 * not laid out ahead beyond the visible area.
 */
package jp.co.weltalin.android.ads.ui.carousel;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CarouselLayoutManager extends LinearLayoutManager {

    @Override
    public void calculateExtraLayoutSpace(RecyclerView.State state, int[] extraLayoutSpace) {
        // 表示領域の外に余分なレイアウト領域を確保しない
        extraLayoutSpace[0] = 0;
        extraLayoutSpace[1] = 0;
    }

    protected CarouselLayoutManager() {
        // 横方向、逆順なし
        super(null, 0, false);
    }
}
