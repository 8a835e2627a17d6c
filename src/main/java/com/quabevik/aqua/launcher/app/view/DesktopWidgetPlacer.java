/*
 * Handles app widget bind callbacks for the desktop. When a bind reports an error, it still builds
 * a widget item for the id and provider and puts it on the first desktop panel with room. It then
 * saves the item through the item DAO and adds its view. A finished configure step only tells the
 * desktop that binding is done. If no panel has a vacant area, the item is neither placed nor
 * saved.
 */
package com.quabevik.aqua.launcher.app.view;

import android.appwidget.AppWidgetProviderInfo;

import jp.co.weltalin.cybevio.data.util.DataUtils;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.appwidget.AppWidgetBinder;
import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.CellItem;
import com.quabevik.aqua.launcher.model.CellRect;
import com.quabevik.aqua.launcher.model.Panel;

public class DesktopWidgetPlacer extends AppWidgetBinder.NoOpAppWidgetListener {
    public final DesktopView desktop;
    
    public DesktopWidgetPlacer(final DesktopView view) {
        super();
        desktop = view;
    }
    
    @Override
    public void onConfigureFinished(final int n) {
        desktop.onWidgetBindFinished();
    }
    
    @Override
    public void onWidgetError(final int n, final AppWidgetProviderInfo appWidgetProviderInfo, final int n2) {
        // One item is built before the search and reused for whichever panel takes it.
        final CellItem appWidgetItem = new AppWidgetItem(n, appWidgetProviderInfo.provider);
        final int childCount = this.desktop.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            final DesktopView desktop = this.desktop;
            final DesktopPanelView panelAt = desktop.getPanelAt(i);
            if (panelAt != null) {
                // The span comes from the provider's minimum size in cells, capped at the panel's
                // grid. For example, a width needing 6 cells on a 4-column panel becomes 4.
                final int minWidth = appWidgetProviderInfo.minWidth;
                final int minHeight = appWidgetProviderInfo.minHeight;
                final int[] array = new int[2];
                array[0] = Math.min(DataUtils.cellCountForSize(minWidth, panelAt.getCellWidth()), panelAt.getNumXCells());
                array[1] = Math.min(DataUtils.cellCountForSize(minHeight, panelAt.getCellHeight()), panelAt.getNumYCells());
                final int[] array2 = { array[0], array[1] };
                final int[] array3 = new int[2];
                // Places the widget on the first panel with enough free cells
                if (panelAt.findVacantCell(array2[0], array2[1], array3)) {
                    final CellRect cellRect = appWidgetItem.getCellRect();
                    cellRect.moveTo(array3[0], array3[1]);
                    cellRect.resize(array2[0], array2[1]);
                    ((Panel)panelAt.getTag()).addChild(appWidgetItem);
                    LauncherApplication.getInstance2().getItemDao().save(appWidgetItem);
                    panelAt.addView(this.desktop.createItemView(appWidgetItem));
                    break;
                }
            }
        }
    }
}
