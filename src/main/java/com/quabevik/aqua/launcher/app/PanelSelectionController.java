/*
 * Runs the home screen's panel-editing and panel-selection modes. Entering either mode shrinks the
 * desktop pager and dock through WorkspaceLayoutMetrics, gives every DesktopPanelView a preview
 * background and sends taps on a panel to panelClickListener instead of to its children;
 * restoreDesktop and exitPanelSelection undo these steps. isAnimating is shared by all of them: it
 * is set on entry, gates restoreDesktop and tells the shrink animation's end handler whether a
 * restore already ran. When the display option rowCount is 1, the multi-panel background is faded
 * out and the workspace crossfades to gray, and restoring reverses both. Selection mode also shows
 * icons of the items being placed and an append page that adds panels up to maxPanelCount.
 */
package com.quabevik.aqua.launcher.app;

import app.launcher.pageeffect.PageEffectFactory;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quabevik.appwidget.LauncherAppWidgetProviderInfo;
import com.quabevik.aqua.launcher.app.iconloader.IconLoaderBase;
import com.quabevik.aqua.launcher.app.view.DesktopMultiPanelBgView;
import com.quabevik.aqua.launcher.app.view.DesktopPanelView;
import com.quabevik.aqua.launcher.app.view.DesktopView;
import com.quabevik.aqua.launcher.app.view.DockPanelBgView;
import com.quabevik.aqua.launcher.app.view.FooterEditorHomeScreenView;
import com.quabevik.aqua.launcher.app.view.HeaderEditorHomeScreenView;
import com.quabevik.aqua.launcher.app.view.PageChangeCallback;
import com.quabevik.aqua.launcher.app.view.WorkspaceLayoutMetrics;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.ApplicationData;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.Desktop;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.view.EditorHomeScreenFader;
import com.quabevik.aqua.launcher.view.PagedView;
import com.quabevik.aqua.launcher.view.ViewUtils;

import logging.ErrorLogger;
import app.folder.FolderIconDrawable;
import app.fenrevio.icons.IconManager;
import app.fenrevio.icons.IconUtils;
import app.launcher.pageeffect.ScaleEffect;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * PanelSelectionController는 패널 선택/추가 모드의 진입, 퇴장, 상태 관리를 담당한다.
 */
public class PanelSelectionController {

    /**
     * Length in ms of each TransitionDrawable crossfade between transparent and gray on the
     * workspace background.
     */
    public static final int TRANSITION_DURATION = (int) TimeUnit.MILLISECONDS.toMillis(250);
    /**
     * Delay in ms before postDelayedTransition rescales the preview pager, leaving time for the
     * footer's new height to apply.
     */
    public static final long DELAY_SHORT = TimeUnit.MILLISECONDS.toMillis(50);
    /**
     * Start delay in ms for the shrink animations of both the desktop pager and the dock
     * background.
     */
    public static final long DELAY_LONG = TimeUnit.MILLISECONDS.toMillis(150);

    /**
     * Every method reads this without a null check, so it must be set before any call.
     */
    public WorkspaceView workspace;
    public BottomPanelController callback;
    /**
     * Request for the current selection, or null outside it; addPanel appends new panels to it and
     * collectSelectionState fills its rects.
     */
    public AppDrawerPresenter.DropRequest selectionState;
    /**
     * Receives a panel tap only when that panel is the current page; startPanelEditing clears it.
     */
    public View.OnClickListener itemClickListener;

    /**
     * Image page placed last in the desktop pager that calls addPanel when tapped; null when
     * absent.
     */
    public View appendButton;
    public boolean panelSelectionVisible;
    /**
     * Page cap used by addAppendButton and addPanel: the append page is shown only while the pager
     * has fewer children than this.
     */
    public int maxPanelCount;
    /**
     * True from entry until restoreDesktop runs; restoreDesktop returns at once while it is false,
     * so a second restore does nothing.
     */
    public boolean isAnimating = false;
    /**
     * Multi-panel background that is faded out on entry and faded back in on restore, and only
     * when rowCount is 1.
     */
    public DesktopMultiPanelBgView panelBackground;
    /**
     * Kept so a repeated startPanelEditing removes the previous footer listener instead of
     * stacking another one.
     */
    private PageChangeCallback editingPageListener;

    /**
     * Registered only by startPanelSelection. When the page reached is not a panel (the append
     * page), the panel and workspace backgrounds are hidden, and then the dock background and
     * add-on button are updated for that page.
     */
    public final PageChangeCallback desktopPageListener = new PageChangeCallback(item -> {
        if (!(workspace.getDesktopView().getChildAt(item) instanceof DesktopPanelView)) {
            panelBackground.setVisibility(View.INVISIBLE);
            workspace.setBackground(null);
        }
        updateDockBackground();
        updateAddButtonState();
    });

    /**
     * While true, every panel tap is ignored.
     */
    public boolean clickBlocked = false;

    /** Hooks a caller sets around panel editing; onFinish runs when a page sync ends it (PageSyncAction). */
    public final Callbacks callbacks = new Callbacks();

    /**
     * onFinish defaults to a no-op that just returns Unit, so it can be invoked before a caller
     * replaces it.
     */
    public static final class Callbacks {
        public kotlin.jvm.functions.Function0<kotlin.Unit> onFinish = () -> kotlin.Unit.INSTANCE;
    }

    /**
     * A tap on a panel that is not the current page does nothing here, and taps reach
     * itemClickListener only when one is set.
     */
    public final View.OnClickListener panelClickListener = v -> {
        if (clickBlocked) return;
        DesktopView dv = workspace.getDesktopView();
        if (dv.indexOfChild(v) == dv.getCurrentPage() && itemClickListener != null) {
            itemClickListener.onClick(v);
        }
    };

    /**
     * Maps the animated fraction to a 0–255 alpha, truncating: 0.5 gives 127. It applies to every
     * pager child that has a background, including the append page.
     */
    public class BackgroundAlphaListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            final float value = (Float) (animation.getAnimatedValue());
            final int alpha = (int) (value * 255f);
            ViewGroup padDesktopView = workspace.getDesktopView();
            for (int i = 0; i < padDesktopView.getChildCount(); i++) {
                View view = padDesktopView.getChildAt(i);
                Drawable bg = view.getBackground();
                if (bg != null) {
                    bg.setAlpha(alpha);
                    bg.invalidateSelf();
                }
            }
        }
    }

    /**
     * Also shows the floating icon again, which startPanelSelection hides.
     */
    public void clearSelectionState() {
        selectionState = null;
        workspace.setVisibleFloatingIconAndGestureExclusion(true);
    }

    /**
     * The icon may be null, which leaves an empty ImageView. The tag holds the item or widget info
     * so that collectSelectionState can key each icon's screen bounds by it.
     */
    public final void addPreviewIcon(Context context, ViewGroup desktopPreviewContainer, Drawable icon, Object info) {
        RelativeLayout.LayoutParams previewLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        previewLayout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        ImageView iconView = new ImageView(context);
        iconView.setImageDrawable(icon);
        iconView.setTag(info);
        desktopPreviewContainer.addView(iconView, previewLayout);
    }

    /**
     * Clears only DesktopPanelView backgrounds, then detaches the dock background from the pager
     * so it no longer draws the panel image.
     */
    public final void clearPanelBackgrounds() {
        ViewGroup desktopView = workspace.getDesktopView();
        for (int i = 0; i < desktopView.getChildCount(); i++) {
            View view = desktopView.getChildAt(i);
            if (view instanceof DesktopPanelView) {
                view.setBackground(null);
            }
        }
        DockPanelBgView dockBg = workspace.findViewById(R.id.dock_bg);
        dockBg.setBackground(null);
        dockBg.setDesktopView(null);
        dockBg.invalidate();
    }

    /**
     * Undoes attachPanelListeners: children of panels and the dock get touches again and the page
     * indicator is re-enabled.
     */
    public final void resetPanelTouchState() {
        ViewGroup desktopView = workspace.getDesktopView();
        for (int i = 0; i < desktopView.getChildCount(); i++) {
            View v = desktopView.getChildAt(i);
            if (v instanceof DesktopPanelView) {
                DesktopPanelView panelView = (DesktopPanelView) v;
                panelView.setOnClickListener(null);
                panelView.setSendTouchEventToChildren(true);
            }
        }
        workspace.getDockView().setSendTouchEventToChildren(true);
        ViewUtils.setEnabledRecursive(workspace.findViewById(R.id.indicator_container), true);
    }

    /**
     * Returns with no change while the header or footer is missing; otherwise the header is the
     * view that gets shrunk, with no separate overlay.
     */
    public void startEditing(EditorHomeScreenFader fader, boolean withAnimation) {
        HeaderEditorHomeScreenView headerView = fader.getHeader();
        FooterEditorHomeScreenView footerView = fader.getFooter();
        if (headerView == null || footerView == null) return;

        startPanelEditing(footerView, headerView, null, withAnimation);
    }

    /**
     * Also keeps the footer's page count and selected dot in step with the pager for as long as
     * editing lasts.
     */
    public final void startPanelEditing(FooterEditorHomeScreenView footerView, View shrinkView, View overlayView, boolean withAnimation) {
        itemClickListener = null;
        DesktopView dv = workspace.getDesktopView();
        int pageCount = dv.getChildCount();
        // Clamps a stale current page to the last one: with 3 pages and current page 5, pos
        // becomes 2.
        final int pos = pageCount <= dv.getCurrentPage() ? pageCount - 1 : dv.getCurrentPage();
        dv.setCurrentPage(pos);
        footerView.setPageCount(pageCount);

        if (editingPageListener != null) {
            dv.listeners.remove(editingPageListener);
        }
        // Reads the live child count and page on each change, so the footer follows pages that are
        // added while editing.
        PageChangeCallback listener = new PageChangeCallback(selectedPosition -> {
            footerView.setPageCount(dv.getChildCount());
            footerView.setSelectedPosition(dv.getCurrentPage());
        });
        dv.listeners.add(listener);
        editingPageListener = listener;

        // With an overlay, that overlay takes the touch blocking and the shrink layout; without
        // one, the footer does, and selection is marked visible.
        if (overlayView != null) {
            beginPanelTransition(shrinkView, overlayView, withAnimation);
        } else {
            panelSelectionVisible = true;
            beginPanelTransition(shrinkView, footerView, withAnimation);
        }
        hidePanelBackground();
        attachPanelListeners();
    }

    /**
     * The shrink height defaults to 1% of the workspace height and becomes the shrink view's
     * layout height when a shrink view is given. With withAnimation false, this method applies no
     * scale to the pager or dock.
     */
    public final void beginPanelTransition(View shrinkView, View overlayView, boolean withAnimation) {
        overlayView.setOnTouchListener(ConsumeTouchListener.CONSUME_TOUCH_SECOND);
        int shrinkHeight = getSmallOffset();
        if (shrinkView != null) {
            shrinkView.setOnTouchListener(ConsumeTouchListener.CONSUME_TOUCH_SECOND);
            shrinkHeight = shrinkView.getLayoutParams().height;
        }
        // Must be set before any scaling, because restoreDesktop and the shrink animation's end
        // handler both read it.
        isAnimating = true;
        HomeActivity.Companion.refreshViews(workspace);
        workspace.setEnableGestureDetection(false);
        DesktopView desktopView = workspace.getDesktopView();
        // Turns off cycle scrolling so the edited pages do not wrap, and swaps in ScaleEffect
        // until restoreDesktop reloads the effect from preferences.
        desktopView.setScrollingEnabled(true);
        desktopView.setUseMatrixForLayoutScale(true);
        desktopView.setEnableCycleScrolling(false);
        desktopView.setScrollTransitionEffect(new ScaleEffect());
        DockPanelBgView dockView = workspace.findViewById(R.id.dock_bg);
        if (withAnimation) {
            animateDesktopScale(desktopView, overlayView, dockView, shrinkHeight, true);
        }

        // With no pager argument, backgrounds go onto the workspace pager and the dock background
        // is refreshed too.
        updatePanelBackgrounds(null, null);
        // The alpha fade and the rowCount-1 crossfade run only when a shrink view exists, which is
        // the case for startEditing.
        if (shrinkView != null) {
            ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
            animator.addUpdateListener(new BackgroundAlphaListener());
            animator.start();
            if (workspace.getDisplayOptions().rowCount == 1) {
                panelBackground.animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Skips the hide if restoreDesktop has already run, because restore makes
                        // this background visible again.
                        if (!isAnimating) return;
                        panelBackground.setVisibility(View.INVISIBLE);
                    }
                }).start();
                // Crossfades the workspace from transparent to gray over TRANSITION_DURATION;
                // restore reverses it only while it is still the workspace background.
                TransitionDrawable crossfader = new TransitionDrawable(new Drawable[]{
                        new ColorDrawable(Color.TRANSPARENT),
                        new ColorDrawable(workspace.getResources().getColor(R.color.gray_e6e6e6))
                });
                workspace.setBackground(crossfader);
                crossfader.startTransition(TRANSITION_DURATION);
            }
        }
    }

    /**
     * Calls restoreDesktop first, which does nothing if already restored. It then hides the
     * overlay, removes the views of panels added during selection, detaches listeners and touch
     * routing, and clears the selection.
     */
    public void exitPanelSelection() {
        restoreDesktop(true);
        PagedView desktopView = workspace.getDesktopView();
        panelSelectionVisible = false;
        if (appendButton != null) {
            desktopView.removeView(appendButton);
            appendButton = null;
        }
        View overlay = workspace.findViewById(R.id.desktop_panel_selection_overlay);
        overlay.setVisibility(View.GONE);
        DesktopView desktop = workspace.getDesktopView();
        // Only panels whose id is still ID_UNDEFINED lose their views; panels with an assigned id
        // stay in the pager.
        if (selectionState != null) {
            for (Panel item : selectionState.panels) {
                if (item.getId() != AbsItem.ID_UNDEFINED) {
                    continue;
                }
                desktop.removeView(desktop.findViewWithTag(item));
            }
        }
        desktopView.listeners.remove(desktopPageListener);
        resetPanelTouchState();
        clearSelectionState();
        // Fades every panel background from full alpha to zero.
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
        animator.addUpdateListener(new BackgroundAlphaListener());
        animator.start();
        if (workspace.getDisplayOptions().rowCount == 1) {
            panelBackground.setVisibility(View.VISIBLE);
            panelBackground.setAlpha(0);
            panelBackground.animate().alpha(1.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    panelBackground.animate().setListener(null);
                }
            }).start();
            // Reverses the crossfade only while the workspace background is still a
            // TransitionDrawable.
            Drawable drawable = workspace.getBackground();
            if (drawable instanceof TransitionDrawable) {
                ((TransitionDrawable) drawable).reverseTransition(TRANSITION_DURATION);
            }
        }
        ((ViewGroup) workspace.findViewById(R.id.added_item_preview)).removeAllViews();
    }

    /**
     * Returns the pager and dock to full size, reloads the page effect and cycle-scrolling
     * preferences, and removes the append page and page listeners. withAnimation picks an animated
     * or an immediate return.
     */
    public final void restoreDesktop(boolean withAnimation) {
        if (!isAnimating) return;
        isAnimating = false;

        DesktopView desktopView = workspace.getDesktopView();
        // Cancels the shrink animation so that its end handler does not apply a layout scale after
        // this reset.
        desktopView.animate().cancel();

        Context context = workspace.getContext();
        desktopView.setScrollTransitionEffect(PageEffectFactory.create(
                HomePrefs.DESKTOP_TRANSITION_EFFECT.getValue(context).intValue()));
        // The layout scale is read before being reset to 1 so the view scale can start there: with
        // 0.8, the pager is set to view scale 0.8 and animates to 1, with no visible jump.
        float layoutScale = desktopView.getLayoutScale();
        desktopView.setUseMatrixForLayoutScale(false);
        desktopView.setLayoutScale(1f);

        if (withAnimation) {
            desktopView.setScaleX(layoutScale);
            desktopView.setScaleY(layoutScale);
            desktopView.animate().setStartDelay(0).scaleX(1f).scaleY(1f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    workspace.getDesktopView().animate().setListener(null);
                    workspace.setBackground(null);
                    clearPanelBackgrounds();
                    workspace.refreshCurrentPage();
                }
            }).translationY(0f).start();
        } else {
            desktopView.setScaleX(1f);
            desktopView.setScaleY(1f);
            workspace.setBackground(null);
            clearPanelBackgrounds();
            workspace.refreshCurrentPage();
        }

        workspace.setEnableGestureDetection(true);
        desktopView.setScrollingEnabled(true);
        desktopView.setEnableCycleScrolling(HomePrefs.WORKSPACE_DISPLAY_OPTION_CYCLE.getValue(context).booleanValue());
        View dockBg = workspace.findViewById(R.id.dock_bg);
        // Cancels any running dock animation before resetting it to full size and no offset.
        dockBg.animate().cancel();

        if (withAnimation) {
            dockBg.animate().setStartDelay(0).scaleX(1f).scaleY(1f).translationY(0).start();
        } else {
            dockBg.setScaleX(1f);
            dockBg.setScaleY(1f);
            dockBg.setTranslationY(0);
        }

        panelSelectionVisible = false;
        if (appendButton != null) {
            desktopView.removeView(appendButton);
            appendButton = null;
        }

        // Removes both page listeners; editingPageListener is set to null so the next
        // startPanelEditing registers a fresh one.
        desktopView.listeners.remove(desktopPageListener);
        if (editingPageListener != null) {
            desktopView.listeners.remove(editingPageListener);
            editingPageListener = null;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
        animator.addUpdateListener(new BackgroundAlphaListener());
        animator.start();
        // Cancels any pending hide so its end handler cannot make the background invisible again
        // after this fade-in.
        if (workspace.getDisplayOptions().rowCount == 1) {
            panelBackground.animate().cancel();
            panelBackground.setVisibility(View.VISIBLE);
            panelBackground.setAlpha(0);
            panelBackground.animate().alpha(1.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    panelBackground.animate().setListener(null);
                }
            }).start();
            Drawable drawable = workspace.getBackground();
            if (drawable instanceof TransitionDrawable) {
                ((TransitionDrawable) drawable).reverseTransition(TRANSITION_DURATION);
            }
        }
        ((ViewGroup) workspace.findViewById(R.id.added_item_preview)).removeAllViews();
    }

    /**
     * Only acts when rowCount is 1. It fades the multi-panel background out and crossfades the
     * workspace to a gray colour resource different from the one used in selection mode.
     */
    public void hidePanelBackground() {
        if (workspace.getDisplayOptions().rowCount != 1) {
            return;
        }

        panelBackground.animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                panelBackground.setVisibility(View.INVISIBLE);
            }
        }).start();
        TransitionDrawable crossfader = new TransitionDrawable(new Drawable[]{
                new ColorDrawable(Color.TRANSPARENT),
                new ColorDrawable(workspace.getResources().getColor(R.color.gray_ababab))
        });
        workspace.setBackground(crossfader);
        crossfader.startTransition(TRANSITION_DURATION);
    }

    /**
     * With pad null it uses the workspace pager through setPanelBackground and also refreshes the
     * dock. With pad given it does nothing unless dock is given too, and then each image spans pad
     * plus dock height: 1600 + 300 gives 1900.
     */
    public void updatePanelBackgrounds(DesktopView pad, DockPanelBgView dock) {
        ViewGroup desktopView = (pad != null ? pad : workspace.getDesktopView());
        for (int i = 0; i < desktopView.getChildCount(); i++) {
            View view = desktopView.getChildAt(i);
            if (view instanceof DesktopPanelView) {
                Panel item = (Panel) view.getTag();
                if (pad == null) {
                    setPanelBackground(item, view);
                } else if (dock != null) {
                    int padHeight = desktopView.getHeight();
                    int dockHeight = dock.getHeight();
                    applyPanelBackground(item, view, dock, desktopView.getWidth(), padHeight + dockHeight);
                }
            }
        }

        if (pad == null) {
            updateDockBackground();
        }
    }

    /**
     * Does nothing for a null item. A panel with no background icon gets an outline resource. When
     * the icon has a stored uri with crop params, its bitmap is loaded through IconManager;
     * otherwise the icon's own drawable is used. If that drawable is null or an IOException is
     * logged, the view keeps its old background.
     */
    public final void applyPanelBackground(Panel item, View view, DockPanelBgView dock, int width, int height) {
        if (item == null) return;
        Icon bg = IconUtils.copyIcon(item.getBackground());
        if (bg != null) {
            // Only a stored image (Icon.MyIcon) has a uri; a theme's background not stored yet (a
            // bitmap, as in the install wizard's preview) is drawn as it is.
            Uri uri = bg instanceof Icon.MyIcon ? ((Icon.MyIcon) bg).getUri() : null;
            try {
                Resources resources = dock.getResources();
                IconManager iconManager = LauncherApplication.Companion.requireInstance().getIconManager();
                Drawable backgroundDrawable = bg.getDrawable();
                if (uri != null && IconUtils.hasCropParams(uri)) {
                    IconLoaderBase.BitmapResult result = iconManager.loadIconResult(uri.toString());
                    if (result != null) {
                        backgroundDrawable = new BitmapDrawable(resources, result.bitmap);
                    }
                }
                // OffsetDrawable is sized to the full width and height passed in, with offset 0.
                if (backgroundDrawable != null) {
                    view.setBackground(new OffsetDrawable(backgroundDrawable, width, height, 0));
                }
            } catch (IOException e) {
                ErrorLogger.logError(e);
            }
        } else {
            view.setBackgroundResource(getPreviewOutlineRes());
        }
    }

    /**
     * Always leaves selectionState non-null. It adds the append page only while below
     * maxPanelCount and when none exists; the page carries a new Panel holding a copy of the last
     * panel's background.
     */
    public void addAppendButton(Context context, DesktopView dv) {
        if (selectionState == null) {
            selectionState = new AppDrawerPresenter.DropRequest();
        }

        if (dv.getChildCount() < maxPanelCount && appendButton == null) {
            ImageView view = new ImageView(context);
            view.setImageResource(R.drawable.panel_select_panel_append_button);
            view.setScaleType(ImageView.ScaleType.CENTER);
            view.setBackgroundResource(R.drawable.bg_selector_preview_outline);
            view.setOnClickListener(v -> addPanel());

            // Added last, so it is the final page after all panels.
            dv.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            Desktop desktop = (Desktop) dv.getTag();
            // Reads the last panel from the Desktop model, not from the pager views.
            Panel lastPanel = (Panel) desktop.getChildAt(desktop.getChildCount() - 1);

            Panel fake = new Panel();
            if (lastPanel != null) {
                fake.setBackground(IconUtils.copyIcon(lastPanel.getBackground()));
            }
            view.setTag(fake);
            appendButton = view;
        }
    }

    /**
     * 마지막 패널을 본떠 새 패널을 추가하고 그 페이지로 이동한다.
     */
    public final void addPanel() {
        // Copies the grid size and background of the last model panel and records the new panel in
        // selectionState.panels, so that exitPanelSelection removes its view while its id is still
        // ID_UNDEFINED.
        DesktopView dv = workspace.getDesktopView();
        Desktop desktop = (Desktop) dv.getTag();
        float layoutScale = dv.getLayoutScale();
        Panel lastPanel = (Panel) desktop.getChildAt(desktop.getChildCount() - 1);

        Panel panel = new Panel();
        panel.setGridSize(lastPanel.getNumXCells(), lastPanel.getNumYCells());
        panel.setBackground(IconUtils.copyIcon(lastPanel.getBackground()));

        if (selectionState != null) {
            selectionState.panels.add(panel);
        }

        // The append page's index, which the new panel takes: with 3 panels plus the append page,
        // position is 3 and the append page moves to 4.
        int position = dv.getChildCount() - 1;
        DesktopPanelView view = dv.createPanelView(panel);
        view.setSendTouchEventToChildren(false);
        view.setOnClickListener(panelClickListener);

        setPanelBackground(panel, view);
        dv.addView(view, dv.getChildCount() - 1);
        // Counts pages other than the append page: with maxPanelCount 5, adding a fifth panel
        // gives 6 children, 6 - 1 = 5 ≥ 5, so the append page is removed.
        if (appendButton != null && dv.getChildCount() - 1 >= maxPanelCount) {
            dv.removeView(appendButton);
            appendButton = null;
        }
        dv.setCurrentPage(position);

        // Runs the page listener directly so the dock background and add-on button match the new
        // page at once.
        desktopPageListener.onScrolled(dv, dv.getScrollX(), dv.getMaxScrollX());

        // The new panel grows from 40% of the layout scale while fading in: with layout scale 0.8
        // it starts at 0.32.
        float initialScale = layoutScale * 0.4f;
        view.setScaleX(initialScale);
        view.setScaleY(initialScale);
        view.setAlpha(0.0f);
        view.animate().scaleX(layoutScale).scaleY(layoutScale).alpha(1.0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Posted so backgrounds are recomputed after the pager lays out the new page.
                workspace.getDesktopView().post(() -> updatePanelBackgrounds(null, null));
            }
        }).start();
    }

    /**
     * The dock draws the pager's panel image only when rowCount is 1 and the dock has been
     * measured; a height of 0 falls back to the outline shape.
     */
    public final void updateDockBackground() {
        DockPanelBgView dockBg = workspace.findViewById(R.id.dock_bg);
        int dockHeight = dockBg.getHeight();

        boolean isMultiPanel = workspace.getDisplayOptions().rowCount == 1;
        if (isMultiPanel && dockHeight > 0) {
            dockBg.bindDesktopView(workspace.getDesktopView());
            dockBg.invalidate();
        } else {
            dockBg.setBackgroundResource(R.drawable.shape_dock_preview_outline_normal);
        }
    }

    /**
     * Inverse of resetPanelTouchState: panels keep touches from their children so taps reach
     * panelClickListener, and the dock and page indicator stop taking input.
     */
    public final void attachPanelListeners() {
        ViewGroup desktopView = workspace.getDesktopView();
        for (int i = 0; i < desktopView.getChildCount(); i++) {
            View child = desktopView.getChildAt(i);
            if (child instanceof DesktopPanelView) {
                DesktopPanelView panelView = (DesktopPanelView) child;
                panelView.setOnClickListener(panelClickListener);
                panelView.setSendTouchEventToChildren(false);
            }
        }

        workspace.getDockView().setSendTouchEventToChildren(false);
        ViewUtils.setEnabledRecursive(workspace.findViewById(R.id.indicator_container), false);
    }

    /**
     * When rowCount is 1 the image spans pager height plus dock height; otherwise the panel gets
     * an outline resource.
     */
    public final void setPanelBackground(Panel item, View view) {
        if (workspace.getDisplayOptions().rowCount == 1) {
            DockPanelBgView dockBg = workspace.findViewById(R.id.dock_bg);
            int padWidth = workspace.getDesktopView().getWidth();
            int padHeight = workspace.getDesktopView().getHeight();
            int dockHeight = dockBg.getHeight();
            applyPanelBackground(item, view, dockBg, padWidth, padHeight + dockHeight);
        } else {
            view.setBackgroundResource(getPreviewOutlineRes());
        }
    }

    /**
     * shrinkView's layout height becomes the space below the shrunk pager, falling back to a
     * dimension resource when it is 0 or negative. The pager animates through its view scale; at
     * the end that scale moves into the layout scale and the view scale goes back to 1, so the
     * size on screen stays the same.
     */
    public final void animateDesktopScale(DesktopView desktopView, View shrinkView, View dockView, int shrinkHeight, boolean setListener) {
        int desktopShrinkHeight = shrinkView.getLayoutParams().height;
        if (desktopShrinkHeight <= 0) {
            desktopShrinkHeight = desktopView.getContext().getResources().getDimensionPixelOffset(R.dimen.height_footer_editor_home_screen_view_with_style_icon_frame);
        }
        WorkspaceLayoutMetrics metrics = WorkspaceLayoutMetrics.computeMetrics(workspace, dockView, desktopShrinkHeight, shrinkHeight, setListener);

        desktopView.setPivotX(metrics.pivotX);
        desktopView.setPivotY(metrics.translationX);
        desktopView.animate().cancel();
        desktopView.animate().setStartDelay(DELAY_LONG).scaleX(metrics.scale).scaleY(metrics.scale)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // restoreDesktop ran during the animation and left this scale in place, so
                        // isAnimating is set again just so that an immediate restore can pass its
                        // guard.
                        if (!isAnimating) {
                            isAnimating = true;
                            restoreDesktop(false);
                        } else {
                            animation.removeListener(this);
                            desktopView.setLayoutScale(metrics.scale);
                            desktopView.setScaleX(1.0f);
                            desktopView.setScaleY(1.0f);
                        }
                    }
                }).start();
        // The dock uses the same delay and scale as the pager and shifts by translationY so it
        // stays below the shrunk pages.
        dockView.animate().cancel();
        dockView.animate().setStartDelay(DELAY_LONG).scaleX(metrics.scale).scaleY(metrics.scale)
                .translationY(metrics.translationY).start();
    }

    /**
     * Enabled only when the current page is a panel, so it is off on the append page.
     */
    public final void updateAddButtonState() {
        DesktopView desktopView = workspace.getDesktopView();
        View currentView = desktopView.getChildAt(desktopView.getCurrentPage());
        workspace.findViewById(R.id.add_on_panel_button).setEnabled(currentView instanceof DesktopPanelView);
    }

    /**
     * Applies the shrink at once, with no animation. Without shrinkView the metrics come from
     * WorkspaceLayoutMetrics. With it, for height 1000, width 600, dock 200, desktopShrinkHeight
     * 300 and shrinkHeight 20: bottom = 280, remaining = 720, scale = (720 − 40) / 1000 = 0.68,
     * offset = 20, third value = 20 / 0.32 = 62.5, translationY = −(300 − 32) = −268.
     */
    public void applyLayoutScale(DesktopView desktopView, int desktopShrinkHeight, View dockBg, int shrinkHeight, View shrinkView) {
        WorkspaceLayoutMetrics metrics;
        if (shrinkView == null) {
            metrics = WorkspaceLayoutMetrics.computeMetrics(workspace, dockBg, desktopShrinkHeight, shrinkHeight, true);
        } else {
            int scaledHeight = shrinkView.getHeight();
            int scaledWidth = shrinkView.getWidth();
            int scaledBottomHeight = dockBg.getHeight();

            int scaledBottomShrinkHeight = desktopShrinkHeight - shrinkHeight;
            float remainingHeight = scaledHeight - scaledBottomShrinkHeight;
            float scale = (remainingHeight - (float) shrinkHeight * 2) / scaledHeight;
            float offset = (remainingHeight - scaledHeight * scale) / 2.0f;
            metrics = new WorkspaceLayoutMetrics(scale, scaledWidth / 2.0f, offset / (1.0f - scale),
                    -(scaledBottomShrinkHeight + offset - ((float) scaledBottomHeight - scaledBottomHeight * scale) / 2.0f));
        }

        // The layout scale carries the shrink here, so the view scale stays 1, matching the state
        // the animated path ends in.
        desktopView.setPivotX(metrics.pivotX);
        desktopView.setPivotY(metrics.translationX);
        desktopView.setLayoutScale(metrics.scale);
        desktopView.setScaleX(1.0f);
        desktopView.setScaleY(1.0f);
        dockBg.setScaleX(metrics.scale);
        dockBg.setScaleY(metrics.scale);
        dockBg.setTranslationY(metrics.translationY);
    }

    /**
     * Picks the outline by whether the dock background has been measured (height above 0).
     */
    public final int getPreviewOutlineRes() {
        View dockBg = workspace.findViewById(R.id.dock_bg);
        int dockHeight = dockBg.getHeight();

        if (dockHeight > 0) {
            return R.drawable.bg_selector_preview_outline;
        } else {
            return R.drawable.bg_selector_preview_outline_default;
        }
    }

    /**
     * 미리보기 아이콘들의 화면상 위치를 선택 상태에 기록한 뒤 반환한다.
     */
    public AppDrawerPresenter.DropRequest collectSelectionState() {
        // Stores each preview icon's on-screen bounds keyed by its tag, the item or the widget
        // info. Returns null when no selection is active.
        if (selectionState != null) {
            ViewGroup previewContainer = workspace.findViewById(R.id.added_item_preview);
            for (int i = 0; i < previewContainer.getChildCount(); i++) {
                View child = previewContainer.getChildAt(i);
                Rect bounds = new Rect();
                child.getGlobalVisibleRect(bounds);
                selectionState.rects.put(child.getTag(), bounds);
            }
        }
        return selectionState;
    }

    /**
     * 1% of workspace height, truncated: 1920 gives 19.
     */
    public int getSmallOffset() {
        return (int) (workspace.getHeight() * 0.01f);
    }

    /**
     * Does nothing unless both the pager and overlayView are given. overlayView must be a
     * DockPanelBgView, because it is cast to one for the backgrounds.
     */
    public void postDelayedTransition(DesktopView desktopView, View shrinkView, View overlayView, int shrinkHeight, View postTransitionView) {
        if (desktopView != null && overlayView != null) {
            // The install wizard's icon tutorial (no home workspace here): after DELAY_SHORT (50 ms),
            // once the footer has its new height, the preview panels and their dock are scaled to
            // the space above it, as its first layout does.
            desktopView.postDelayed(() -> {
                applyLayoutScale(desktopView, shrinkView.getHeight(), overlayView, shrinkHeight, postTransitionView);
                updatePanelBackgrounds(desktopView, (DockPanelBgView) overlayView);
            }, DELAY_SHORT);
        }
    }

    /**
     * Enters selection for items or a widget being placed. It fades the overlay in after a 150 ms
     * delay, shrinks the pager, adds the append page and attaches panel taps, and then pops up
     * preview icons in the middle of the screen.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void startPanelSelection(AppDrawerPresenter.DropRequest selectionState, View.OnClickListener onClickListener, Runnable onPrevClicked) {
        workspace.setVisibleFloatingIconAndGestureExclusion(false);
        this.itemClickListener = onClickListener;
        panelSelectionVisible = true;

        View overlay = workspace.findViewById(R.id.desktop_panel_selection_overlay);
        overlay.setVisibility(View.VISIBLE);
        overlay.setAlpha(0);
        overlay.animate().setStartDelay(150L).alpha(1.0F).start();
        // Works on a new DropRequest built from the given one; addPanel and collectSelectionState
        // update this field.
        this.selectionState = new AppDrawerPresenter.DropRequest(selectionState);

        View overlayView = workspace.findViewById(R.id.desktop_panel_selection_overlay);
        overlayView.setOnTouchListener(ConsumeTouchListener.CONSUME_TOUCH_FIRST);
        if (onPrevClicked != null) {
            View prevView = overlayView.findViewById(R.id.go_prev_button);
            prevView.setOnClickListener(v -> onPrevClicked.run());
        }

        DesktopView desktopView = workspace.getDesktopView();
        overlayView.setOnTouchListener(TouchConsumer.mainTouchConsumer);

        isAnimating = true;
        HomeActivity.Companion.refreshViews(workspace);
        workspace.setEnableGestureDetection(false);
        DesktopView padDesktopView = workspace.getDesktopView();
        padDesktopView.setScrollingEnabled(true);
        padDesktopView.setUseMatrixForLayoutScale(true);
        padDesktopView.setEnableCycleScrolling(false);
        padDesktopView.setScrollTransitionEffect(new ScaleEffect());

        // Uses the overlay's layout height and a 1%-of-height offset as the shrink inputs.
        animateDesktopScale(padDesktopView, overlayView, workspace.findViewById(R.id.dock_bg), getSmallOffset(), false);
        updatePanelBackgrounds(null, null);

        Context context = workspace.getContext();
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new BackgroundAlphaListener());
        animator.start();
        if (workspace.getDisplayOptions().rowCount == 1) {
            panelBackground.animate().cancel();
            panelBackground.animate().alpha(0.0f).setListener(new HideOnAnimationEnd(this)).start();

            TransitionDrawable crossfader = new TransitionDrawable(new Drawable[]{
                    new ColorDrawable(Color.TRANSPARENT),
                    new ColorDrawable(context.getResources().getColor(R.color.gray_e6e6e6))
            });
            workspace.setBackground(crossfader);
            crossfader.startTransition(TRANSITION_DURATION);
        }

        context = workspace.getContext();
        addAppendButton(context, desktopView);
        attachPanelListeners();
        desktopView.listeners.add(desktopPageListener);

        ValueAnimator animator1 = ValueAnimator.ofFloat(0, 1);
        animator1.addUpdateListener(new BackgroundAlphaListener());
        animator1.start();
        if (workspace.getDisplayOptions().rowCount == 1) {
            panelBackground.animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    panelBackground.setVisibility(View.INVISIBLE);
                }
            }).start();
            TransitionDrawable crossfader = new TransitionDrawable(new Drawable[]{
                    new ColorDrawable(Color.TRANSPARENT),
                    new ColorDrawable(context.getResources().getColor(R.color.gray_e6e6e6))
            });
            workspace.setBackground(crossfader);
            crossfader.startTransition(TRANSITION_DURATION);
        }

        AppDrawerPresenter.DropRequest state = this.selectionState;
        Context fContext = workspace.getContext();
        LauncherAppWidgetProviderInfo providerInfo = state.providerInfo;
        ViewGroup desktopPreviewContainer = workspace.findViewById(R.id.added_item_preview);

        // Clears earlier previews so each selection starts empty.
        desktopPreviewContainer.removeAllViews();
        List<AbsItem> items = state.items;
        if (!items.isEmpty()) {
            // Shows at most three items, taken from the end of the list: for items a, b, c, d it
            // adds d, c, then b.
            int i, size = Math.min(items.size(), 3);
            for (i = 0; i < size; i++) {
                AbsItem item = items.get(items.size() - 1 - i);
                Drawable icon;
                if (item instanceof ApplicationItem) {
                    ApplicationData.AppIconDrawable appIcon = ((ApplicationItem) item).getApplicationData().getIcon();
                    // Uses a clone of the app's icon drawable; a missing icon gives a null
                    // drawable.
                    icon = appIcon != null ? (Drawable) appIcon.clone() : null;
                } else if (item instanceof Folder) {
                    FolderIconDrawable icon2 = new FolderIconDrawable(fContext);
                    icon2.attachFolder((Folder) item);
                    icon = icon2;
                } else if (item instanceof ShortcutItem) {
                    icon = ((ShortcutItem) item).getIcon();
                } else {
                    icon = null;
                }
                addPreviewIcon(fContext, desktopPreviewContainer, icon, item);
            }
        } else if (providerInfo != null) {
            addPreviewIcon(fContext, desktopPreviewContainer, state.previewDrawable, state.providerInfo);
        }

        // Offsets per slot: slot 1 moves 0.4 and slot 2 moves 0.7 of the icon's intrinsic width to
        // the right, and the angle and y offset are all zero; a 144 px icon in slot 1 moves 57.6
        // px.
        float[] angles = new float[]{0, 0, 0};
        float[] xRatios = new float[]{0, 0.4f, 0.7f};
        float[] yRatios = new float[]{0, 0, 0};

        int i, count = desktopPreviewContainer.getChildCount();
        for (i = 0; i < count; i++) {
            // Walks children from the last added back to the first: for d, c, b, slot 0 is b,
            // which stays centred, and d in slot 2 moves furthest.
            ImageView imageView = (ImageView) desktopPreviewContainer.getChildAt(count - 1 - i);
            Drawable drawable = imageView.getDrawable();
            float larger = drawable != null ? xRatios[i] * drawable.getIntrinsicWidth() : 0;
            float smaller = drawable != null ? yRatios[i] * drawable.getIntrinsicHeight() : 0;

            imageView.setScaleX(0);
            imageView.setScaleY(0);
            float deg = angles[i];

            // Each icon pops in with an overshoot after a 300 ms delay, then slides to its offset.
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setStartDelay(300);
            Animator scaleX = ObjectAnimator.ofFloat(imageView, View.SCALE_X, 0, 1);
            Animator scaleY = ObjectAnimator.ofFloat(imageView, View.SCALE_Y, 0, 1);
            Animator anim1 = new AnimatorSet();
            ((AnimatorSet) anim1).setInterpolator(new OvershootInterpolator());
            ((AnimatorSet) anim1).playTogether(scaleX, scaleY);

            Animator x = ObjectAnimator.ofFloat(imageView, View.TRANSLATION_X, 0, larger);
            Animator y = ObjectAnimator.ofFloat(imageView, View.TRANSLATION_Y, 0, smaller);
            Animator angle = ObjectAnimator.ofFloat(imageView, View.ROTATION_Y, 0, deg);
            Animator anim2 = new AnimatorSet();
            ((AnimatorSet) anim2).playTogether(x, y, angle);

            animatorSet.playSequentially(anim1, anim2);
            animatorSet.start();
        }
        // Sets the add-on button for whichever page is current once selection starts.
        updateAddButtonState();
    }
}
