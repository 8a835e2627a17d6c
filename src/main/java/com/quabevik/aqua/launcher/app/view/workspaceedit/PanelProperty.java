/*
 * Editable panel settings that are copied off a Panel and written back through its view. Each
 * subclass snapshots one setting in its constructor or in readFrom. applyTo stores the value on
 * the Panel held in the view's tag and passes only the matching field names to the item DAO's
 * save. Only the grid size also updates the view itself; the margin properties change the model
 * and storage but not the view.
 */
package com.quabevik.aqua.launcher.app.view.workspaceedit;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.view.DesktopPanelView;
import com.quabevik.aqua.launcher.model.Panel;

public abstract class PanelProperty {
    public abstract void readFrom(Panel panel);
    public abstract void applyTo(DesktopPanelView panelView);
    
    public static class GridSizeProperty extends PanelProperty {
        public int numXCells;
        public int numYCells;
        
        public GridSizeProperty(Panel panel) {
            numXCells = panel.getNumXCells();
            numYCells = panel.getNumYCells();
        }

        @Override
        public void applyTo(DesktopPanelView panelView) {
            // The view's tag must hold its Panel, because the cast here is unchecked.
            Panel panel = (Panel)panelView.getTag();
            
            // View and model get the same cell counts, so what is drawn matches what is saved.
            panelView.setGridSize(numXCells, numYCells, null);
            panel.setGridSize(numXCells, numYCells);
            
            // save is given only the two grid field names, not the whole panel.
            LauncherApplication.getApp().getItemDao().save(panel, "numXCells", "numYCells");
        }

        @Override
        public void readFrom(Panel panel) {
            numXCells = panel.getNumXCells();
            numYCells = panel.getNumYCells();
        }
    }
    
    public static class InMarginProperty extends PanelProperty {
        public int inMargin;
        
        public InMarginProperty(Panel panel) {
            inMargin = panel.getInMargin();
        }

        @Override
        public void applyTo(DesktopPanelView panelView) {
            Panel panel = (Panel)panelView.getTag();
            
            // Unlike the grid size, the view is not told about the new margin here.
            panel.setInMargin(inMargin);
            
            LauncherApplication.getApp().getItemDao().save(panel, "inMargin");
        }

        @Override
        public void readFrom(Panel panel) {
            this.inMargin = panel.getInMargin();
        }
    }
    
    public static class OutMarginProperty extends PanelProperty {
        public int outMargin;
        
        public OutMarginProperty(Panel panel) {
            outMargin = panel.getOutMargin();
        }

        @Override
        public void applyTo(DesktopPanelView panelView) {
            Panel panel = (Panel)panelView.getTag();
            
            panel.setOutMargin(outMargin);
            
            // Only outMargin is named for saving.
            LauncherApplication.getApp().getItemDao().save(panel, "outMargin");
        }

        @Override
        public void readFrom(Panel panel) {
            this.outMargin = panel.getOutMargin();
        }
    }
}
