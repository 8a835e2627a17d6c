package com.quabevik.aqua.launcher.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FixedGridLayoutTest {

    @Test
    public void panelTilesGoInReadingOrderAndPointsMapToTheirCells() {
        Context context = RuntimeEnvironment.getApplication();
        FixedGridLayout grid = new FixedGridLayout(context, null);
        grid.setGridSize(3, 3);
        for (int i = 0; i < 5; i++) {
            grid.addView(new View(context), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        grid.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY));
        grid.layout(0, 0, 300, 300);

        View fifth = grid.getChildAt(4);
        assertEquals(100, fifth.getLeft());
        assertEquals(100, fifth.getTop());
        assertEquals(4, grid.pointToIndex(150, 150));
        assertEquals(8, grid.pointToIndex(299, 299));
        assertEquals(-1, grid.pointToIndex(150, 300));
    }
}
