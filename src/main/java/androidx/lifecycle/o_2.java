package androidx.lifecycle;

import com.quabevik.aqua.launcher.app.view.DesktopPanelView;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.model.CellRect;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.model.dao.ItemDao;

/**
 * An app class the shrinker moved into this library package: the item repository that
 * FenrevioItemMerger uses to put copied shortcuts back on the desktop after a merge.
 */
public class o_2 {
    public final ItemDao itemDao;

    public o_2(ItemDao itemDao) {
        this.itemDao = itemDao;
    }

    /** The ad unit id, in the ad latency report's holder (LatencyTracker); null in the repository. */
    public Object adUnitId;

    public o_2(String adUnitId) {
        this.itemDao = null;
        this.adUnitId = adUnitId;
    }

    /**
     * Puts the shortcut in the first vacant 1x1 cell of the panel, stores it and adds its view.
     * Nothing happens when the panel or its view is missing or the panel is full.
     */
    public void addToVacantCell(WorkspaceView workspaceView, DesktopPanelView panelView, ShortcutItem shortcut, Panel panel) {
        int[] cell = new int[2];
        if (panelView == null || panel == null || !panelView.findVacantCell(1, 1, cell)) {
            return;
        }
        CellRect cellRect = new CellRect(shortcut.getCellRect());
        cellRect.moveTo(cell[0], cell[1]);
        cellRect.resize(1, 1);
        shortcut.setCellRect(cellRect);
        panel.addChild(shortcut);
        itemDao.save(shortcut);
        panelView.addView(workspaceView.desktopView.createItemView(shortcut));
    }
}
