package icon;

import com.quabevik.aqua.launcher.app.myicon.showcase.ItemIconSelectActivity;

/**
 * Runs once the tab indicator is laid out: marks the start page's tab and shows the edit menu
 * that fits it.
 */
public class IndicatorSetupTask implements Runnable {
    public final ItemIconSelectActivity activity;
    public final int kind;

    public IndicatorSetupTask(ItemIconSelectActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.pager == null)
            return;
        int position = activity.pager.getCurrentItem();
        activity.indicator.setPosition(position);
        activity.lastTabIndex = position;
        activity.updateEditMenu(position);
    }
}
