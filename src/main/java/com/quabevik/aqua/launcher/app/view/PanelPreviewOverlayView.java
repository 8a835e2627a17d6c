/*
 * Draws a scaled mock-up of the home screen for one desktop panel by redrawing the workspace's
 * live views onto its own canvas. It draws the panel, with its background image when rowCount is
 * 1, then the dock, the UI buttons and an optional fake status bar. Each source view is placed by
 * its offset within its root view and scaled by the ratio of this view's padded content size to
 * the workspace size. While attached, it listens for display-option changes and async icon loads.
 * It redraws when a load touches the panel background or an icon sitting in the panel or the dock.
 */
package com.quabevik.aqua.launcher.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.quabevik.aqua.launcher.app.AppSettingsState;
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.view.AsyncIconDrawable;
import com.quabevik.aqua.launcher.view.ViewUtils;

import java.lang.ref.WeakReference;

import app.folder.FolderIconDrawable;
import app.util3.CommonUtils2;

@SuppressLint("ViewConstructor")
public class PanelPreviewOverlayView extends View implements AsyncIconDrawable.DrawableLoadListener {
    /**
     * These scratch objects are reused on every draw. location is written by getOffsetInView in
     * both drawChildView and the dock code in onDraw.
     */
    private final RectF panelBounds = new RectF();
    private final int[] location = new int[2];
    private final Matrix matrix = new Matrix();

    private final Drawable mockStatusBarDrawable;
    private final Drawable statusBarDrawable;
    private final Drawable transparentStatusBarDrawable;

    private final WorkspaceView workspace;

    private final DesktopPanelView panelView;

    /**
     * Any display-option change delivered to this listener triggers a full redraw.
     */
    private final AppSettingsState.FilteredListener displayListener = new AppSettingsState.FilteredListener(-1) {
        @Override
        public void onChanged(int flags) {
            invalidate();
        }
    };

    private final AppSettingsState displayOptions;

    /**
     * statusBarHeight and screenHeight are read once at construction. They convert the real status
     * bar height into preview pixels.
     */
    private final int statusBarHeight;
    private final int screenHeight;
    private final boolean showDockPanel;
    private final boolean shiftOnLight;
    private boolean drawStatusBar;
    private boolean drawPanelBg = true;

    @SuppressLint("UseCompatLoadingForDrawables")
    public PanelPreviewOverlayView(Context context, WorkspaceView workspace, DesktopPanelView panelView, boolean showDockPanel, boolean shiftOnLight, boolean drawStatusBar) {
        super(context);
       
        this.workspace = workspace;
        this.panelView = panelView;

        Resources resources = getResources();

        this.mockStatusBarDrawable = resources.getDrawable(R.drawable.mock_status_bar);
        this.statusBarDrawable = resources.getDrawable(R.drawable.shape_status_bar_def);
        this.transparentStatusBarDrawable = resources.getDrawable(R.drawable.status_bar_transparent_bg);
        
        this.displayOptions = workspace.getDisplayOptions();
        this.statusBarHeight = CommonUtils2.getStatusBarHeight(getContext());
        this.screenHeight = resources.getDisplayMetrics().heightPixels;
        this.showDockPanel = showDockPanel;
        this.shiftOnLight = shiftOnLight;
        this.drawStatusBar = drawStatusBar;
    }

    /**
     * Returns null when there is no panel view, no Panel tag, or no background on the panel.
     */
    private Drawable getPanelBgDrawable() {
        if(panelView == null)
            return null;

        Panel panel = (Panel) panelView.getTag();
        if(panel == null || panel.getBackground() == null)
            return null;
         
        return panel.getBackground().getDrawable();
    }

    /**
     * Draws childView at its root-relative offset, shifted by xOffset. The padding translation is
     * applied before scaling, so padding stays in preview pixels while the view's offset is given
     * in workspace pixels. The method returns without drawing if the view is not visible or the
     * offset lookup throws.
     */
    private void drawChildView(Canvas canvas, View childView, float scaleFactor, float scaleFactorVert, int xOffset) {
        if(childView.getVisibility() != VISIBLE)
            return;
        
        try {
            ViewUtils.getOffsetInView(childView, childView.getRootView(), location);
        } catch (Exception e) {
            return;
        }

        int left = location[0] + xOffset;
        int top = location[1];

        canvas.save();

        canvas.translate(getPaddingLeft(), getPaddingTop());

        // The background is drawn only for a tagged DesktopPanelView and only when rowCount is 1.
        // It is drawn in unscaled preview coordinates, before the canvas is scaled.
        if(childView instanceof DesktopPanelView && childView.getTag() != null) {
            if(drawPanelBg) {
                Drawable panelBgDrawable = getPanelBgDrawable();
                if(panelBgDrawable != null && displayOptions.rowCount == 1) {
                    int bgIntrinsicWidth = panelBgDrawable.getIntrinsicWidth();
                    int bgIntrinsicHeight = panelBgDrawable.getIntrinsicHeight();
                    int childViewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                    int childViewHeight = getHeight() - getPaddingTop() - getPaddingBottom();

                    Boolean isTransparent = LauncherPrefsKeys.workspaceDisplayOptionStatusbarTransparency.getValue(getContext());
                    int extraHeight = 0;
                    // With a transparent status bar, the fit height grows by the status bar height
                    // scaled to the preview. For example, a content height of 800, a screen height
                    // of 2000 and a status bar of 60 give 800/2000*60 = 24.
                    if(showDockPanel && displayOptions.showIcons && isTransparent) {
                        extraHeight = (int)((float)childViewHeight / (float)screenHeight * (float)statusBarHeight);
                    }
                    
                    // In this branch isTransparent is false, so the first block left extraHeight
                    // at 0. The value becomes negative, for example -24 with the numbers above.
                    if(shiftOnLight) {
                        if(!isTransparent) {
                            // Shrinks the fit area by the status bar height scaled to preview
                            // size.
                            extraHeight = -(int)((float)childViewHeight / (float)screenHeight * (float)statusBarHeight);
                        }
                    }

                    panelBounds.set(0, 0, bgIntrinsicWidth, bgIntrinsicHeight);
                    // The intrinsic rect is fit-centred into the content width and the adjusted
                    // height, then mapped into preview coordinates. The clip below keeps an
                    // enlarged background inside the content area.
                    ViewUtils.setFitCenterMatrix(bgIntrinsicWidth, bgIntrinsicHeight, childViewWidth, childViewHeight + extraHeight, matrix);
                    ViewUtils.mapRectF(matrix, false, panelBounds);

                    canvas.save();
                    canvas.clipRect(0, 0, childViewWidth, childViewHeight);
                    panelBgDrawable.setBounds((int)panelBounds.left, (int)panelBounds.top, (int)panelBounds.right, (int)panelBounds.bottom);
                    panelBgDrawable.draw(canvas);
                    canvas.restore();
                }
            }
        }

        // Vertical scaling here uses scaleFactorVert, whereas the dock in onDraw is scaled by
        // scaleFactor on both axes.
        if (scaleFactor != 1.0f)
            canvas.scale(scaleFactor, scaleFactorVert);

        // The translate comes after the scale, so left and top are given in workspace pixels and
        // get scaled along with the view.
        canvas.translate(left, top);
        childView.draw(canvas);

        canvas.restore();
    }

    @Override
    protected void onAttachedToWindow() {
        displayOptions.addListener(displayListener);
        // The static list holds only a weak reference, so it does not keep this view from being
        // garbage collected.
        AsyncIconDrawable.listeners.add(new WeakReference<AsyncIconDrawable.DrawableLoadListener>(this));
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        if(displayOptions != null)
            displayOptions.removeListener(displayListener);

        // Only the first entry pointing at this view is removed. The loop breaks right after the
        // removal, so the iterator never advances over the modified list.
        for (WeakReference<AsyncIconDrawable.DrawableLoadListener> listener : AsyncIconDrawable.listeners) {
            if(listener.get() == this) {
                AsyncIconDrawable.listeners.remove(listener);
                break;
            }
        }

        AsyncIconDrawable.pruneListeners();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // A view that has not been laid out has nothing to draw.
        if (w <= 0 || h <= 0)
            return;

        int xStart = getPaddingLeft();
        int yStart = getPaddingTop();
        int xEnd = w - getPaddingRight();
        int yEnd = h - getPaddingBottom();

        if (panelView == null)
            return;

        View viewForScrollX = (View) panelView.getParent();
        // The panel is shifted by the parent's scroll minus its own left edge. For example,
        // scrollX 1080 with left 1080 gives 0, and scrollX 0 with left 1080 gives -1080.
        int xOffset = viewForScrollX != null ? viewForScrollX.getScrollX() : 0;

        // For example, a content width of 540 against a workspace width of 1080 gives a scale of
        // 0.5.
        float scaleFactor = (float)(xEnd - xStart) / workspace.getWidth();
        float scaleFactorVert = (float)(yEnd - yStart) / workspace.getHeight();

        drawChildView(canvas, panelView, scaleFactor, scaleFactorVert, xOffset - panelView.getLeft());

        // draw dock
        ViewGroup dock = workspace.getDockView();
        // The dock is skipped when it is missing, not visible, or its offset lookup throws.
        if (dock != null && dock.getVisibility() == View.VISIBLE) {
            try {
                ViewUtils.getOffsetInView(dock, dock.getRootView(), location);
            } catch (Exception e) {
                dock = null;
            }
        } else {
            dock = null;
        }

        if (dock != null) {
            int left = location[0];
            int top = location[1];

            canvas.save();

            // The dock is scaled by scaleFactor on both axes.
            if (scaleFactor != 1.0f)
                canvas.scale(scaleFactor, scaleFactor);
            canvas.translate(left, top);
            dock.draw(canvas);

            canvas.restore();
        }
        // draw dock

        // draw ui buttons
        drawChildView(canvas, workspace.getBuzzButton(), scaleFactor, scaleFactorVert, 0);
        // The buzz and menu buttons are passed without a null check. Only the app drawer button is
        // checked for null.
        drawChildView(canvas, workspace.getMenuButton(), scaleFactor, scaleFactorVert, 0);
        if (workspace.getAppDawerButton() != null) {
            drawChildView(canvas, workspace.getAppDawerButton(), scaleFactor, scaleFactorVert, 0);
        }
        // draw ui buttons

        // draw status bar
        AppSettingsState displayOptions = workspace.getDisplayOptions();
        boolean showLauncherIcons = displayOptions.showIcons;
        // The status bar height is scaled by the horizontal factor and rounded by adding 0.5. For
        // example, 72 px at 0.5 gives 36. The matching background is drawn first and the mock
        // overlay on top of it.
        if (showLauncherIcons && drawStatusBar) {
            int statusbarHeight = CommonUtils2.getStatusBarHeight(getContext());
            mockStatusBarDrawable.setBounds(xStart, yStart, xEnd, (int)(yStart + (statusbarHeight * scaleFactor) + 0.5F));
            if (LauncherPrefsKeys.workspaceDisplayOptionStatusbarTransparency.getValue(workspace.getContext())) {
                transparentStatusBarDrawable.setBounds(mockStatusBarDrawable.getBounds());
                transparentStatusBarDrawable.draw(canvas);
            } else {
                statusBarDrawable.setBounds(mockStatusBarDrawable.getBounds());
                statusBarDrawable.draw(canvas);
            }
            mockStatusBarDrawable.draw(canvas);
        }
        // draw status bar

    }

    @Override
    public void onDrawableUpdated(AsyncIconDrawable drawable) {
        // Decides whether a finished async load affects this preview. It checks for the panel
        // background itself, or for an icon whose owning view is a direct child of the panel or
        // the dock.
        boolean panelBgDrawableUpdated = false;
        Drawable panelBgDrawable = getPanelBgDrawable();
        if(drawable == panelBgDrawable) {
            panelBgDrawableUpdated = true;
        }

        boolean shouldInvalidatePanelIcons = false;
        if(panelView != null && !panelBgDrawableUpdated) {
            // If the drawable is the source icon of a FakeAppIconDrawable or the background of a
            // FolderIconDrawable, the check follows to that wrapper's callback, which may be the
            // icon view.
            Drawable.Callback callback = drawable.getCallback();
            if (callback != null) {
                if(callback instanceof FakeAppIconDrawable) {
                    FakeAppIconDrawable fdrawable = (FakeAppIconDrawable) callback;
                    if (drawable == fdrawable.sourceIcon) {
                        callback = fdrawable.getCallback();
                    }
                }
                else if(callback instanceof FolderIconDrawable) {
                    FolderIconDrawable fbdrawable = (FolderIconDrawable)callback;
                    if(drawable == fbdrawable.background) {
                        callback = fbdrawable.getCallback();
                    }
                }

                if (callback instanceof View) {
                    View callbackView = (View) callback;
                    // Only direct children of panelView or of the dock count. Views nested deeper
                    // do not trigger a redraw.
                    shouldInvalidatePanelIcons = callbackView.getParent() == panelView;
                    boolean shouldInvalidateDockIcons = callbackView.getParent() == workspace.getDockView();
                    shouldInvalidatePanelIcons |= shouldInvalidateDockIcons;
                }
            }
        }

        if(panelBgDrawableUpdated || shouldInvalidatePanelIcons)
            invalidate();
    }

    /**
     * The change takes effect on the next draw. This setter does not invalidate.
     */
    public void setDrawPanelBg(boolean value) {
        drawPanelBg = value;
    }
}
