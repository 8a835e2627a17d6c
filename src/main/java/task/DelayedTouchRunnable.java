package task;

import com.quabevik.aqua.launcher.app.myicon.showcase.ItemIconSelectActivity;

/**
 * Posted for a touch on the screen: a touch anywhere closes the coachmark shortly after.
 */
public class DelayedTouchRunnable implements Runnable {
    public final ItemIconSelectActivity activity;
    public final int kind;

    public DelayedTouchRunnable(ItemIconSelectActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        activity.dismissPopup();
    }
}
