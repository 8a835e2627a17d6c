/*
 * Checks DockView.canAcceptDrop against a dock filled to Dock.MAX_DOCK_ITEMS: a folder, a widget
 * item and a shortcut carrying the widget-picker action are refused, while an application item and
 * a plain shortcut are accepted. Each candidate is wrapped in a DragOperation with a no-op
 * callback and a 1×1 outline, so only the dragged item differs between the checks.
 */
package com.quabevik.aqua.launcher.app.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.Dock;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.view.drag.DragOperation;
import com.quabevik.aqua.launcher.view.drag.DragOutlineView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Dock: which drops a full dock takes from another view.
 */
@RunWith(RobolectricTestRunner.class)
public class DockDropRulesTest {

    @Test
    public void fullDockRefusesFoldersWidgetsAndTheWidgetPicker() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        DockView dockView = new DockView(activity, null);
        activity.setContentView(dockView);
        Dock dock = new Dock();
        // Filling every slot with shortcuts makes the dock full before any drop is tried.
        for (int i = 0; i < Dock.MAX_DOCK_ITEMS; i++) dock.addChild(new ShortcutItem());
        // The dock model is attached as the view's tag, where the drop checks are expected to find
        // it.
        dockView.setTag(dock);
        DragOutlineView outline = new DragOutlineView(activity, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), 0, 0);
        ShortcutItem picker = new ShortcutItem();
        // Only this intent action sets the picker shortcut apart from the plain shortcut that is
        // accepted below.
        picker.setOriginalIntent(new Intent("com.quabevik.aqua.launcher.home.intent.action.ACTION_SHOW_WIDGETPICKER"));

        Object[] refused = {new Folder(), new AppWidgetItem(), picker};
        for (Object item : refused)
            assertFalse(dockView.canAcceptDrop(new DragOperation(0, 0, (t, op, ok) -> { }, item, outline, 0)));
        assertTrue(dockView.canAcceptDrop(new DragOperation(0, 0, (t, op, ok) -> { }, new ApplicationItem(), outline, 0)));
        assertTrue(dockView.canAcceptDrop(new DragOperation(0, 0, (t, op, ok) -> { }, new ShortcutItem(), outline, 0)));
    }
}
