/*
 * Opens the system notification shade, using a transparent dialog that cannot be touched. show
 * either displays the dialog, whose first focus gain starts the expansion, or expands directly
 * when the status bar is already shown. Expansion first tries a LauncherAccessibilityService
 * helper; otherwise it reflectively calls StatusBarManager's expand, then
 * expandNotificationsPanel, after a short delay. isStatusBarExpanded tracks the cycle: the first
 * focus gain expands, and the next one (after the shade closes) dismisses the dialog.
 */
package com.quabevik.aqua.launcher.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.quabevik.aqua.launcher.libcore.R;

import java.lang.reflect.Method;

public class StatusBarWindow extends Dialog {

	private boolean isStatusBarExpanded;
	private boolean statusbarShown;
	private Handler handler = new Handler();

	public StatusBarWindow(Context context) {
		super(context, R.style.Theme_Translucent_NoTitleBar);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no background, the flag that blocks touches, and the fullscreen flag cleared, the
		// window is invisible, lets touches pass through and leaves the status bar in place.
		getWindow().setBackgroundDrawable(null);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);		
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Returns true once an expansion is requested or scheduled, not when it succeeds; if both
	 * reflective calls fail, the failure is handled later by delayHide.
	 */
	private boolean expandStatusBar() {
		boolean success = false;
		if (LauncherAccessibilityService.expandStatusBarForSamsungLollipop()) {
			success = true;
		} else {
			Class<?> statusbarManagerClass;
			try {
				statusbarManagerClass = Class.forName("android.app.StatusBarManager");
			} catch (Exception e1) {
				return success;
			}
			
			final Object statusbarManager = getContext().getSystemService( "statusbar" );
			if(statusbarManager != null) {
				final Class<?> statusbarManagerClassF = statusbarManagerClass;
				
				// Waits 300 ms when the dialog itself was shown; it runs at once when called
				// directly because the status bar is already shown.
				int delay = statusbarShown ? 0 : 300;
				
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							final Method expandStatus = statusbarManagerClassF.getMethod( "expand" );
							expandStatus.invoke(statusbarManager);
						} catch(Exception e) {
							try {
								final Method expandStatus = statusbarManagerClassF.getMethod( "expandNotificationsPanel" );
								expandStatus.invoke(statusbarManager);
							} catch(Exception e2) {
								delayHide();
								e2.printStackTrace();
							}
						}
					}
				}, delay);
				
				success = true;
			}
		}

		return success;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The first focus gain triggers expansion and the next one means the shade was closed; in
		// both failure and completion, dismiss is posted to run after this callback returns.
		if (hasFocus) {
			if (!isStatusBarExpanded) {
				if(expandStatusBar()) {
					isStatusBarExpanded = true;
				} else {
					handler.post(new Runnable() {
						public void run() {
							dismiss();
						}
					});
				}
			} else {
				isStatusBarExpanded = false;
				handler.post(new Runnable() {
					public void run() {
						dismiss();
					}
				});
			}
		}
	}

	/**
	 * When true, the dialog is never shown, so the focus-driven expand-and-dismiss cycle does not
	 * run.
	 */
	public void show(boolean statusbarShown) {
		this.statusbarShown = statusbarShown;
		if(!statusbarShown) {
			super.show();
		} else {
			expandStatusBar();
		}

	}

	/**
	 * Clears the state and closes the dialog 300 ms after both reflective calls have failed.
	 */
	private void delayHide() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isStatusBarExpanded = false;
				dismiss();
			}
		}, 300);
	}
}
