/*
 * Builds a preview that merges an original and a new workspace, then lets the user switch between
 * their docks, display options and wallpapers. Callers store both models with setOriginalSetting
 * and setNewSetting, attach the preview, original and panel-setting views, and choose overwrite
 * and a panel selection. They then call applyModelsToWorkspaceView. That call builds the merged
 * panel list, prebuilds dock item views for both sides, and applies one side. After it,
 * applyOriginalSetting, applyNewSetting and applyCustomSetting swap the cached dock views and copy
 * display options into the views' shared option objects. isMaintainOriginalSetting records the
 * chosen side and decides getSelectedWallPaperBitmap.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.graphics.Bitmap;
import android.view.View;

import com.quabevik.aqua.launcher.app.WorkspaceDisplayOptions;
import com.quabevik.aqua.launcher.app.view.DesktopPanelView;
import com.quabevik.aqua.launcher.app.view.DesktopView;
import com.quabevik.aqua.launcher.app.view.DockView;
import com.quabevik.aqua.launcher.app.view.PanelSettingView;
import com.quabevik.aqua.launcher.app.view.PanelSettingView.DockOptionType;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.CellItem;
import com.quabevik.aqua.launcher.model.Desktop;
import com.quabevik.aqua.launcher.model.Dock;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.Workspace;

import java.util.ArrayList;
import java.util.List;

public class WorkspaceMergeHelper {
    private Workspace originalWorkspace;
    private Bitmap originWallpaperBitmap;
    private Workspace newWorkspace;
    /**
     * Set only by applyModelsToWorkspaceView. applyOriginalSetting and applyNewSetting do nothing
     * until it is true. applyCustomSetting has no such check and needs the dock view lists built
     * here.
     */
    private boolean didApplyModels = false;
    private boolean isOverwrite;
    private boolean isMaintainOriginalSetting;
    /**
     * Indexes into one sequence: original panels first as 0 to originCount-1, then new panels
     * shifted by originCount. Null selects every panel on both sides.
     */
    private int[] selectedIndexes;

    private List<View> originalDockChildViews;
    private List<View> newDockChildViews;
    private Bitmap newWallPaperBitmap;
    private WorkspaceDisplayOptions originalDisplayOptions;
    private WorkspaceDisplayOptions newDisplayOptions;
    /**
     * One helper-owned instance that is updated with set(), so a reference taken from
     * getSelectedDisplayOptions tracks each later apply.
     */
    private WorkspaceDisplayOptions selectedDispOptions = new WorkspaceDisplayOptions();
    private WorkspaceView workspaceView;
    private WorkspaceView originWorkspaceView;
    private PanelSettingView panelSettingView;

    private List<DesktopPanelView> mergedDesktopPanels;

    /**
     * Where the new workspace's panels begin in the merged list, as worked out by
     * getAddedPanelStartIndex.
     */
    private int newPanelIndex = 0;
    private boolean isForceChangingWallpaper = false;

    /**
     * Starting on the original side makes getSelectedWallPaperBitmap return the original wallpaper
     * before any apply call.
     */
    public WorkspaceMergeHelper() {
        setMaintainOriginalSetting(true);
    }

    public void setForceChangingWallpaper(boolean isForceChangingWallpaper) {
        this.isForceChangingWallpaper = isForceChangingWallpaper;
    }

    public void setOriginalSetting(Workspace originWorkspace, WorkspaceDisplayOptions originDispOptions, Bitmap originWallpaper) {
        this.originalWorkspace = originWorkspace;
        this.originalDisplayOptions = originDispOptions;
        this.originWallpaperBitmap = originWallpaper;
    }

    public Workspace getOriginalWorkspace() {
        return originalWorkspace;
    }

    public void setOriginalWorkspaceView(WorkspaceView originWorkspaceView) {
        this.originWorkspaceView = originWorkspaceView;
    }

    public void setPanelSettingView(PanelSettingView panelSettingView) {
        this.panelSettingView = panelSettingView;
    }

    public WorkspaceDisplayOptions getOriginalDisplayOptions() {
        return this.originalDisplayOptions;
    }

    public void setNewSetting(Workspace newWorkspace, WorkspaceDisplayOptions newDispOptions, Bitmap newWallpaper) {
        this.newWorkspace = newWorkspace;
        this.newDisplayOptions = newDispOptions;
        this.newWallPaperBitmap = newWallpaper;
    }

    public Workspace getNewWorkspace() {
        return newWorkspace;
    }

    public WorkspaceDisplayOptions getNewDisplayOptions() {
        return this.newDisplayOptions;
    }

    public WorkspaceDisplayOptions getSelectedDisplayOptions() {
        return selectedDispOptions;
    }

    public Bitmap getSelectedWallPaperBitmap() {
        return isMaintainOriginalSetting() ? originWallpaperBitmap : newWallPaperBitmap;
    }

    public void setOverwrite(boolean isOverwrite) {
        this.isOverwrite = isOverwrite;
    }

    public boolean isOverwrite() {
        return isOverwrite;
    }

    public void setPanelSelection(int[] indexes) {
        selectedIndexes = indexes;
    }

    public int[] getPanelSelection() {
        return selectedIndexes;
    }

    public boolean isMaintainOriginalSetting() {
        return isMaintainOriginalSetting;
    }

    public void setWorkspaceView(WorkspaceView workspaceView) {
        this.workspaceView = workspaceView;
    }

    public List<DesktopPanelView> getMergedDesktopPanelViews() {
        return mergedDesktopPanels;
    }

    public boolean didApplyModels() {
        return didApplyModels;
    }

    public void applyModelsToWorkspaceView() {
        // Copies the new display mode into the caller's original options object before anything
        // reads them, so both sides share one mode.
        if(originalDisplayOptions != null && newDisplayOptions != null) {
            originalDisplayOptions.setDisplayMode(newDisplayOptions.getDisplayMode());
        }

        mergedDesktopPanels = getDesktopPanels(isOverwrite, selectedIndexes);
        newPanelIndex = getAddedPanelStartIndex(isOverwrite, selectedIndexes);

        panelSettingView.setPanelViews(mergedDesktopPanels);

        // With no original workspace the original dock is empty, so choosing the original side
        // clears the dock.
        if (originalWorkspace != null) {
            originalDockChildViews = createDockItemViews(originalWorkspace.getDock());
        } else {
            originalDockChildViews = new ArrayList<View>();
        }

        // newWorkspace and originWorkspaceView must already be set; createDockItemViews uses both.
        newDockChildViews = createDockItemViews(newWorkspace.getDock());

        workspaceView.setTag(newWorkspace);
        workspaceView.getDesktopView().setTag(newWorkspace.getDesktop());

        panelSettingView.setDockOptionType(getDockOptionType(originalDisplayOptions, newDisplayOptions));
        // Set before the apply call below so its didApplyModels guard passes.
        didApplyModels = true;

        if (!isOverwrite) {
            applyOriginalSetting();

        } else {
            applyNewSetting();
        }
    }

    /**
     * Counts only the selected indexes that point at original panels, since getDesktopPanels puts
     * all of those first. For example, with 3 original panels and selection [0, 2, 3, 4], new
     * panels start at 2. Overwrite gives 0, and a null selection gives the full original count.
     */
    private int getAddedPanelStartIndex(boolean isOverwritablePanel, int[] selectedIndexes) {
        int newPanelStartIndex = 0;
        if(isOverwritablePanel) {
            newPanelStartIndex = 0;
        } else {
            if(selectedIndexes != null) {
                DesktopView desktopView = originWorkspaceView.getDesktopView();
                int originPanelCount = desktopView.getChildCount();

                for(int i=0; i<selectedIndexes.length; i++) {
                    int index = selectedIndexes[i];
                    if(index < originPanelCount) {
                        newPanelStartIndex++;
                    }
                }

            } else {
                DesktopView desktopView = originWorkspaceView.getDesktopView();
                int originPanelCount = desktopView.getChildCount();
                newPanelStartIndex = originPanelCount;
            }
        }
        return newPanelStartIndex;
    }

    public int getNewPanelIndex() {
        return newPanelIndex;
    }

    private PanelSettingView.DockOptionType getDockOptionType(WorkspaceDisplayOptions originalDisplayOptions,
            WorkspaceDisplayOptions newDisplayOptions) {
        // Null options count as a hidden dock. Each of the four shown/hidden pairs maps to one
        // DockOptionType.
        boolean isOriginDockShown = (originalDisplayOptions != null && originalDisplayOptions.isDockShown());
        boolean isNewDockShown = (newDisplayOptions != null && newDisplayOptions.isDockShown());

        if(!isOriginDockShown && !isNewDockShown) {
            return DockOptionType.Disabled;
        } else if(isOriginDockShown && isNewDockShown) {
            return DockOptionType.Both;
        } else if(!isOriginDockShown && isNewDockShown) {
            return DockOptionType.NewOnly;
        } else {
            return DockOptionType.OriginOnly;
        }
    }

    public void applyOriginalSetting() {
        if (!didApplyModels) return;
        applySetting(true);
    }

    public void applyNewSetting() {
        if (!didApplyModels) return;
        applySetting(false);
    }

    private void applySetting(boolean isOriginSetting) {
        setMaintainOriginalSetting(isOriginSetting);

        DockView dockView = workspaceView.getDockView();
        // The cached views are reused on every switch, so the dock is emptied before they are
        // added back.
        dockView.removeAllViews();

        List<View> dockItemViews;
        WorkspaceDisplayOptions displayOptions;
        if(isOriginSetting) {
            dockItemViews = originalDockChildViews;
            displayOptions = originalDisplayOptions;
        } else {
            dockItemViews = newDockChildViews;
            displayOptions = newDisplayOptions;
        }

        for(View childView : dockItemViews) {
            dockView.addView(childView);
        }

        // Writes into the preview's own options object and notifies its observers, rather than
        // replacing the object.
        WorkspaceDisplayOptions originDispOptions = workspaceView.getDisplayOptions();
        originDispOptions.set(displayOptions);
        originDispOptions.notifyObservers();

        // When merging, the original workspace view stays live, so it gets the same options.
        if(!isOverwrite) {
            WorkspaceDisplayOptions originWorkspaceDispOptions = originWorkspaceView.getDisplayOptions();
            originWorkspaceDispOptions.set(displayOptions);
            originWorkspaceDispOptions.notifyObservers();
        }

        selectedDispOptions.set(displayOptions);

        // The wallpaper changes only when overwriting or when forced. Display mode 0 uses the new
        // wallpaper, or the original one if there is no new wallpaper; any other mode passes null.
        if(isOverwrite || isForceChangingWallpaper ) {
            if(displayOptions.getDisplayMode() == 0) {
                if(newWallPaperBitmap == null) {
                    panelSettingView.changeWallpaper(originWallpaperBitmap);
                } else {
                    panelSettingView.changeWallpaper(newWallPaperBitmap);
                }
            } else {
                panelSettingView.changeWallpaper(null);
            }
        }

        postPreviewInvalidate();
    }

    /**
     * Works like applySetting, but takes its options from the caller. isOriginSetting only chooses
     * which dock views to show and which side is recorded as selected. It has no didApplyModels
     * guard, so applyModelsToWorkspaceView must run first.
     */
    public void applyCustomSetting(WorkspaceDisplayOptions customDisplayOptions, boolean isOriginSetting) {
        setMaintainOriginalSetting(isOriginSetting);

        DockView dockView = workspaceView.getDockView();
        dockView.removeAllViews();

        List<View> dockItemViews;
        WorkspaceDisplayOptions displayOptions = customDisplayOptions;
        if(isOriginSetting) {
            dockItemViews = originalDockChildViews;
        } else {
            dockItemViews = newDockChildViews;
        }

        for(View childView : dockItemViews) {
            dockView.addView(childView);
        }

        WorkspaceDisplayOptions originDispOptions = workspaceView.getDisplayOptions();
        originDispOptions.set(displayOptions);
        originDispOptions.notifyObservers();

        if(!isOverwrite) {
            WorkspaceDisplayOptions originWorkspaceDispOptions = originWorkspaceView.getDisplayOptions();
            originWorkspaceDispOptions.set(displayOptions);
            originWorkspaceDispOptions.notifyObservers();
        }

        selectedDispOptions.set(displayOptions);

        if(isOverwrite || isForceChangingWallpaper) {
            if(displayOptions.getDisplayMode() == 0) {
                if(newWallPaperBitmap == null) {
                    panelSettingView.changeWallpaper(originWallpaperBitmap);
                } else {
                    panelSettingView.changeWallpaper(newWallPaperBitmap);
                }
            } else {
                panelSettingView.changeWallpaper(null);
            }
        }

        postPreviewInvalidate();

    }

    private void postPreviewInvalidate() {
        // Posting puts invalidateChilds on the view's message queue, after the dock and option
        // changes made in this pass.
        panelSettingView.post(new Runnable() {
            @Override
            public void run() {
                panelSettingView.invalidateChilds();
            }
        });
    }

    private void setMaintainOriginalSetting(boolean isMaintainOriginalSetting) {
        this.isMaintainOriginalSetting = isMaintainOriginalSetting;
    }

    private List<View> createDockItemViews(Dock dock) {
        List<View> resultList = new ArrayList<View>();

        // The original workspace view's dock acts as the factory for both sides' item views, so
        // originWorkspaceView must be set and the dock non-null.
        DockView dockView = originWorkspaceView.getDockView();

        for(AbsItem absItem : dock.children()) {
            View view = dockView.createItemView(absItem);
            resultList.add(view);
        }

        return resultList;
    }

    /**
     * Clears the preview desktop, then collects original panel views and new panel models for the
     * chosen mode. Original panel views are only listed; they are not added to the preview
     * desktop. New panels are built into fresh views and added there.
     */
    private List<DesktopPanelView> getDesktopPanels(boolean isOverwriteablePanel, int[] selectedIndexes) {
        List<DesktopPanelView> desktopPanels = new ArrayList<DesktopPanelView>();

        workspaceView.getDesktopView().removeAllViews();

        List<DesktopPanelView> originPanelViews = new ArrayList<DesktopPanelView>();
        List<Panel> newPanels = new ArrayList<Panel>();

        if(isOverwriteablePanel) {
            Desktop desktop = newWorkspace.getDesktop();
            for(Panel panel : desktop.children(Panel.class)) {
                newPanels.add(panel);
            }

        } else if(selectedIndexes == null) {
            DesktopView desktopView = originWorkspaceView.getDesktopView();
            int originPanelCount = desktopView.getChildCount();
            for(int i=0; i<originPanelCount; i++) {
                originPanelViews.add((DesktopPanelView) desktopView.getChildAt(i));
            }

            Desktop desktop = newWorkspace.getDesktop();
            for(Panel panel : desktop.children(Panel.class)) {
                newPanels.add(panel);
            }


        } else {
            DesktopView desktopView = originWorkspaceView.getDesktopView();
            int originPanelCount = desktopView.getChildCount();

            for(int i=0; i<selectedIndexes.length; i++) {
                int index = selectedIndexes[i];
                // For example, with 3 original panels, index 4 maps to child 1 of the new desktop.
                if(index < originPanelCount) {
                    originPanelViews.add((DesktopPanelView) desktopView.getChildAt(index));

                } else {
                    Desktop desktop = newWorkspace.getDesktop();
                    newPanels.add((Panel) desktop.getChildAt(index - originPanelCount));
                }
            }
        }

        // Originals always come before new panels, whatever the selection order. Selection [3, 0]
        // gives original 0 first, then new panel 0, which matches getAddedPanelStartIndex.
        for(DesktopPanelView panelView : originPanelViews) {
            desktopPanels.add(panelView);
        }

        DesktopView desktopView = workspaceView.getDesktopView();
        DesktopView originDesktopView = originWorkspaceView.getDesktopView();
        for(Panel panel : newPanels) {
            DesktopPanelView panelView = originDesktopView.createPanelView(panel);
            desktopView.addView(panelView);

            for(AbsItem item : panel.children()) {
                // Every child of a new panel is cast to CellItem before its view is built.
                View itemView = originDesktopView.createItemView((CellItem)item);
                panelView.addView(itemView);
            }

            desktopPanels.add(panelView);
        }

        return desktopPanels;
    }

}
