/*
 * Stores the icon-select activity and, on a tap on any view it is set on, asks that activity to
 * close its popup.
 */
package coachmark;

import android.view.View;

import com.quabevik.aqua.launcher.app.myicon.showcase.ItemIconSelectActivity;

/**
 * A tap on a coachmark balloon closes it.
 */
public class BalloonClickListener implements View.OnClickListener {
    public final ItemIconSelectActivity activity;
    public final int kind;

    public BalloonClickListener(ItemIconSelectActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        activity.dismissPopup();
    }
}
