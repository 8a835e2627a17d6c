/*
 * Shows an untitled dialog that cannot be cancelled, on a transparent window, whose spinner view
 * turns five full times once and then closes the dialog itself. show() or show(duration) stores
 * the duration before the dialog opens. onCreate finds the spinner view, and onStart measures it
 * and starts the rotation around its centre. When the rotation ends the dialog is dismissed, which
 * leads to onStop. An optional DialogListener is told in onStart and onStop.
 */
package jp.co.weltalin.android.saloon.defrag.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import jp.co.weltalin.android.saloon.defrag.R;

class SpinnerDialog extends Dialog {

	public interface DialogListener {
		void onShow();
		void onHide();
	}

	private static final String TAG = SpinnerDialog.class.getSimpleName();

	private static final int DEFAULT_DURATION = 1000;
	private static final int SPIN_DEGREES_FROM = 0;
	/**
	 * 360 * 5 = 1800 degrees, so the spinner makes five full turns within the duration.
	 */
	private static final int SPIN_DEGREES_TO = 360 * 5;

	private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Closes the dialog as soon as the single rotation finishes, so the time the dialog
			// stays on screen equals the animation duration.
			dismiss();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

	};

	private long mDuration;

	private View mSpinnerView;

	private DialogListener mListener;

	public SpinnerDialog(Context context) {
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.defrag_spinner_dialog_layout);
		setCancelable(false);

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSpinnerView = findViewById(R.id.ProgressSpinner);
	}

	@Override
	public void show() {
		show(DEFAULT_DURATION);
	}

	public void show(long duration) {
		// Negative durations become 0; for example show(-500) runs a zero-length rotation that
		// ends at once and dismisses the dialog.
		mDuration = duration < 0 ? 0 : duration;

		super.show();
	}

	@Override
	protected void onStart() {
		// Drops any earlier rotation so that a dialog shown again starts from 0 degrees.
		mSpinnerView.clearAnimation();

		View parent = (View)mSpinnerView.getParent();
		// Measures the parent before layout has run so that the spinner has a measured size; a
		// 96x96 spinner then gets pivot (48, 48), its centre.
		parent.measure(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		int pivotX = mSpinnerView.getMeasuredWidth() / 2;
		int pivotY = mSpinnerView.getMeasuredHeight() / 2;

		Animation animation = createAnimation(pivotX, pivotY);
		mSpinnerView.startAnimation(animation);

		if (mListener != null) {
			mListener.onShow();
		}
	}

	@Override
	protected void onStop() {
		if (mListener != null) {
			mListener.onHide();
		}
	}

	private Animation createAnimation(int pivotX, int pivotY) {
		Animation animation = new RotateAnimation(SPIN_DEGREES_FROM, SPIN_DEGREES_TO, pivotX, pivotY);

		// The rotation starts slowly and speeds up toward the end.
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setRepeatCount(0); // 繰り返さない
		animation.setDuration(mDuration);
		animation.setAnimationListener(mAnimationListener);

		return animation;
	}

	public void setDialogListener(DialogListener listener) {
		mListener = listener;
	}

}
