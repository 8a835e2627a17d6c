/*
 * Draws a scaled-down preview of the home screen by painting the live panel, dock and workspace
 * buttons into this view's canvas, instead of copying bitmaps. One scale factor, the ratio of this
 * view's content width to the workspace width, applies to both axes. The panel's own background
 * can be drawn behind it, fitted to the preview, and a mock status bar can be drawn over the top
 * edge. The view redraws when display options change, and when a resizable icon it shows finishes
 * refreshing; both listeners are registered on attach and removed on detach.
 */
package com.quabevik.aqua.launcher.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.quabevik.aqua.launcher.app.HomePrefs;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.AppSettingsState;
import app.folder.FolderIconDrawable;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.util.LauncherUtils;
import com.quabevik.aqua.launcher.view.ResizableIconDrawable;
import com.quabevik.aqua.launcher.view.ViewUtils;

@SuppressLint("ViewConstructor")
public class DesktopPanelMirrorWithDecorView extends View implements ResizableIconDrawable.OnRefreshCompleteListener {
    private WorkspaceView workspaceView;
    private DesktopPanelView panelView;
    /**
     * Scratch buffer for view offsets that each draw call overwrites before reading.
     */
    private int[] pts = new int[2];
    private Matrix matrix = new Matrix();
    private final RectF renderRect = new RectF();

    /**
     * Any change to the display options redraws the preview.
     */
    private AppSettingsState.FilteredListener displayOptionsObserver = new AppSettingsState.FilteredListener(-1) {
        @Override
        public void onChanged(int flags) {
            DesktopPanelMirrorWithDecorView.this.invalidate();
        }
    };
    private AppSettingsState displayOptions;
    private int navigationHeight;
    private int dispHeight;
    private boolean expandNavigationHeight;
    private boolean drawPanelBg = true;
    private boolean drawStatusBar;
    private Drawable statusBarDrawable;
    private Drawable statsuBarDefBgDrawable;
    private Drawable statsuBarTransparentBgDrawable;

    /**
     * Navigation bar height and display height are read once here and later scale the extra space
     * under the panel background.
     */
    public DesktopPanelMirrorWithDecorView(Context context, WorkspaceView workspaceView, DesktopPanelView panelView, boolean expandNavigationHeight, boolean drawStatusBar) {
        super(context);
        this.workspaceView = workspaceView;
        this.panelView = panelView;
        Resources res = getResources();
        statusBarDrawable = res.getDrawable(R.drawable.mock_status_bar);
        statsuBarDefBgDrawable = res.getDrawable(R.drawable.shape_status_bar_def);
        statsuBarTransparentBgDrawable = res.getDrawable(R.drawable.status_bar_transparent_bg);
        displayOptions = workspaceView.getDisplayOptions();
        navigationHeight = LauncherUtils.getNavigationBarHeight(context);
        dispHeight = res.getDisplayMetrics().heightPixels;
        this.expandNavigationHeight = expandNavigationHeight;
        this.drawStatusBar = drawStatusBar;
    }
    
    public DesktopPanelMirrorWithDecorView(Context context, WorkspaceView workspaceView, DesktopPanelView panelView) {
        this(context, workspaceView, panelView, true, true);
    }
    
    public void setDrawPanelBg(boolean draw) {
        drawPanelBg  = draw;
    }
    
    /**
     * Returns the background drawable of the Panel stored in the panel view's tag, or null when
     * there is no panel, tag or background.
     */
    private Drawable getPanelBgDrawable() {
        if (panelView != null) {
            Panel panel = (Panel)panelView.getTag();
            if (panel != null && panel.getBackground() != null)
                return panel.getBackground().getDrawable();
        }
        return null;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        workspaceView.getDesktopView();
        
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        
        // Heights reuse the width ratio, so proportions are kept: a 270 px wide preview of a 1080
        // px workspace gives 0.25.
        float widthScale = ((float)(right - left)) / workspaceView.getWidth();
        
        View panelParent = (View)panelView.getParent();
        int scrollX = 0;
        if (panelParent != null)
            scrollX = panelParent.getScrollX();
        // The panel's root offset is corrected by its parent's horizontal scroll and by the
        // panel's own left edge.
        drawViewInWorkspace(canvas, panelView, widthScale, scrollX - panelView.getLeft(), 0);
        // Drawn after the panel so the dock appears above it, with the buttons on top.
        drawDockViewInWorkspace(canvas, widthScale, 0, 0);
        
        drawViewInWorkspace(canvas, workspaceView.getBuzzButton(), widthScale, 0, 0);
        drawViewInWorkspace(canvas, workspaceView.getMenuButton(), widthScale, 0, 0);
        if (workspaceView.getAppDawerButton() != null) {
            drawViewInWorkspace(canvas, workspaceView.getAppDawerButton(), widthScale, 0, 0);
        }
        
        if (workspaceView.getDisplayOptions().showIcons && drawStatusBar) {
            int barHeight = LauncherApplication.getInstance().getStatusBarHeight();
            // Bar height is scaled and rounded to the nearest pixel: a 72 px bar at 0.25 gives
            // (int)(18 + 0.5) = 18.
            statusBarDrawable.setBounds(
                    left, top, right, (int)(top + barHeight * widthScale + 0.5f));
            
            // The transparent background is used only when the platform supports transparent
            // system UI and the preference is on; the mock bar is drawn over either background.
            if (LauncherUtils.hasTransparentSystemUIFeature() && HomePrefs.WORKSPACE_DISPLAY_OPTION_STATUSBAR_TRANSPARENCY.getValue(workspaceView.getContext())) {
                statsuBarTransparentBgDrawable.setBounds(statusBarDrawable.getBounds());
                statsuBarTransparentBgDrawable.draw(canvas);
            } else {
                statsuBarDefBgDrawable.setBounds(statusBarDrawable.getBounds());
                statsuBarDefBgDrawable.draw(canvas);
            }
            statusBarDrawable.draw(canvas);
        }
        
    }
    
    /**
     * Unlike drawViewInWorkspace, this applies no padding translation and never draws a panel
     * background.
     */
    private void drawDockViewInWorkspace(Canvas canvas, float widthScale, final int xOffset, final int yOffset) {
        DockView dockView = workspaceView.getDockView();
        if (dockView.getVisibility() != View.VISIBLE)
            return;
        
        int x, y;
        
        // If the offset lookup throws, the dock is skipped rather than letting the exception
        // escape onDraw.
        try {
            View rootView = dockView.getRootView();
            ViewUtils.getOffsetInView(dockView, rootView, pts);
        } catch(Exception e) {
            return;
        }
        
        x = pts[0] + xOffset;
        y = pts[1] + yOffset;
        
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ViewUtils.getOffsetInView(dockView, dockView.getRootView(), pts);
            // On this API level the dock is drawn into a separate layer bounded by its scaled
            // rectangle.
            canvas.saveLayer(dockView.getLeft()*widthScale, (dockView.getTop()+pts[1])*widthScale, 
                    dockView.getRight()*widthScale, (dockView.getBottom()+pts[1])*widthScale, null, Canvas.ALL_SAVE_FLAG);
            
            canvas.rotate(360f);
            
            if(widthScale != 1f)
                canvas.scale(widthScale, widthScale);
            
            canvas.translate(x, y);
            dockView.draw(canvas);
            canvas.restore();
            
        } else {
            // Only the matrix is saved, so restore undoes the scale and translation.
            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            
            if(widthScale != 1f)
                canvas.scale(widthScale, widthScale);
            
            canvas.translate(x, y);
            dockView.draw(canvas);
            canvas.restore();
        }
    }
    
    private void drawViewInWorkspace(Canvas canvas, View targetView, float widthScale, final int xOffset, final int yOffset) {
        if (targetView.getVisibility() != View.VISIBLE)
            return;
        
        int x, y;
        
        try {
            View rootView = targetView.getRootView();
            ViewUtils.getOffsetInView(targetView, rootView, pts);
        } catch(Exception e) {
            return;
        }
        
        x = pts[0] + xOffset;
        y = pts[1] + yOffset;
        
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        
        // Padding is applied before scaling so it stays in preview pixels.
        canvas.translate(getPaddingLeft(), getPaddingTop());
        
        // The background is drawn only for a tagged panel while drawPanelBg is true.
        if (targetView instanceof DesktopPanelView && targetView.getTag() != null && drawPanelBg) {
            Drawable drawable = getPanelBgDrawable();
            // display mode 1: full screen
            if (drawable != null && displayOptions.rowCount == 1) {
                
                int drwawableWidth = drawable.getIntrinsicWidth();
                int drwawableHeight = drawable.getIntrinsicHeight();

                int w = getWidth() - getPaddingLeft() - getPaddingRight();
                int h = getHeight() - getPaddingTop() - getPaddingBottom();
                
                int additioalBottomSpace = 0;
                boolean transparencyOptionEnabled = HomePrefs.WORKSPACE_DISPLAY_OPTION_STATUSBAR_TRANSPARENCY.getValue(getContext());
                if (expandNavigationHeight && LauncherUtils.hasTransparentSystemUIFeature() && 
                        displayOptions.showIcons && transparencyOptionEnabled) {
                    // Extra space is the navigation bar height scaled to the preview: a 144 px bar
                    // with h = 480 on a 1920 px display adds 144 * 0.25 = 36.
                    additioalBottomSpace = (int)(navigationHeight * ((float)h / dispHeight));
                }
                
                renderRect.set(0, 0, drwawableWidth, drwawableHeight);
                // The image is fitted into the content area plus the extra space and then clipped
                // to the content area, so the part that would sit under the navigation bar is cut
                // off.
                ViewUtils.setFitCenterMatrix(drwawableWidth, drwawableHeight, w, h+additioalBottomSpace, matrix);
                ViewUtils.mapRectF(matrix, false, renderRect);

                // This nested save holds only the clip, so restoring it keeps the padding
                // translation for the view drawn next.
                canvas.save(Canvas.CLIP_SAVE_FLAG);
                canvas.clipRect(0, 0, w, h);

                drawable.setBounds((int)renderRect.left, (int)renderRect.top, (int)renderRect.right, (int)renderRect.bottom);
                drawable.draw(canvas);
                
                canvas.restore();
            }
        }
        
        // Scaling follows the background so the background is laid out in preview pixels and the
        // view in workspace pixels.
        if(widthScale != 1f)
            canvas.scale(widthScale, widthScale);
        
        canvas.translate(x, y);
        targetView.draw(canvas);
        canvas.restore();
    }
    
    @Override
    protected void onAttachedToWindow() {
        // Paired with onDetachedFromWindow so neither registry keeps a reference to a detached
        // view.
        displayOptions.addListener(displayOptionsObserver);
        
        ResizableIconDrawable.addRefreshCompleteListener(this);
        
        super.onAttachedToWindow();
    }
    
    @Override
    protected void onDetachedFromWindow() {
        if (displayOptions != null)
            displayOptions.removeListener(displayOptionsObserver);
        
        ResizableIconDrawable.removeRefreshCompleteListener(this);
        
        super.onDetachedFromWindow();
    }
    
    @Override
    public void onRefreshComplete(ResizableIconDrawable drawable) {
        
        // A refresh of the panel background always triggers a redraw.
        boolean needInvalidate = drawable == getPanelBgDrawable();
        
        if (panelView != null && !needInvalidate) {
            
            // An icon may sit inside a FakeAppIconDrawable or a FolderIconDrawable; when it is
            // that wrapper's icon or background, the wrapper's own callback is used to reach the
            // view that owns it.
            Drawable.Callback callback = drawable.getCallback();
            
            if (callback != null) {

                if (callback instanceof FakeAppIconDrawable) {
                    FakeAppIconDrawable fakeAppDrawable = (FakeAppIconDrawable)callback;
                    
                    if (drawable == fakeAppDrawable.getIconDrawable()) {
                        callback = fakeAppDrawable.getCallback();
                    }
                } else if (callback instanceof FolderIconDrawable) {
                    FolderIconDrawable folderIconDrawable = (FolderIconDrawable)callback;
                    if (drawable == folderIconDrawable.background)
                        callback = folderIconDrawable.getCallback();
                }
                
                if (callback instanceof View) {
                    View view = (View)callback;
                    // Redraws only for views that are direct children of the panel or of the dock,
                    // the views this preview paints.
                    needInvalidate = view.getParent() == panelView;
                    needInvalidate |= view.getParent() == workspaceView.getDockView() ? true : false;
                }
            }
        }
        
        if (needInvalidate)
            invalidate();
    }
}
