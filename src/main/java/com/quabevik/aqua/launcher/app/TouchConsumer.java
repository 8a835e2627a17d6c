/*
 * Provides shared touch listeners that consume every touch. onTouch returns true in all branches,
 * so a view using any of these instances never passes the event on to its own touch handling.
 */
package com.quabevik.aqua.launcher.app;

import android.view.MotionEvent;
import android.view.View;

import app.dialog.ListDialog;
import com.quabevik.aqua.launcher.app.obvator.apppreference.AppPreferenceListActivity;
import com.quabevik.aqua.launcher.app.wallpaper.WallpaperSearchFragment;

public final class TouchConsumer implements View.OnTouchListener {
    /**
     * Instances hold only their final mode, so one static instance can be set on many views.
     */
    public static final TouchConsumer mainTouchConsumer = new TouchConsumer(0);
    public static final TouchConsumer appPrefTouchConsumer = new TouchConsumer(1);
    public static final TouchConsumer fenrevioTouchConsumer = new TouchConsumer(2);
    public static final TouchConsumer wallpaperTouchConsumer = new TouchConsumer(3);
    public static final TouchConsumer defaultTouchConsumer = new TouchConsumer(4);

    public final int mode;

    /**
     * The constructor is public; a mode outside 0 to 3 falls to the default branch, which also
     * returns true.
     */
    public TouchConsumer(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.mode) {
            case 0:
                int i = PanelSelectionController.TRANSITION_DURATION;
                return true;
            case 1:
                int i2 = AppPreferenceListActivity.AppListAdapter.VIEW_TYPE;
                return true;
            case 2:
                // The unused step-constant read of the R8 build is left out: the panel keeps its steps as plain numbers.
                return true;
            case 3:
                return true;
            default:
                return true;
        }
    }
}
