/*
 * Passes every touch on the update notification popup to the popup's gesture detector and returns
 * the detector's result. The event therefore counts as consumed only when the detector handles it.
 */
package jp.co.weltalin.android.kisekae.notification.update;

import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;

public final class UpdateTouchListener implements View.OnTouchListener {
    public final UpdateNotificationPopup popup;

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        UpdateNotificationPopup updateNotificationPopup = popup;
        return updateNotificationPopup.getGestureDetector().onTouchEvent(motionEvent);
    }

    public UpdateTouchListener(UpdateNotificationPopup updateNotificationPopup) {
        this.popup = updateNotificationPopup;
    }
}
