package com.quabevik.aqua.launcher.app.iconloader;

import com.quabevik.common.ui.view.ViewPagerIndicator;

/**
 * Posted to a tab indicator once its tabs have been laid out (kind 1): the indicator bar takes the
 * measured width and place of the pager's current tab.
 */
public final class IndicatorLayoutRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public IndicatorLayoutRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1: {
                ViewPagerIndicator indicator = (ViewPagerIndicator) target;
                if (indicator.viewPager != null)
                    indicator.setPosition(indicator.viewPager.getCurrentItem());
                return;
            }
        }
    }
}
