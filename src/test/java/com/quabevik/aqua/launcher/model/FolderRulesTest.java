package com.quabevik.aqua.launcher.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Folders: what a folder may hold, and its children keep their order when one leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderRulesTest {

    @Test
    public void folderHoldsShortcutsButNoWidgetsOrWidgetPicker() {
        ShortcutItem picker = new ShortcutItem();
        picker.setOriginalIntent(new Intent("com.quabevik.aqua.launcher.home.intent.action.ACTION_SHOW_WIDGETPICKER"));
        assertFalse(Folder.canHaveChild(picker));
        assertFalse(Folder.canHaveChild(new AppWidgetItem()));
        assertTrue(Folder.canHaveChild(new ShortcutItem()));
        assertFalse(Dock.canHaveChild(new AppWidgetItem()));
    }

    @Test
    public void removingAChildRenumbersTheRest() {
        Folder folder = new Folder();
        folder.setId(7);
        ShortcutItem a = new ShortcutItem(), b = new ShortcutItem(), c = new ShortcutItem();
        folder.addChild(a);
        folder.addChild(c);
        folder.addChildAt(b, 1);
        assertEquals(1, b.getOrder());
        assertEquals(2, c.getOrder());

        folder.removeChild(a);
        assertNull(a.getParent());
        assertEquals(-1, a.getContainerId());
        assertSame(b, folder.getChildAt(0));
        assertEquals(0, b.getOrder());
        assertEquals(1, c.getOrder());
        assertEquals(7, c.getContainerId());
    }
}
