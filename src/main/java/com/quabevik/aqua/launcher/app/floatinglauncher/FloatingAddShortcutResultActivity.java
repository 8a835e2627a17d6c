/*
 * Hosts the floating launcher's app editor as its own activity. onCreate finishes at once if no
 * floating view controller exists; otherwise it registers itself with the controller, hands the
 * editor the controller's app data, and hides the floating full view 100 ms later. When editing
 * completes, a non-null app set is stored and the floating launcher is started again with an "ok"
 * or "cancel" result. If the activity is destroyed before completion, the editor is closed.
 */
package com.quabevik.aqua.launcher.app.floatinglauncher;

import app.widget.WidgetPickerActivity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.controller.FloatingLauncherController;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.FloatingLauncherApps;
import com.quabevik.aqua.launcher.view.drag.DragLayer;

public class FloatingAddShortcutResultActivity extends WidgetPickerActivity {
	public FloatingAppEditView editView;
	public boolean hasNewApps = false;
	public boolean editCompleted;

	@Override
	public void onBackPressed() {
		// Back never finishes the activity directly; the editor closes only when handleBackPress
		// reports true.
		if (editView.handleBackPress())
			editView.hideEditor(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		editCompleted = false;

		setContentView(R.layout.floating_edit_view);
		editView = (FloatingAppEditView) findViewById(R.id.floating_item_edit_view);
		
		final FloatingLauncherController manager = LauncherApplication.getInstance().getFloatingLauncherController();
		FloatingViewController controller = manager.getFloatingViewController();
		
		if(controller == null){
			finish();
			return;
		}
		
		manager.setAddShortcutActivity(this);
		
		FloatingFullView floatingFullView = controller.getFullView();
		FloatingRotatingView rootLayout = floatingFullView.getRotatingView();
		FloatingLauncherApps apps = manager.getFloatingApps();

		// Read from the launching intent, false when absent, and passed on to the editor.
		boolean addItemImmediately = getIntent().getBooleanExtra("add_item_immediately", false);

		editView.setAllAppsManager(controller.getAllAppsManager());
		editView.setAllApps(controller.getAllApps());
		editView.setInfoBadgeController(controller.getInfoBadgeController());
		editView.setDragLayer((DragLayer) findViewById(R.id.drag_layer));
		editView.setOnCompleteListener(apps1 -> {
			editCompleted = true;
			if (apps1 != null) {
				manager.setFloatingApps(apps1);
				hasNewApps = true;
			}

			Bundle bundle = new Bundle();
			// hasNewApps stays true once set, so a later completion with null apps still reports
			// ok.
			if (hasNewApps) {
				bundle.putString("complete_edit_mode", "ok");
			} else {
				bundle.putString("complete_edit_mode", "cancel");
			}

			manager.startFloatingLauncher(FloatingAddShortcutResultActivity.this, bundle);
		});
		editView.show2(FloatingAddShortcutResultActivity.this, apps, manager.getFloatingThemeExtras(), rootLayout, addItemImmediately);
		
		// Runs 100 ms after the editor is shown, posted on the current thread's Handler.
		new Handler().postDelayed(() -> floatingFullView.setVisibility(View.INVISIBLE), 100);
	}
	
	@Override
    public void onPause() {
        // Zero enter and exit animations suppress the transition when this activity pauses.
        overridePendingTransition(0, 0);
        super.onPause();
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Mirrors the back path so the editor is closed when the activity goes away without
		// completing an edit.
		if (!editCompleted) {
			editView.handleBackPress();
			editView.hideEditor(false);
		}
	}
}
