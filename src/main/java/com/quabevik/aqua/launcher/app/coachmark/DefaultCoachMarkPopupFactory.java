/*
 * Builds the popup shown the first time the home screen appears. It inflates a layout, routes
 * every touch on it to a CoachMarkGestureView and wires the results. A pass dismisses the popup,
 * asks the callback to show the home menu and sets the remind preference to true. A miss shows one
 * of two toast messages in turn. The app drawer and second home screen methods return null.
 */
package com.quabevik.aqua.launcher.app.coachmark;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.view.PopupLayerView;
import com.quabevik.common.ui.BuzzToast;
import com.quabevik.common.util.PrefsHelper;

public class DefaultCoachMarkPopupFactory implements CoachMarkPopupFactory {
	
	/**
	 * Messages shown in turn, one per failed attempt.
	 */
	private static final int [] INSTALL_COACH_TOAST_MSG_IDS = new int [] {
		R.string.coachmark_gesture_toast_msg_0,
		R.string.coachmark_gesture_toast_msg_1
	};

	@Override
	public PopupLayerView.Popup createFirstHomeScreenShownCoachMarkPopup(
			final Context context, PopupLayerView popupLayer, final CoachMarkCallback coachMarkCallback, final PrefsHelper.BoolKey remindPref) {

		LayoutInflater inflater = LayoutInflater.from(context);

		View layout = inflater.inflate(R.layout.homescreen_coachmark_gesture, popupLayer, false);

		final CoachMarkGestureView gestureView = (CoachMarkGestureView)layout.findViewById(R.id.gesture_coachmark_view);

		layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureView.dispatchTouchEventForGestureDetection(event);
				// Returning true consumes every touch, so views under the popup receive none.
				return true;
			}
		});

		final PopupLayerView.Popup popup = popupLayer.createPopup(layout);

		gestureView.setOnUserEventListener(new CoachMarkGestureView.OnUserEventListener() {
			// Shared by both callbacks of this one listener, so each popup keeps its own toast and
			// attempt count.
			Toast toast;
			int retryCount;

			@Override
			public void onUserEventPassed() {
				popup.dismiss();
				coachMarkCallback.requestShowHomeMenu();
				remindPref.setValue(context, true);

				// Removes a failure toast still on screen once the gesture passes.
				if(toast != null)
					toast.cancel();
			}

			@Override
			public void onUserEventNotPassed() {
				if(toast == null)
					toast = BuzzToast.makeText(context, "", Toast.LENGTH_LONG);

				// Attempt 0 shows message 0, attempt 1 message 1, attempt 2 message 0 again.
				int msgIdx = retryCount % INSTALL_COACH_TOAST_MSG_IDS.length;

				toast.setText(INSTALL_COACH_TOAST_MSG_IDS[msgIdx]);
				toast.show();
				++retryCount;
			};
		});

		popup.setOutsideTouchable(2);
		// Swallow key events so the coach mark can't be dismissed with keys.
		popup.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return true;
			}
		});
		return popup;
	}
	
	@Override
	public PopupLayerView.Popup createFirstAppDrawerShownCoachMarkPopup(
			final Context context, PopupLayerView popupLayer, final CoachMarkCallback coachMarkCallback, final PrefsHelper.BoolKey remindPref) {
		// No popup is built for this case.
		return null;
	}
	

	@Override
	public PopupLayerView.Popup createSecondHomeScreenShownCoachMarkPopup(
			final Context context, PopupLayerView popupLayer, final CoachMarkCallback coachMarkCallback, final PrefsHelper.BoolKey remindPref) {
		// No popup is built for this case either.
		return null;
	}
}
