/*
 * Tests two parts of desktop placement. Panel.findEmptyCells looks for free cells that fit a
 * requested rectangle and writes the cell it finds into an int pair. SQLiteItemDao saves a
 * desktop, a panel and a folder, then reads them back by container id or by item id. The folder's
 * cell rectangle survives both a full save and a save of that one field.
 */
package com.quabevik.aqua.launcher.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quabevik.aqua.launcher.model.dao.sqlite.SQLiteItemDao;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Desktop panels: items take free cells of a panel, and the item DB keeps where they are.
 */
@RunWith(RobolectricTestRunner.class)
public class DesktopPlacementTest {

    private static Folder folderAt(int x, int y, int spanX, int spanY) {
        Folder folder = new Folder();
        folder.setCellRect(new CellRect(x, y, spanX, spanY));
        return folder;
    }

    @Test
    public void findsTheNearestFreeCellsAndFailsOnAFullPanel() {
        Panel panel = new Panel();
        panel.addChild(folderAt(0, 0, 2, 2));

        int[] cell = new int[2];
        // The 2 x 2 folder at (0,0) covers cells (0..1, 0..1), so a 2 x 2 asked for at (1,1)
        // overlaps cell (1,1); the answer is (2,1), one column to the right.
        assertTrue(panel.findEmptyCells(new CellRect(1, 1, 2, 2), cell));
        assertArrayEquals(new int[] {2, 1}, cell);

        // With a 2 x 2 grid the folder fills every cell, so even a 1 x 1 cannot fit.
        panel.setGridSize(2, 2);
        cell = new int[] {-1, -1};
        assertFalse(panel.findEmptyCells(new CellRect(0, 0, 1, 1), cell));
        // On failure the output pair is left unchanged.
        assertArrayEquals(new int[] {-1, -1}, cell);
    }

    @Test
    public void itemDaoStoresAndReloadsPlacedItems() {
        SQLiteItemDao dao = new SQLiteItemDao(RuntimeEnvironment.getApplication(), null);
        Desktop desktop = new Desktop();
        dao.save(desktop);
        Panel panel = new Panel();
        desktop.addChild(panel);
        dao.save(panel);
        Folder folder = folderAt(1, 2, 1, 1);
        folder.setTitle("Tools");
        panel.addChild(folder);
        dao.save(folder);

        List<Folder> loaded = dao.query().containerId(panel.getId()).list();
        assertEquals(1, loaded.size());
        assertEquals("Tools", loaded.get(0).getTitle());
        assertEquals(new CellRect(1, 2, 1, 1), loaded.get(0).getCellRect());

        folder.getCellRect().moveTo(3, 4);
        // Only the cellRect field is saved; the title check below shows the other stored fields
        // are kept.
        dao.save(folder, "cellRect");
        List<Folder> moved = dao.query().id(folder.getId()).list();
        assertEquals(new CellRect(3, 4, 1, 1), moved.get(0).getCellRect());
        assertEquals("Tools", moved.get(0).getTitle());
    }
}
