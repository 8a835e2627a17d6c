package jp.co.weltalin.android.kisekae.notification.update;

import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.e_2;

public final class UpdateTouchListener implements View.OnTouchListener {
    public final UpdateNotificationPopup popup;

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        UpdateNotificationPopup updateNotificationPopup = popup;
        // Every touch goes straight to the popup's gesture detector, and its return value decides
        // whether the event is consumed.
        return ((e_2.b_2) updateNotificationPopup.gestureDetector.a).a.onTouchEvent(motionEvent);
    }

    public UpdateTouchListener(UpdateNotificationPopup updateNotificationPopup) {
        this.popup = updateNotificationPopup;
    }
}
