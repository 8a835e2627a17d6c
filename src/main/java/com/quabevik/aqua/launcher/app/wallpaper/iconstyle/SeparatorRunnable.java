/*
 * Runs one of two deferred actions by kind: 0 calls loadIcons on a FrameIconPreview, and other
 * kinds make the separator line visible on a ViewPagerIndicator's tabs.
 */
package com.quabevik.aqua.launcher.app.wallpaper.iconstyle;

import android.view.View;

import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.common.ui.view.ViewPagerIndicator;

import kotlin.jvm.internal.Intrinsics;

public final class SeparatorRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public SeparatorRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                ((FrameIconPreview) this.target).loadIcons();
                return;
            default:
                ViewPagerIndicator viewPagerIndicator = (ViewPagerIndicator) this.target;
                Intrinsics.checkNotNullParameter(viewPagerIndicator, "$it");
                // Stops one short of the last tab: with four tabs, indices 0 to 2 get a visible
                // separator and the last tab is left as it was; with zero or one tab, the loop
                // does not run.
                int titleCount = viewPagerIndicator.getTitleCount() - 1;
                for (int index = 0; index < titleCount; index++) {
                    viewPagerIndicator.getTabView(index).findViewById(R.id.separator_line).setVisibility(View.VISIBLE);
                }
                return;
        }
    }
}
