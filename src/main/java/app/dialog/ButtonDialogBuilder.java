/*
 * Builder whose positive and negative buttons deliver at most one click between them: each
 * listener is wrapped in an inner class that checks and sets the builder's shared dismissed flag.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

public class ButtonDialogBuilder extends AlertController2.Builder {
	
	/**
	 * Every wrapper this builder creates shares this flag, so a click on either button silences
	 * both, and nothing here resets it.
	 */
	public boolean dismissed = false;

	public ButtonDialogBuilder(Context context) {
		super(context);
	}

	@Override
	public AlertController2.Builder setNegativeButton(CharSequence text, OnClickListener listener) {
		// The wrapping happens even for a null listener, so a click with no listener still uses up
		// the single allowed click.
		OnceClickListener onceListener = new OnceClickListener(listener);
		AlertController2.Builder.AlertParams buttonParams = params;
		buttonParams.negativeText = text;
		buttonParams.negativeListener = onceListener;
		return this;
	}

	@Override
	public AlertController2.Builder setPositiveButton(CharSequence text, OnClickListener listener) {
		OnceClickListener onceListener = new OnceClickListener(listener);
		AlertController2.Builder.AlertParams buttonParams = params;
		buttonParams.positiveText = text;
		buttonParams.positiveListener = onceListener;
		return this;
	}
	
	// Forwards only the first click of any button of this builder.
	public class OnceClickListener implements OnClickListener {

		public final OnClickListener listener;
		
		public OnceClickListener(OnClickListener listener) {
			this.listener = listener;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (dismissed)
				return;
			
			if (listener != null)
				listener.onClick(dialog, which);
			
			// This is set only after the wrapped call returns, so a listener that throws leaves
			// the buttons active.
			dismissed = true;
		}
		
	}

}
