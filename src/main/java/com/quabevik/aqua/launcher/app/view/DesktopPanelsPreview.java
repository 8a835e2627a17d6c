/*
 * Shows the desktop's panels as a grid of thumbnails so the user can reorder, add, copy, delete or
 * pick the home panel, or check panels for upload. show() takes a PanelState snapshot of the
 * DesktopView's panel views, and every later edit changes only that snapshot's parallel lists.
 * refreshPanels then rebuilds the grid tiles from the snapshot. Nothing reaches the Desktop model
 * until applyPanelChanges, which the upload button runs in MODE_CHANGE_PANEL. Dragging a tile goes
 * through DropPlaceholderManager, and notifyDrop applies the resulting move to the snapshot.
 * setWorkspaceView must be called before show or any refresh, because desktopView and
 * workspaceView are read there.
 */
package com.quabevik.aqua.launcher.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabevik.aqua.launcher.app.AppSettingsState;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.app.appwidget.BuzzAppWidgetConfigDataLoader;
import com.quabevik.aqua.launcher.app.fenrevio.FenrevioSnapshots;
import com.quabevik.aqua.launcher.app.infobadge.ContainerType;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.CellItemContainer;
import com.quabevik.aqua.launcher.model.Desktop;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.view.FixedGridLayout;
import com.quabevik.aqua.launcher.view.LayoutChangeAnimator;
import com.quabevik.aqua.launcher.view.ScaledBitmapDrawable;
import com.quabevik.aqua.launcher.view.drag.DragController;
import com.quabevik.aqua.launcher.view.drag.DragOperation;
import com.quabevik.aqua.launcher.view.drag.DropPlaceholderManager;
import com.quabevik.aqua.launcher.view.drag.DropTarget;
import com.quabevik.aqua.launcher.view.drag.DropTargetListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import app.dialog.AlertController2;
import app.dialog.ButtonDialogBuilder;
import app.dialog.DialogManager;
import app.cache.SystemUtil;
import app.infobadge.ContainerBadgeTracker;
import com.quabevik.aqua.launcher.util.LauncherUtils;

public class DesktopPanelsPreview extends LinearLayout implements DropTargetListener, DropTarget, View.OnClickListener, View.OnLongClickListener {
    /**
     * Set to 0 in the static block. Because it differs from MODE_CHANGE_PANEL, using it as a mode
     * gives the upload-checking behaviour.
     */
    public static final int DEFAULT_MODE;

    // Mode for rearranging, copying and deleting panels; any other mode checks panels for upload.
    private static final int MODE_CHANGE_PANEL = 1;

    static {
        DEFAULT_MODE = 0;
    }
    
    /**
     * show() moves the status from HIDE to SHOWING, then to SHOWN once the posted layout pass
     * runs. onClick ignores clicks while the status is HIDE.
     */
    public enum Status {
        HIDE,
        SHOWING,
        SHOWN
    }
    
    /**
     * onPanelClicked receives an index into the preview's own panel order. onUploadPanels receives
     * the grid positions of the checked tiles.
     */
    public static interface PreviewListener {
        void onPanelClicked(int index);
        void onUploadPanels(int[] indices);
        void onClose();
    }
    
    /**
     * A working copy of the desktop's panels and their views, with the home index. panels and
     * views are kept in parallel, so each insert or remove in this class touches both at the same
     * index. The Desktop model stays as it was until applyPanelChanges.
     */
    public class PanelState {
        public final List<Panel> panels = new ArrayList<Panel>();
        public final List<DesktopPanelView> views = new ArrayList<DesktopPanelView>();
        public int homeIndex;
        
        public PanelState() {
            // Only DesktopPanelView children are taken, and each one's tag is cast to Panel. Other
            // child views of desktopView are skipped.
            for (int i = 0; i < desktopView.getChildCount(); i++) {
                View view = desktopView.getChildAt(i);
                if (view instanceof DesktopPanelView) {
                    DesktopPanelView panelView = (DesktopPanelView) view;
                    panels.add((Panel)panelView.getTag());
                    views.add(panelView);
                }
            }
            homeIndex = desktopView.getHomePanelIndex();
        }
        
        public int getPanelCount() {
            return panels.size();
        }
        
        public Panel getPanel(int index) {
            // Returns null for any index outside 0..size-1, so callers such as notifyDrop with an
            // index of -1 get null instead of an exception.
            return index >= 0 && panels.size() > index ? panels.get(index) : null;
        }
        
        public DesktopPanelView getPanelView(int index) {
            // Only the upper bound is checked here, unlike getPanel.
            return views.size() > index ? views.get(index) : null;
        }
    }
    
    /**
     * Read by onClick to ignore input before show() and exposed through getStatus.
     */
    public Status status = Status.HIDE;
    
    /**
     * topMode is the mode the preview was opened in. mode is the current one. Key events pass
     * through only while the two are equal.
     */
    public int topMode;
    public int mode;
    
    public WorkspaceView workspaceView;
    public DragController dragController;
    public DesktopView desktopView;
    public View infoText;
    public TextView uploadText;
    public View uploadButton;
    public View cancelButton;
    public FixedGridLayout gridView;

    public DropPlaceholderManager placeholderManager;
    public List<Integer> checkedIndices;
    public PanelState panelState;
    public PreviewListener previewListener;
    public ShowAnimationListener showAnimationListener;
    public AppSettingsState displayOptions;
    
    /**
     * Pool of tile views that are off the grid. obtainPanelView takes from the end, and
     * recyclePanelView and the append-tile paths add to it after clearing the mirror bitmap.
     */
    public final List<View> recycledViews = new LinkedList<View>();
    
    public final DialogManager dialogManager = new DialogManager();
    
    /**
     * Filtered on flag 32. Panels are refreshed only while the preview is visible, so a hidden
     * preview does not render snapshots.
     */
    public final AppSettingsState.FilteredListener displayOptionsListener = new AppSettingsState.FilteredListener(32) {
        @Override
        public void onChanged(int changedFlag) {
            if (com.quabevik.aqua.launcher.app.shrunk.e_2.hasFlag(changedFlag, 32) && getVisibility() == VISIBLE) {
                refreshPanels();
            }
        }
    };
    
    public DesktopPanelsPreview(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        
        // Focus is needed so that show()'s requestFocus lets this view receive the key events
        // handled below.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }
    
    public interface ShowAnimationListener {}
    

    /**
     * Click Handling
     */
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes every key press while the current mode differs from topMode, and lets it
        // through otherwise.
        return mode != topMode;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mode == topMode) {
            return false;
        }
        
        // In a mode other than topMode, Back switches to MODE_CHANGE_PANEL instead of closing. The
        // event is consumed either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mode != DesktopPanelsPreview.MODE_CHANGE_PANEL) {
                setMode(DesktopPanelsPreview.MODE_CHANGE_PANEL);
            }
        }
        return true;
    }
    
    @Override
    public void onClick(final View view) {
    	if (status == Status.HIDE) {
    		return;
    	}
        // The append tile is recognised by its "append" tag, which bindPanelView sets. This is a
        // reference comparison with that literal.
        if (view.getTag() == "append") {
            // The preview is capped at 9 panels, and this cap is also checked in copyPanel,
            // refreshPanels and bindPanelView.
            if (!(panelState.getPanelCount() < 9)) {
                return;
            }
            
            Panel panel = new Panel();
            // The new panel takes its grid size, margins and background source from the current
            // last panel, so an added panel matches its neighbour's layout. It has no id and is
            // not in the Desktop model until applyPanelChanges.
            Panel prevPanel = panelState.panels.get(panelState.panels.size() - 1);
            panel.setGridSize(prevPanel.getNumXCells(), prevPanel.getNumYCells());
            panel.setInMargin(prevPanel.getInMargin());
            panel.setOutMargin(prevPanel.getOutMargin());
            panel.setBackgroundSourceInfo(prevPanel.getBackgroundSourceInfo());
            
            DesktopPanelView desktopPanelView = desktopView.createPanelView(panel);

            int insertIdx = panelState.getPanelCount();
            panelState.panels.add(insertIdx, panel);
            panelState.views.add(insertIdx, desktopPanelView);
            
            uploadButton.setEnabled(hasPanelChanges());
            if (displayOptions != null) {
                // With a rowCount of 1, the background itself is copied as well as the background
                // source info.
                if (displayOptions.rowCount == 1) {
                    panel.setBackground(prevPanel.getBackground());
                }
            }
            showMaxPanelsToast();
            refreshPanels();
            
        } else {
            if (view.getId() == R.id.home_button) {
                // bindPanelView tags each home button with its panel index, so the tag says which
                // panel becomes home.
                int index = (Integer)view.getTag();
                int homeIdx = panelState.homeIndex;
                if (index != homeIdx) {
                    panelState.homeIndex = index;
                    view.setSelected(true);

                    // Deselects the old home tile's button by its grid position, which matches its
                    // panel index because the append tile is always last.
                    if (homeIdx < gridView.getChildCount()) {
                        View prevView = gridView.getChildAt(homeIdx);
                        if (prevView != null) {
                            prevView.findViewById(R.id.home_button).setSelected(false);
                        }
                    }
                }
                uploadButton.setEnabled(hasPanelChanges());

            } else if (view.getId() == R.id.copy_panel) {
                if (!(panelState.getPanelCount() < 9)) {
                    return;
                }
                
                int index = (Integer)view.getTag();

                // If the "don't ask again" preference is set, the copy happens at once. Otherwise
                // the dialog's listener gets the index and handles both buttons.
                if (LauncherPrefsKeys.screenCopyConfirmSkipped.getValue(getContext())) {
                    copyPanel(index);
                    uploadButton.setEnabled(hasPanelChanges());
                } else {
                    Context context = getContext();
                    AlertController2.Builder b = new ButtonDialogBuilder(context);
                    b.setTitle2(R.string.screencopy_ask_dialog_title);
                    b.setTitle3(R.string.screencopy_ask_dialog_description);
                    b.setMessage(R.string.dont_ask_again);
                    CopyPanelConfirmListener listener = new CopyPanelConfirmListener(DesktopPanelsPreview.this, context, index);
                    b.setPositiveButton(R.string.confirm, listener);
                    b.setNegativeButton(R.string.cancel, listener);
                    dialogManager.addDialog(b.create());
                }
            } else if (view.getId() == R.id.delete_panel) {
                // Deleting is refused when only one panel is left, so the desktop always keeps a
                // panel. bindPanelView also hides the delete button in that case.
                if (!(panelState.getPanelCount() > 1)) {
                    return;
                }
                int index = (Integer)view.getTag();
                removePanel(index);
                uploadButton.setEnabled(hasPanelChanges());
                
            } else if (view.getId() == R.id.upload_button) {
                // In change mode the button commits the snapshot to the model before closing. In
                // upload mode it only reports the checked tile positions to the listener.
                if (mode == MODE_CHANGE_PANEL) {
                    // MODE_CHANGE_PANEL
                    applyPanelChanges();
                    if (LauncherApplication.getInstance2().getWorkspaceView() != null) {
                    	LauncherApplication.getInstance2().getWorkspaceView().hideDesktopPanelsPreview();
                    }
                    previewListener.onClose();
                    
                } else {
                    // MODE_UPLOAD
                    if (previewListener != null) {
                        List<Integer> checkedPanelIndices = getCheckedPanelIndices();
                        int[] indices = new int[checkedPanelIndices.size()];
                        for (int i = 0; i < indices.length; i++) {
                            indices[i] = checkedPanelIndices.get(i);
                        }
                        previewListener.onUploadPanels(indices);
                    }
                }

            } else if (view.getId() == jp.co.weltalin.android.customlog.R.id.cancel_button) {
            	// Cancel closes without calling applyPanelChanges, so every edit made in the
            	// snapshot is dropped.
            	if (LauncherApplication.getInstance2().getWorkspaceView() != null) {
            		LauncherApplication.getInstance2().getWorkspaceView().hideDesktopPanelsPreview();
            	}
                previewListener.onClose();
               
            } else {
                // Any other click comes from a tile. Its grid position is used as the panel index,
                // and a view that is not a direct grid child is ignored.
                int index = gridView.indexOfChild(view);
                if (index == -1) {
                    return;
                }

                if (mode == MODE_CHANGE_PANEL) {
                    // Opening a panel while the snapshot differs from the model first asks,
                    // through the dialog's listener, whether to apply the changes. With no changes
                    // it reports the index at once.
                    if (hasPanelChanges()) {
                        AlertController2.Builder b = new ButtonDialogBuilder(getContext());
                        b.setTitle3(R.string.desktop_panels_preview_ask_apply_changes);

                        PreviewItemClickListener listener = new PreviewItemClickListener(this,index);

                        b.setNegativeButton(R.string.cancel, null);
                        b.setPositiveButton(R.string.ok, listener);
                        dialogManager.addDialog(b.create());
                    } else {
                        if (previewListener != null) {
                            previewListener.onPanelClicked(index);
                        }
                    }
                    
                } else {
                    //MODE_UPLOAD 
                    View check = view.findViewById(R.id.check_img);
                    // In upload mode a tap toggles the tile's check image, and setPanelChecked
                    // updates the colours and the upload button.
                    boolean selectState = !check.isSelected();
                    check.setSelected(selectState);
                    setPanelChecked(view, selectState);
                }
            }
        }
    }

    @Override
    public boolean onLongClick(final View view) {
        view.setPressed(false);
        
        // Dragging is allowed only for real panel tiles when more than one panel exists. The
        // action buttons and info text are hidden for the length of the drag, and notifyDrop shows
        // the buttons again.
        if (view.getTag() != "append" && panelState != null && panelState.getPanelCount() != 1) {
            uploadButton.setVisibility(View.INVISIBLE);
            cancelButton.setVisibility(View.INVISIBLE);
            infoText.setVisibility(View.INVISIBLE);
            
            // The append tile is taken out during a drag so it cannot become a drop slot.
            // refreshPanels in notifyDrop puts it back.
            View appendView = gridView.findViewWithTag("append");
            if(appendView != null) {
                gridView.removeView(appendView);
                clearPanelMirror(appendView);
                recycledViews.add(appendView);
            }
            
            view.setSelected(true);
            View homeButton = view.findViewById(R.id.home_button);
            // The home button's tag gives the dragged tile's panel index, so its home highlight is
            // set correctly before the tile is hidden.
            int index = (Integer)homeButton.getTag();
            homeButton.setSelected(panelState.homeIndex == index);
            
            // Hands the tile to the placeholder manager, which hides it and starts the drag
            // through dragController. dragController must already be set.
            placeholderManager.hideDraggedView(dragController, view, view.getTag());
        }
        return true;
    }

    /**
     * Databind
     */
    
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        
        gridView = (FixedGridLayout) findViewById(R.id.gridview);
        gridView.setItemScaleToScreenRatio(true);
        
        gridView.addOnLayoutChangeListener(new LayoutChangeAnimator());
        uploadButton = findViewById(R.id.upload_button);
        uploadText = (TextView) findViewById(R.id.upload_text);
        uploadButton.setOnClickListener(this);
        
        cancelButton = findViewById(jp.co.weltalin.android.customlog.R.id.cancel_button);
        cancelButton.setOnClickListener(this); 
        
        // The provider supplies only the insert index. Both view factories return null, so no
        // separate placeholder or drop view is made here.
        placeholderManager = new DropPlaceholderManager(gridView, this, this, new DropPlaceholderManager.PlaceholderProvider() {
            @Override
            public int getInsertIndex(final DragOperation dragOperation, int currentIndex) {
                // Uses the centre of the dragged view in grid coordinates. For example, targetX
                // 300, grid left 40 and drag width 200 give locX = 300 - 40 + 100 = 360, which
                // pointToIndex maps to a grid slot.
                int locX = dragOperation.targetX - gridView.getLeft() + dragOperation.dragView.getWidth() / 2;
                int locY = dragOperation.targetY - gridView.getTop() + dragOperation.dragView.getHeight() / 2;
                int index = gridView.pointToIndex(locX, locY);
                return index;
            }
            
            @Override
            public View createPlaceholder(DragOperation dragOperation) {
                return null;
            }

            @Override
            public View createDropView(DragOperation dragOperation) {
                return null;
            }
        });
        
        infoText = findViewById(R.id.info_text);
        
        // Starts in MODE_CHANGE_PANEL. setMode skips refreshPanels until setWorkspaceView has
        // supplied desktopView.
        setTopMode(MODE_CHANGE_PANEL);
    }
    
    /**
     * Reports whether the snapshot differs from the model by panel count, by id at each position,
     * or by home index. For example, model ids [5, 7] against snapshot ids [7, 5] differ at
     * position 0 and give true. Added or copied panels have id -1, so they never match a stored
     * id.
     */
    public final boolean hasPanelChanges() {
        Desktop desktop = (Desktop) desktopView.getTag();
        if (panelState == null)
            return false;
        
        List<Panel> panels = panelState.panels;
        if (desktop.getChildCount() != panels.size())
            return true;
        
        for (int i = 0; i < desktop.getChildCount(); i++) {
            AbsItem c1 = desktop.getChildAt(i);
            if (c1 != null) {
                AbsItem c2 = panels.get(i);
                if (c2 != null && c1.getId() != c2.getId()) {
                    return true;
                }
            }
        }
        
        if (desktopView.getHomePanelIndex() != panelState.homeIndex) {
            return true;
        }
        return false;
    }
    
    /**
     * Commits the snapshot in three passes: it removes model panels missing from the snapshot,
     * rebuilds the model and view order from the snapshot, and saves each panel's order. The home
     * index is applied last.
     */
    public final void applyPanelChanges() {
        if (panelState == null) {
            return;
        }
        
        Desktop desktop = (Desktop) desktopView.getTag();
        List<Panel> panels = panelState.panels;
        
        // delete
        for (int i = desktop.getChildCount() - 1; i >= 0; i--) {
            AbsItem item = desktop.getChildAt(i);
            
            boolean delete = true;
            for (int j = 0; j < panels.size(); j++) {
                Panel panel = panels.get(j);
                if (panel.getId() == item.getId()) {
                    delete = false;
                    break;
                }
            }
            
            if (delete) {
                desktop.removeChild(item);
                LauncherApplication.getInstance2().removeItem(item, desktopView.getAppWidgetHost());
            }
        }
        
        // order
        desktop.removeAllChildren();
        for (int i = 0; i < panels.size(); i++) {
            Panel panel = panels.get(i);
            panel.setOrder(i);
            desktop.addChild(panel);
            
            // Panels with id -1 were created in this preview. Their items are passed through a
            // tree traversal and registered with the badge tracker for the desktop container.
            // Folder contents are registered as a group, and other items one by one, each followed
            // by a refresh request.
            if (panel.getId() == -1L) {
                ModelTreeUtil.traverse(panel, androidx.room.e_2.J);
                ContainerBadgeTracker containerBadgeRegistry = LauncherApplication.getInstance2().containerBadgeRegistry;
                if (containerBadgeRegistry != null) {
                    for (AbsItem child: panel.children()) {
                        if (child instanceof Folder) {
                            containerBadgeRegistry.addItems(ContainerType.DESKTOP, ((Folder) child).children());
                        } else {
                            containerBadgeRegistry.addItem(ContainerType.DESKTOP, child);
                            containerBadgeRegistry.scheduleRefresh();
                        }
                    }
                }
            }
        }

        // The DesktopView children are replaced by the snapshot's views in the same order as the
        // model.
        desktopView.removeAllViews();
        for (int i = 0; i < panels.size(); i++) {
            View view = panelState.getPanelView(i);
            if (view != null) {
                desktopView.addView(view);
            }
        }

        // save model
        for (Panel child : desktop.children(Panel.class)) {
            // Only the "order" field is passed to save, for every panel now in the desktop.
            LauncherApplication.getInstance2().getItemDao().save(child, "order");
        }
        
        desktopView.setHomePanelIndex(panelState.homeIndex);
    }
    
    public final void showMaxPanelsToast() {
        // Shown only when exactly 9 panels exist and the preview is visible, which is the moment
        // the limit is reached.
        if (panelState != null && panelState.getPanelCount() == 9 && getVisibility() == View.VISIBLE) {
            SystemUtil.showLongToast(getContext(), R.string.info_all_screens_maxcount);
        }
    }
    
    /**
     * Event
     */

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the view is disabled, touches are blocked for this view and all of its tiles.
        if (!isEnabled()) {
            return false;
        }
        
        return super.dispatchTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch that no tile handled, so it does not fall through to the workspace
        // underneath.
        return true; 
    }

    /**
     * API
     */

    public void show() {
    	// Runs only from HIDE, so a second call does not reset a preview already on screen.
    	if (status != Status.HIDE) {
    		return;
    	}
    	
        // The snapshot is taken here, and the upload button starts disabled because nothing has
        // changed yet.
        panelState = new PanelState();
        uploadButton.setEnabled(false);
        refreshPanels();
        
        status = Status.SHOWING;
        setBackgroundDrawable(getAlphaBgDrawable());
        requestFocus();
        
        // Posted so that checkContentSize runs after the grid's layout pass. Only then is the
        // status set to SHOWN.
        gridView.post(new Runnable() {
            public void run() {
                gridView.checkContentSize();
                status = Status.SHOWN;
            }
        });
    }

    public void refreshPanels() {
        if (panelState == null) {
            return;
        }
        
        // The append tile is taken out first, so the grid's child count equals its number of panel
        // tiles for the count below.
        View appendView = gridView.findViewWithTag("append");
        if (appendView != null) {
            gridView.removeView(appendView);
        }
        
        // Adds or removes tiles at the end to match the panel count. For example, 4 tiles and 5
        // panels give diff = -1, so one tile is obtained. Removed tiles go back to the pool.
        int diff = gridView.getChildCount() - panelState.getPanelCount();
        if (diff < 0) {
            for (int i = 0; i < -diff; i++) {
                gridView.addView(obtainPanelView());
            }
        } else {
            for (int i = 0; i < diff; i++) {
                View view = gridView.getChildAt(gridView.getChildCount() - 1);
                gridView.removeView(view);
                recyclePanelView(view);
            }
        }
        
        // Every tile is bound again, because indices, snapshots and button states may have moved.
        int panelCount = gridView.getChildCount();
        for (int i = 0; i < panelCount; i++) {
            bindPanelView(gridView.getChildAt(i), i, false);
        }
        
        if (mode == MODE_CHANGE_PANEL) {
            // The info text is shown only in change mode and only when there are fewer than 6
            // panels.
            infoText.setVisibility(panelCount < 6 ? View.VISIBLE : View.INVISIBLE);
        } else {
            infoText.setVisibility(View.INVISIBLE);
        }
        
        // The append tile goes back at the end only in change mode below the 9-panel cap.
        // Otherwise a tile that was taken out is cleared and pooled.
        if (panelCount < 9 && mode == MODE_CHANGE_PANEL) {
            if (appendView == null) {
                appendView = obtainPanelView();
                bindPanelView(appendView, -1, true);
            }
            gridView.addView(appendView);
            // A reused append tile fades in from alpha 0 each time it is added again.
            appendView.setAlpha(0.0f);
            appendView.animate().alpha(1.0f).start();
            
        } else {
            if (appendView != null) {
                clearPanelMirror(appendView);
                recycledViews.add(appendView);
            }
        }
    }
    
    public final View obtainPanelView() {
        View panelView;
        // Pooled views already carry their click and long-click listeners. The listeners are
        // attached only when a view is inflated for the first time.
        if (recycledViews.size() > 0) {
            panelView = recycledViews.remove(recycledViews.size() - 1);
        } else {
            panelView = LayoutInflater.from(getContext()).inflate(R.layout.preview_panel, gridView, false);
            panelView.setOnClickListener(DesktopPanelsPreview.this);
            panelView.setOnLongClickListener(DesktopPanelsPreview.this);

            panelView.findViewById(R.id.home_button).setOnClickListener(this);
            panelView.findViewById(R.id.copy_panel).setOnClickListener(this);
            panelView.findViewById(R.id.delete_panel).setOnClickListener(this);
        }
        return panelView;
    }
    
    public final void recyclePanelView(View panelView) {
        clearPanelMirror(panelView);
        recycledViews.add(panelView);
    }
    
    /**
     * An index of -1 with append true binds the add tile, which gets no snapshot and no index
     * tags.
     */
    public final void bindPanelView(View panelView, int index, boolean append) {
        DesktopPanelView desktopPanelView = index != -1 ? panelState.getPanelView(index) : null;

        Context context = getContext();
        boolean isQOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        // The navigation bar height is 0 before Android Q when the workspace display options say
        // the bar is not transparent or the status bar transparency preference is off. It is also
        // 0 on any device without a navigation bar. In every other case the real height is used.
        gridView.setNavigationBarHeight(workspaceView.getDisplayOptions() != null && !workspaceView.getDisplayOptions().navigationBarTransparent && !isQOrLater
        		|| !SystemUtil.hasNavigationBar(context)
        		|| !LauncherPrefsKeys.workspaceDisplayOptionStatusbarTransparency.getValue(context) && !isQOrLater
        		? 0 : LauncherUtils.getNavigationBarHeight(context));
     
        ImageView mirrorView = (ImageView) panelView.findViewById(R.id.panel_mirror);
        if (desktopPanelView != null) {
        	boolean isNavigationBarColorChanged = false;
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        		isNavigationBarColorChanged = true;
            }
        	// The thumbnail is a bitmap rendered from the panel's live view by FenrevioSnapshots.
        	// The navigation-bar flag is true only on Android Q and later.
        	Bitmap bitmap = FenrevioSnapshots.renderWorkspace(workspaceView, desktopPanelView, index, 0.5f, true, true, false, true, true, isNavigationBarColorChanged);
        	mirrorView.setImageBitmap(bitmap);
        } else {
            mirrorView.setImageDrawable(null);
        }
        mirrorView.setBackgroundColor(getResources().getColor(R.color.bg_simple_preview_uncheck_alpha_color));

        View homeButton = panelView.findViewById(R.id.home_button);
        View appendButton = panelView.findViewById(R.id.append_button);
        View copyButton = panelView.findViewById(R.id.copy_panel);
        View deleteButton = panelView.findViewById(R.id.delete_panel);
        if (append) {
            appendButton.setVisibility(View.VISIBLE);
            homeButton.setVisibility(View.INVISIBLE);
            copyButton.setVisibility(View.INVISIBLE);
            deleteButton.setVisibility(View.INVISIBLE);
            
            // The "append" tag set here is what onClick and onLongClick compare against. Panel
            // tiles get a null tag.
            panelView.setTag("append");
        } else {
            appendButton.setVisibility(View.INVISIBLE);
            homeButton.setVisibility(View.VISIBLE);
            // Delete is hidden when a single panel is left, and copy is hidden at the 9-panel cap.
            // These match the checks in onClick.
            if (panelState.getPanelCount() == 1) {
                deleteButton.setVisibility(View.INVISIBLE);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
            }
            if (panelState.getPanelCount() == 9) {
                copyButton.setVisibility(View.INVISIBLE);
            } else {
                copyButton.setVisibility(View.VISIBLE);
            }
            
            panelView.setTag(null);
            panelView.setAlpha(1.0f);
        }

        View tempCheckImg = panelView.findViewById(R.id.check_img);
        View tempCheckOutline = panelView.findViewById(R.id.check_outline);
        if (mode == MODE_CHANGE_PANEL) {
            tempCheckOutline.setVisibility(View.INVISIBLE);
            tempCheckImg.setVisibility(View.GONE);
            panelView.setLongClickable(true);
            homeButton.setEnabled(true);
        } else {
            // In upload mode every tile starts unchecked with long-click off and the home button
            // disabled. Copy and delete are hidden even if set visible above.
            tempCheckImg.setVisibility(View.VISIBLE);
            tempCheckImg.setSelected(false);
            setPanelChecked(panelView, false);
            panelView.setLongClickable(false);
            homeButton.setEnabled(false);
            copyButton.setVisibility(View.INVISIBLE);
            deleteButton.setVisibility(View.INVISIBLE);
        }
        panelView.setSelected(false);

        if (!append) {
            // The index tags set here are how onClick and onLongClick find the tile's panel.
            homeButton.setTag(index);
            homeButton.setSelected(panelState.homeIndex == index);

            copyButton.setTag(index);
            deleteButton.setTag(index);
        }

    }
    
    /**
     * Dropping the mirror bitmap before pooling a tile keeps no large snapshot attached to a view
     * that is off screen.
     */
    public final void clearPanelMirror(View panelView) {
        ImageView mirrorView = (ImageView)panelView.findViewById(R.id.panel_mirror);
        if (mirrorView != null) {
            mirrorView.setImageDrawable(null);
        }
    }
    
    /**
     * Reuses one list, so each call clears what the previous result held. The indices are grid
     * positions of tiles whose check image is selected.
     */
    private List<Integer> getCheckedPanelIndices() {
        if (checkedIndices == null) {
            checkedIndices = new ArrayList<Integer>();
        }
        checkedIndices.clear();
        
        int childCount = gridView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = gridView.getChildAt(i);
            if (view.findViewById(R.id.check_img).isSelected()) {
                checkedIndices.add(i);
            }
        }
        return checkedIndices;
    }
    
    /**
     * Switches the upload button between a plain "complete" label and an upload icon with label.
     * The button is disabled until a change or check enables it again.
     */
    private void setMode(int mode) {
        this.mode = mode;
        if (mode == MODE_CHANGE_PANEL) {
            uploadText.setCompoundDrawables(null, null, null, null);
            uploadText.setText(R.string.complete);
        } else {
            uploadText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_preview_upload_icon, 0, 0, 0);
            uploadText.setText(R.string.preview_upload);
        }
        uploadButton.setEnabled(false);
        
        if (desktopView != null) {
            refreshPanels();
        }
    }
    
    /**
     * Builds a 1x1 bitmap used as the whole view's background. Normally only a black mask with
     * alpha 0x4c (76 of 255, about 30%) is drawn, which gives a translucent dark tint. With a
     * rowCount of 1, the background colour is drawn and the mask alpha is 0, so the result is the
     * plain background colour.
     */
    private Drawable getAlphaBgDrawable() {
        Drawable bgDrawable = new ColorDrawable(getResources().getColor(R.color.bg_simple_workspace_edit_view_background));
        Drawable mask = new ColorDrawable(0xff000000);

        Bitmap buffer = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(buffer);
        int alpha = 0x4c;
        
        if (displayOptions != null && displayOptions.rowCount == 1) {
            bgDrawable.setBounds(0, 0, buffer.getWidth(), buffer.getHeight());
            bgDrawable.draw(canvas);
            alpha = 0;
        }
        mask.setAlpha(alpha);
        
        mask.setBounds(0, 0, buffer.getWidth(), buffer.getHeight());
        mask.draw(canvas);

        return new ScaledBitmapDrawable(buffer);
    }
    
    /**
     * Carries the source index, the original panel and its empty copy through the traversal done
     * in copyPanel.
     */
    public class PanelCopyRequest {
        public final DesktopPanelsPreview panelsPreview = DesktopPanelsPreview.this;
        public final int index;
        public Panel original;
        public Panel copy;
        
        public PanelCopyRequest(int index) {
            this.index = index;
        }
    }
    
    public final void copyPanel(int index) {
        if (panelState.getPanelCount() == 9) {
            return;
        }
        
        PanelCopyRequest request = new PanelCopyRequest(index);
        request.original = panelState.getPanel(index);
        
        if (request.original != null) {
            // The copy starts with no children and id -1, so applyPanelChanges treats it as new.
            // Its items are filled in below.
            request.copy = request.original.newCopy();
            request.copy.removeAllChildren();
            request.copy.setId(-1L);
        }

        MultiValueMap<Folder, AbsItem> folderChildren = new LinkedMultiValueMap<Folder, AbsItem>();
        final HashMap<AppWidgetItem, AppWidgetItem> appWidgetInfos = new HashMap<AppWidgetItem, AppWidgetItem>();

        // The traversal gets the request and both maps, and the loops below use whatever those
        // maps hold afterwards.
        ModelTreeUtil.traverse(request.original, new MultiModeCallback(request, folderChildren, appWidgetInfos, 0));

        // get AppWidgetInfos: each original widget's stored config goes to its copy's fake data.
        List<AppWidgetItem> appWidgetIds = new ArrayList<AppWidgetItem>(appWidgetInfos.keySet());
        new BuzzAppWidgetConfigDataLoader(appWidgetIds, configs -> {
            for (java.util.Map.Entry<AppWidgetItem, byte[]> entry : configs.entrySet()) {
                AppWidgetItem copy = appWidgetInfos.get(entry.getKey());
                if (copy != null && copy.getFakeData() != null)
                    copy.getFakeData().setExtraDatas(entry.getValue());
            }
            return kotlin.Unit.INSTANCE;
        }, NoOpExceptionHandler.INSTANCE).loadWidgetConfig(getContext());

        // handling children in folders.
        for (Folder folder : folderChildren.keySet()) {
            // Each folder key is duplicated with id -1 and its own children cleared. Each listed
            // child is then copied as a new item into it.
            CellItemContainer copyFolder = folder.newCopy();
            copyFolder.setId(-1L);
            copyFolder.removeAllChildren();
            request.copy.addChild(copyFolder);

            List<AbsItem> list = folderChildren.get(folder);
            if (list != null) {
                for (AbsItem item : list) {
                    if (item != null) {
                        AbsItem copyItem = item.newCopy();
                        copyItem.setId(-1L);
                        copyFolder.addChild(copyItem);
                    }
                }
            }
        }

        // Unlike an appended panel, a copy gets a full panel view with item views. That view is
        // added to desktopView at once, so it can be rendered as a thumbnail.
        DesktopPanelView panelView = desktopView.createPanelView(request.copy);
        for (AbsItem item : request.copy.children()) {
            View view = desktopView.createItemView(item);
            panelView.addView(view);
        }
        desktopView.addView(panelView);
        
        int insertIdx = panelState.getPanelCount();
        panelState.panels.add(insertIdx, request.copy);
        panelState.views.add(insertIdx, panelView);
        // The refresh is posted, not run here, so the new panel view can be laid out before its
        // snapshot is rendered.
        desktopView.post(new Runnable() {
            public void run() {
                refreshPanels();
            }
        });
        
        showMaxPanelsToast();
    }
    
    public final void removePanel(int index) {
        // Keeps the home index on the same panel, or moves it to the panel just before a deleted
        // home. For example, with home 3 of 4 panels, removing index 1 gives home 2. Removing home
        // index 2 gives 1, while removing a home at index 0 leaves it at 0.
        if (panelState.homeIndex == panelState.getPanelCount()) {
            panelState.homeIndex = panelState.homeIndex - 1;
            
        } else if (panelState.homeIndex == index && index != 0) {
            panelState.homeIndex = index - 1;
            
        } else {
            if (panelState.homeIndex > index) {
                panelState.homeIndex = panelState.homeIndex - 1;
            }
        }
        
        AbsItem panelItem = panelState.getPanel(index);
        // Only unsaved panels (id -1) have their view taken out of desktopView here, because
        // copyPanel added that view directly. Saved panels' views stay until applyPanelChanges
        // rebuilds the children.
        if (panelItem != null && panelItem.getId() == -1) {
            DesktopPanelView panelView = panelState.getPanelView(index);
            if (panelView != null) {
                desktopView.removeView(panelView);
            }
        }
        
        panelState.panels.remove(index);
        panelState.views.remove(index);
        
        refreshPanels();
    }

    public FixedGridLayout getGridView() {
		return gridView;
	}

	public Status getStatus() {
		return status;
	}
    
    /**
     * Etc
     */
    
    public final void setPanelChecked(View panelView, boolean checked) {
        View checkOutline = panelView.findViewById(R.id.check_outline);
        View mirrorView = panelView.findViewById(R.id.panel_mirror);
        
        if (checked) {
            checkOutline.setVisibility(View.INVISIBLE);
            mirrorView.setBackgroundColor(getResources().getColor(R.color.bg_simple_preview_check_alpha_color));
            uploadButton.setEnabled(true);
        } else {
            checkOutline.setVisibility(View.VISIBLE);
            mirrorView.setBackgroundColor(getResources().getColor(R.color.bg_simple_preview_uncheck_alpha_color));
            boolean enabled = getCheckedPanelIndices().size() > 0;
            uploadButton.setEnabled(enabled);
        }
    }

    public void setShowAnimationListener(ShowAnimationListener listener) {
        this.showAnimationListener = listener;
    }

    public void setListener(PreviewListener listener) {
        previewListener = listener;
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    public void setTopMode(int topMode) {
        // Sets the baseline mode and switches to it, so key events pass through until the mode
        // changes.
        this.topMode = topMode;
        setMode(topMode);
    }

	public void setWorkspaceDisplayOptions(AppSettingsState displayOptions) {
		// The listener is detached from the previous options before the new ones are attached, so
		// a replaced options object no longer triggers refreshes here.
		if(this.displayOptions != null) {
			this.displayOptions.removeListener(this.displayOptionsListener);
			this.displayOptions = null;
		}
		
		this.displayOptions = displayOptions;
		this.displayOptions.addListener(this.displayOptionsListener);
		
		refreshPanels();
	}

	public void setWorkspaceView(WorkspaceView workspaceView) {
		this.workspaceView = workspaceView;
		// desktopView comes from the workspace. refreshPanels, PanelState and hasPanelChanges all
		// depend on it being set.
		desktopView = workspaceView.getDesktopView();
	}

	/**
     * DropTarget
     */

	@Override
	public boolean canAcceptDrop(DragOperation dragOperation) {
		// Accepts only drags that this preview started, which are tile reorders.
		return dragOperation != null && dragOperation.source == this;
	}
	
	@Override
	public void drop(DragOperation dragOperation) {
		// A negative insert index falls back to the last tile.
		int dragOverIndex = placeholderManager.insertIndex;
		if (dragOverIndex < 0) {
			dragOverIndex = gridView.getChildCount() - 1;
		}
		
	    // Move the view to where it had been dropped
		View dropView = gridView.getChildAt(dragOverIndex);
		int[] fromXY = new int[2];
		// The window rectangle of the target tile is given to the drag view as its drop area
		// before the drop view is added.
		dropView.getLocationInWindow(fromXY);
		
		int right = fromXY[0] + dropView.getWidth();
		int bottom = fromXY[1] + dropView.getHeight();
		
	    Rect to = new Rect(fromXY[0], fromXY[1], right, bottom);
	    if (dragOperation != null) {
	    	dragOperation.dragView.setDropAreaRect(to);
	    	placeholderManager.addDropView(dragOperation);
	    }
	}

	@Override
	public void onDropEnd() {
	}

	@Override
	public void notifyDrop(DropTarget dropLocation, DragOperation d, boolean success) {
        // Shows the buttons again that onLongClick hid, whether or not the drop succeeded.
        uploadButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        
        // draggedIndex is read before restoreDraggedView is called.
        int oldIndex = placeholderManager.draggedIndex;
        placeholderManager.restoreDraggedView(success);
        
		if (dropLocation == this) {
		    int newIndex = placeholderManager.insertIndex;
		    // Moves the panel in both parallel lists. An insert index of -1 means the end. The
		    // home index then follows its panel: for example, [A, B, C, D] with home B and A moved
		    // to 2 gives [B, C, A, D] and home 0.
		    if (oldIndex != newIndex) {
		    if (panelState != null) {
			    Panel oldPanel = panelState.getPanel(oldIndex);
			    DesktopPanelView oldView = panelState.getPanelView(oldIndex);
			    Panel oldHomePanel = panelState.getPanel(panelState.homeIndex);
			    
	            panelState.panels.remove(oldIndex);
	            panelState.views.remove(oldIndex);
	            
                if (oldView != null) {
                    newIndex = newIndex == -1 ? panelState.getPanelCount() : newIndex;
                    panelState.panels.add(newIndex, oldPanel);
                    panelState.views.add(newIndex, oldView);
                }
                panelState.homeIndex = panelState.panels.indexOf(oldHomePanel);
		    }
		    }
		    refreshPanels();
		    
		} else if (dropLocation instanceof DeleteZone) {
			removePanel(oldIndex);
		}
		
		// The upload button is enabled again only when the snapshot now differs from the model.
		uploadButton.setEnabled(hasPanelChanges());
	}
	
	@Override
	public boolean isDragOver(DragOperation dragOperation) {
		return this.isShown();
	}

	@Override
	public boolean isDropDeferred(DragOperation dragOperation) {
		return false;
	}

	@Override
	public void onDragEnter2(DragOperation dragOperation) {
		// Placeholder tracking is turned on only while the manager's drag object reports the drag
		// as over it.
		placeholderManager.active = placeholderManager.dragObject.isDragOver(dragOperation);
	}

	@Override
	public void onDragOver(DragOperation dragOperation) {
	    placeholderManager.showPlaceholder(dragOperation);
	}

	@Override
	public void onDragLeave(DragOperation dragOperation) {
		placeholderManager.removePlaceholder();
	}

	@Override
	public View getDropTargetView() {
		return this;
	}
}
