/*
 * A settings screen for home-screen panels: it shows a pageable preview of the panels over a
 * wallpaper layer, offers three display toggles (status, dock, indicator) with a rollback button,
 * and keeps the system wallpaper offset in step with the preview scroll. The embedded pager
 * reports paging start, stop and scroll through the listener interface. Those callbacks post two
 * runnables that hide and reshow the bottom option bar, and they move the wallpaper. Option clicks
 * change the shared displayOptions and dockOption, re-sync the option views, notify the change
 * listener, then slide the rollback button in or out by comparing against savedDisplayOptions and
 * savedDockOption. setWorkspaceView must run before option clicks, setWallpaperBitmap or
 * setPanelViews, because those read displayOptions or workspaceView.
 */
package com.quabevik.aqua.launcher.app.view;

import app.launcher.pageeffect.PageEffectFactory;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabevik.appwidget.ActionClickListener;
import com.quabevik.aqua.launcher.app.AppSettingsState;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.fenrevio.works.CroppedBitmapIcon;
import com.quabevik.aqua.launcher.app.myicon.MyIconErrorDrawable;
import com.quabevik.aqua.launcher.app.view.workspaceedit.WorkspaceEditUtils;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.view.PagedView;
import com.quabevik.aqua.launcher.view.PopupLayerView;
import com.quabevik.aqua.launcher.view.ViewUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.animation2.SsoLoginUtils;
import app.util3.CommonUtils2;

/**
 * Registers itself with its own pager in the constructor, so paging and scroll events on the
 * preview drive the option bar, the arrows and the wallpaper offset.
 */
public class PanelSettingView extends RelativeLayout implements PagedView.OnPagedViewListener {

    public static final int DEFAULT_VALUE = 0;

    public PagedView pagedView;
    public FenrevioPanelSelectView panelSelectView;
    public RelativeLayout arrowContainer;
    public ImageView arrowLeft;
    public ImageView arrowRight;
    public View previewGroup;
    public ViewGroup bottomLayout;
    public ViewGroup dispConfigGroup;
    public View applyButtonGroup;
    public View applyFinishButton;
    public View applyCancelButton;
    public View gotoAdvanceOption;
    public View configFinishButton;
    public View configRollbackButton;
    /**
     * Its tag holds the bitmap last requested by setWallpaperBitmap; that method compares against
     * it to skip repeats, and setPanelViews checks it before recycling.
     */
    public ImageView wallpaperLayer;
    public WorkspaceView workspaceView;
    public PopupLayerView popupLayerView;
    public PopupLayerView.Popup popupDismissListener;
    public List<DesktopPanelView> panelViews;
    /**
     * Cached bitmap from getTempWallpaperBitmap, owned by this view; setPanelViews clears it from
     * the layer and recycles it.
     */
    public Bitmap wallpaperBitmap;
    public final WallpaperManager wallpaperManager;
    /**
     * Set by setPanelViews when any panel has its own background; onScrolled then stops moving the
     * wallpaper, and the offset is pinned at the centre instead.
     */
    public boolean skipWallpaperOffset = false;
    public int statusBarHeight = 0;

    /**
     * Filled with all three entries by setupOptionItem in the constructor; updateOptionItem and
     * setDockOptionType read it by key without a null check.
     */
    public Map<DisplayOptions, View> optionViews = new HashMap<DisplayOptions, View>();

    /**
     * Chosen through setMode, which shows either the preview group or the panel select view and
     * hides the other.
     */
    public static enum Mode {
        Preview, PanelSelect
    }

    /**
     * Which dock choices are offered; it decides how a dock tap cycles in optionClickListener and
     * which toggle image updateOptionItem shows.
     */
    public static enum DockOptionType {
        OriginOnly, NewOnly, Both, Disabled
    }

    public static enum DockOption {
        Origin, New, None
    }

    /**
     * Taken from workspaceView in setWorkspaceView and edited in place by option clicks; the same
     * object is handed to the change listener.
     */
    public AppSettingsState displayOptions;
    /**
     * Baseline for rollback: the rollback button is shown whenever the live options or dock choice
     * differ from these saved values, and rollback copies them back.
     */
    public AppSettingsState savedDisplayOptions = new AppSettingsState();
    public DockOption dockOption;
    public DockOption savedDockOption;
    public DockOptionType dockOptionType;

    /**
     * Gate for hideConfigPanel, which returns at once when this is false, and for the arrow update
     * in onPagingStopped.
     */
    public boolean optionsVisible = false;
    /**
     * Tracks whether the rollback button is slid in, so updateRollbackButton animates only when
     * the state actually changes.
     */
    public boolean rollbackVisible = false;
    /**
     * Reused on each ACTION_DOWN to hold the apply group's bounds in this view's coordinates.
     */
    public Rect hitRect = new Rect();
    /**
     * Set when a press starts outside the apply button group; the matching up or cancel reads and
     * clears it to decide whether to reshow the bar.
     */
    public boolean touchOutsideOptions = false;

    /**
     * Slides the main container down by its own height, fades the dim view out and slides the
     * advanced-option button left by its own width; posted with a 50 ms delay.
     */
    public Runnable hideOptionsRunnable = new Runnable() {
        @Override
        public void run() {
            View mainContainer = applyButtonGroup.findViewById(R.id.main_container);
            mainContainer.animate().translationY(mainContainer.getHeight()).start();

            View dimView = findViewById(R.id.fenrevio_preview_dim);
            dimView.animate().alpha(0f).start();
            View gotoOption = applyButtonGroup.findViewById(R.id.goto_advance_option);
            gotoOption.animate().translationX(-gotoOption.getWidth()).start();
        }
    };

    /**
     * Reverses hideOptionsRunnable by returning both translations to 0 and the dim alpha to 1;
     * posted with a 150 ms delay.
     */
    public Runnable showOptionsRunnable = new Runnable() {
        @Override
        public void run() {
            View mainContainer = applyButtonGroup.findViewById(R.id.main_container);
            mainContainer.animate().translationY(0).start();

            View dimView = findViewById(R.id.fenrevio_preview_dim);
            dimView.animate().alpha(1f).start();

            View gotoOption = applyButtonGroup.findViewById(R.id.goto_advance_option);
            gotoOption.animate().translationX(0).start();
        }
    };

    /**
     * Each option view carries its DisplayOptions key as its tag (set in setupOptionItem), which
     * picks the setting to change.
     */
    public final OnClickListener optionClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            DisplayOptions optionKey = (DisplayOptions)v.getTag();
            if (optionKey == DisplayOptions.StatusBar) {
                displayOptions.setShowIcons(!displayOptions.showIcons);
            } else if (optionKey == DisplayOptions.Dock) {

                // With both dock kinds offered, each tap moves one step through the cycle Origin,
                // New, None and back to Origin, setting autoRotate to true, false, true in turn.
                // For example, three taps starting from Origin give New, then None, then Origin.
                if (dockOptionType == DockOptionType.Both) {
                    if (dockOption == DockOption.Origin) {
                        dockOption = DockOption.New;
                        displayOptions.setAutoRotate(true);
                    }
                    else if (dockOption == DockOption.New) {
                        dockOption = DockOption.None;
                        displayOptions.setAutoRotate(false);
                    }
                    else if (dockOption == DockOption.None) {
                        dockOption = DockOption.Origin;
                        displayOptions.setAutoRotate(true);
                    }
                }
                else if (dockOptionType == DockOptionType.OriginOnly || dockOptionType == DockOptionType.NewOnly) {
                    displayOptions.setAutoRotate(!displayOptions.autoRotate);
                    if (displayOptions.autoRotate) {
                        dockOption = ((dockOptionType == DockOptionType.OriginOnly) ? DockOption.Origin : DockOption.New);
                    }
                    else {
                        dockOption = DockOption.None;
                    }
                }
                else if (dockOptionType == DockOptionType.Disabled) {
                    displayOptions.setAutoRotate(false);
                }
            } else if (optionKey == DisplayOptions.MenuBar) {
                displayOptions.setShowLabels(!displayOptions.showLabels);
            }

            // The same three steps follow every change: redraw the toggles, report the live
            // options and dock choice, and recompute rollback visibility.
            syncOptionViews(PanelSettingView.this, displayOptions);
            if (displayOptionChangeListener != null)
                displayOptionChangeListener.onOptionChanged(PanelSettingView.this.displayOptions, dockOption);
            updateRollbackButton(PanelSettingView.this);
        }
    };

    /**
     * Shared by the finish and rollback buttons of the config group; it tells them apart by view
     * identity.
     */
    public final OnClickListener rollbackClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == configFinishButton) {
                hideConfigPanel();
            } else if (v == configRollbackButton) {
                // Re-applies the current type first, which re-shows the badges when the type is
                // Both; the dockOption it sets is then overwritten with savedDockOption.
                setDockOptionType(dockOptionType);
                displayOptions.copyFrom(savedDisplayOptions);
                displayOptions.scheduleInitialPost();
                dockOption = savedDockOption;
                syncOptionViews(PanelSettingView.this, displayOptions);
                if (displayOptionChangeListener != null)
                    displayOptionChangeListener.onOptionChanged(PanelSettingView.this.displayOptions, dockOption);
                updateRollbackButton(PanelSettingView.this);
            }
        }
    };

    public OnDisplayOptionChangeListener displayOptionChangeListener;

    public static interface OnDisplayOptionChangeListener {
        void onOptionChanged(AppSettingsState displayOptions, DockOption dockOption);
    }

    /**
     * Each option carries the icon and label resources that setupOptionItem binds. The values also
     * serve as view tags and as optionViews keys.
     */
    public static enum DisplayOptions {
        StatusBar(R.drawable.ic_ws_edit_menu_status, R.string.ws_edit_menu_status),
        Dock(R.drawable.ic_ws_edit_menu_dock, R.string.ws_edit_menu_dock),
        MenuBar(R.drawable.ic_ws_edit_menu_indicator, R.string.ws_edit_menu_indicator)
        ;

        public int iconResId;
        public int labelId;
        DisplayOptions(int iconResId, int labelId) {
            this.iconResId = iconResId;
            this.labelId = labelId;
        }
    }

    /**
     * Field initializers, including both click listeners and optionViews, run before this body, so
     * setupOptionItem can attach and register them here.
     */
    public PanelSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        wallpaperManager = WallpaperManager.getInstance(context);

        LayoutInflater.from(getContext()).inflate(R.layout.panel_setting_view, this, true);

        pagedView = (PagedView) findViewById(R.id.pages);
        // Adding this view to the pager's listeners is what routes onPagingStarted,
        // onPagingStopped and onScrolled here.
        pagedView.listeners.add(this);
        pagedView.setScrollTransitionEffect(PageEffectFactory.create(0));
        pagedView.setEnableCycleScrolling(true);

        statusBarHeight = CommonUtils2.getStatusBarHeight(getContext());

        arrowContainer = (RelativeLayout) findViewById(R.id.arrows);
        arrowLeft = (ImageView) findViewById(R.id.arrow_left);
        arrowRight = (ImageView) findViewById(R.id.arrow_right);
        bottomLayout = (ViewGroup) findViewById(R.id.bottom_layout);

        panelSelectView = (FenrevioPanelSelectView) findViewById(R.id.panel_select_view);
        // Gives the panel select view a top margin equal to the status bar height, so its content
        // starts below the status bar.
        ViewGroup.MarginLayoutParams lp = (MarginLayoutParams)panelSelectView.getLayoutParams();
        lp.topMargin = statusBarHeight;
        panelSelectView.setLayoutParams(lp);

        previewGroup = findViewById(R.id.preview_group);

        wallpaperLayer = (ImageView) findViewById(R.id.wallpaper_layer);

        Paint clear = new Paint();
        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // bind apply buttons group
        dispConfigGroup = (ViewGroup) bottomLayout.findViewById(R.id.disp_config_group);
        applyButtonGroup = bottomLayout.findViewById(R.id.fenrevio_apply_button_groups);
        gotoAdvanceOption = bottomLayout.findViewById(R.id.goto_advance_option);
        gotoAdvanceOption.setOnClickListener(new ActionClickListener(this, 18));
        applyFinishButton = applyButtonGroup.findViewById(R.id.finish);
        applyCancelButton = applyButtonGroup.findViewById(R.id.cancel);

        // bind apply option buttons
        dispConfigGroup = (ViewGroup) bottomLayout.findViewById(R.id.disp_config_group);
        // Both button groups use the id R.id.finish, so each lookup is scoped to its own parent
        // group to get the right view.
        configFinishButton = dispConfigGroup.findViewById(R.id.finish);
        configRollbackButton = dispConfigGroup.findViewById(R.id.rollback);
        configFinishButton.setOnClickListener(rollbackClickListener);
        configRollbackButton.setOnClickListener(rollbackClickListener);

        // All three options must be set up here, because later lookups in optionViews assume each
        // key is present.
        final View optionViewStatus = dispConfigGroup.findViewById(R.id.statusbar_option);
        setupOptionItem(DisplayOptions.StatusBar, optionViewStatus);
        final View optionViewDock = dispConfigGroup.findViewById(R.id.dock_option);
        setupOptionItem(DisplayOptions.Dock, optionViewDock);
        final View optionViewMenuBar = dispConfigGroup.findViewById(R.id.menubar_option);
        setupOptionItem(DisplayOptions.MenuBar, optionViewMenuBar);
    }

    /**
     * Binds the option's icon and label, tags the view with the option for the click listener, and
     * records it in optionViews.
     */
    public final void setupOptionItem(DisplayOptions option, View optionView) {
        ImageView icon = (ImageView) optionView.findViewById(R.id.ws_edit_item_img);
        TextView label = (TextView) optionView.findViewById(R.id.ws_edit_item_text);
        icon.setImageResource(option.iconResId);
        label.setText(option.labelId);
        optionView.setOnClickListener(optionClickListener);
        optionView.setTag(option);
        optionViews.put(option, optionView);
    }

    /**
     * Non-dock options simply mirror the selected flag on their toggle. The dock ignores the flag
     * and derives its toggle from dockOption and dockOptionType. With Both it shows the old/new
     * image, selected only for New. With a single type it shows on/off, selected for Origin or
     * New. For None it shows off, except when Disabled, where the icon is disabled and the toggle
     * is hidden.
     */
    public final void updateOptionItem(DisplayOptions option, boolean selected) {
        View optionView = optionViews.get(option);
        View highLight = optionView.findViewById(R.id.ws_edit_item_toggle);
        if (option == DisplayOptions.Dock) {
            View icon = optionView.findViewById(R.id.ws_edit_item_img);
            // The icon is re-enabled on every call because only the Disabled branch turns it off;
            // this lets a later type change restore it.
            icon.setEnabled(true);
            ImageView dockToggle = (ImageView) highLight;
            if (dockOption == DockOption.Origin) {
                dockToggle.setVisibility(View.VISIBLE);
                if (dockOptionType == DockOptionType.Both) {
                    dockToggle.setImageResource(R.drawable.ic_ws_edit_old_new);
                    dockToggle.setSelected(false);
                }
                else {
                    dockToggle.setImageResource(R.drawable.ic_ws_edit_on_off);
                    dockToggle.setSelected(true);
                }
            }
            else if (dockOption == DockOption.New) {
                dockToggle.setVisibility(View.VISIBLE);
                if (dockOptionType == DockOptionType.Both) {
                    dockToggle.setImageResource(R.drawable.ic_ws_edit_old_new);
                    dockToggle.setSelected(true);
                }
                else {
                    dockToggle.setImageResource(R.drawable.ic_ws_edit_on_off);
                    dockToggle.setSelected(true);
                }
            }
            else if (dockOption == DockOption.None) {
                if (dockOptionType == DockOptionType.Disabled) {
                    icon.setEnabled(false);
                    dockToggle.setVisibility(View.INVISIBLE);
                }
                else {
                    dockToggle.setVisibility(View.VISIBLE);
                    dockToggle.setImageResource(R.drawable.ic_ws_edit_on_off);
                    dockToggle.setSelected(false);
                }
            }
        }
        else {
            highLight.setSelected(selected);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps both containers in the layout while they swap.
     */
    public void setMode(Mode mode) {
        if (mode == Mode.PanelSelect) {
            previewGroup.setVisibility(INVISIBLE);
            panelSelectView.setVisibility(VISIBLE);
        } else {
            previewGroup.setVisibility(VISIBLE);
            panelSelectView.setVisibility(INVISIBLE);
        }
    }

    public void invalidatePanelViews() {
        for (int i = 0, cnt = pagedView.getChildCount(); i < cnt; i++) {
            View v = pagedView.getChildAt(i);
            v.invalidate();
        }
    }

    /**
     * Clamps the fraction into [0, 1] (for example 1.3 becomes 1 and -0.2 becomes 0), then applies
     * it as the horizontal wallpaper offset for this window. Any exception is swallowed, so a
     * failed update leaves the offset unchanged and does not propagate.
     */
    private void setWallpaperScrollOffset(float offset) {
        if (offset < 0) {
            offset = 0;
        } else if (offset > 1) {
            offset = 1;
        }
        try {
            IBinder token = getWindowToken();
            wallpaperManager.setWallpaperOffsets(token, offset, 0);
        } catch (Exception e) {
        }
    }

    @Override
    public void onPageCountChanged(PagedView pagedView, int pageCount) {
    }

    /**
     * Sets a flag when showLabels, showIcons or fullscreen differ from the saved copy, or when
     * dockOption differs from savedDockOption. A set flag slides the button in to 0; a clear flag
     * slides it out by its own width. For example, one tap on the indicator option slides it in,
     * and a second tap slides it out again.
     */
    public static void updateRollbackButton(PanelSettingView view) {
        int visibleFlag =
                (view.savedDisplayOptions.showLabels != view.displayOptions.showLabels ? 1 : 0) |
                (view.savedDisplayOptions.showIcons != view.displayOptions.showIcons ? 1 : 0) |
                (view.savedDisplayOptions.fullscreen != view.displayOptions.fullscreen ? 1 : 0) |
                ((view.dockOption != view.savedDockOption) ? 1 : 0);

        if (visibleFlag != 0 && !view.rollbackVisible) {
            view.rollbackVisible = true;
            view.configRollbackButton.animate().translationX(0).start();
        }
        else if (visibleFlag == 0 && view.rollbackVisible) {
            view.rollbackVisible = false;
            view.configRollbackButton.animate().translationX(view.configRollbackButton.getWidth()).start();
        }
    }

    /**
     * Returns null when there is no current wallpaper bitmap. If wallpaperLayer has not been laid
     * out yet (width or height 0), the display size is used instead. computeScreenSize fills
     * wallpaperSize from the bitmap's size, and the bitmap is then cropped to the layer size.
     */
    private Bitmap getTempWallpaperBitmap() {
        Bitmap bitmap = WorkspaceEditUtils.currentWallpaperBitmap(getContext());
        if (bitmap == null)
            return null;

        int deviceWidth = wallpaperLayer.getWidth();
        int deviceHeight = wallpaperLayer.getHeight();
        if (deviceWidth == 0 || deviceHeight == 0) {
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            deviceWidth = metrics.widthPixels;
            deviceHeight = metrics.heightPixels;
        }

        int[] wallpaperSize = new int[2];
        SsoLoginUtils.computeScreenSize(LauncherApplication.getInstance(), bitmap.getWidth(), bitmap.getHeight(), wallpaperSize);

        bitmap = new CroppedBitmapIcon(bitmap, deviceWidth, deviceHeight, wallpaperSize[0], wallpaperSize[1], 0.5f).bitmap;

        return bitmap;
    }

    /**
     * Only when rowCount is 0 and neither a bitmap argument nor a cached one exists does it load
     * and cache the current wallpaper. A request for the bitmap already in the layer's tag returns
     * early.
     */
    public void setWallpaperBitmap(Bitmap bitmap) {
        if (displayOptions.rowCount == 0 && wallpaperBitmap == null && bitmap == null) {
            bitmap = wallpaperBitmap = getTempWallpaperBitmap();
        }

        Bitmap prevBitmap = (Bitmap) wallpaperLayer.getTag();
        if (bitmap == prevBitmap)
            return;

        Animation anim;

        // A null request fades the layer out over 300 ms and, once the fade ends, sets the layer
        // to the cached wallpaperBitmap, which may itself be null.
        if (bitmap == null) {
            anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    wallpaperLayer.setImageBitmap(wallpaperBitmap);
                }
            });

            // Re-applies the wallpaper offset from the pager's current scroll position over its
            // maximum scroll.
            onScrolled(pagedView, pagedView.getScrollX(), pagedView.getMaxScrollX());
        }
        else {
            // A non-null bitmap is set at once and faded in from fully transparent.
            anim = new AlphaAnimation(0.0f, 1.0f);
            wallpaperLayer.setImageBitmap(bitmap);
        }

        wallpaperLayer.setTag(bitmap);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(300);
        wallpaperLayer.startAnimation(anim);
    }

    /**
     * Rebuilds the pages from the given panels, keeping the current page where possible. For
     * example, if page 4 was shown and only 3 panels arrive, page 2 is selected; an empty list
     * gives page 0.
     */
    public void setPanelViews(List<DesktopPanelView> panelViews) {
        // Clamped at 0 so a negative current page still maps to the first page.
        int currentPage = Math.max(pagedView.getCurrentPage(), 0);
        pagedView.removeAllViews();

        if (wallpaperBitmap != null) {
            // The layer is cleared first when it is still showing the cached bitmap, so it never
            // draws a recycled bitmap.
            if (wallpaperLayer.getTag() == wallpaperBitmap) {
                wallpaperLayer.setImageBitmap(null);
                wallpaperLayer.setTag(null);
            }
            wallpaperBitmap.recycle();
            wallpaperBitmap = null;
        }

        skipWallpaperOffset = false;

        this.panelViews = panelViews;
        for (DesktopPanelView desktopPanelView : panelViews) {
            PanelPreviewOverlayView pov = new PanelPreviewOverlayView(getContext(), workspaceView, desktopPanelView, true, false, true);
            pov.setBackgroundResource(R.drawable.ic_ws_preview_outline);
            pagedView.addView(pov);
            // Each panel view's tag must be a Panel. Any panel with its own background sets
            // skipWallpaperOffset.
            Panel panel = (Panel) desktopPanelView.getTag();
            if (panel.getBackground() != null) {
                Icon bg = panel.getBackground();
                if (bg instanceof Icon.MyIcon) {
                    Drawable d = bg.getDrawable();
                    if (d instanceof MyIconErrorDrawable) {
                        ((MyIconErrorDrawable) d).loadEnabled = true;
                    }
                }
                skipWallpaperOffset = true;
            }
        }

        pagedView.setCurrentPage(Math.min(currentPage, Math.max(pagedView.getChildCount() - 1, 0)));

        final int childCount = pagedView.getChildCount();
        // Uses one offset step per page gap: 5 pages give 1/4 = 0.25, while one page or none gives
        // 0.5.
        float x = (childCount > 1) ?  1.0f/(childCount-1) : 0.5f;
        wallpaperManager.setWallpaperOffsetSteps(x, 0);

        // When a panel paints its own background, the wallpaper stays centred instead of following
        // the scroll.
        if (skipWallpaperOffset)
            setWallpaperScrollOffset(0.5f);

        // Hides the arrows completely for a single page; otherwise it applies the same first-page
        // and last-page rules as updateArrowVisibility.
        if (pagedView.getChildCount() <= 1) {
            arrowContainer.setVisibility(GONE);
        } else {
            arrowContainer.setVisibility(VISIBLE);

            int pn = pagedView.getCurrentPage();
            if (pn <= 0) {
                arrowLeft.setVisibility(View.GONE);
            } else {
                arrowLeft.setVisibility(View.VISIBLE);
            }

            if (pn >= pagedView.getChildCount() - 1) {
                arrowRight.setVisibility(View.GONE);
            } else {
                arrowRight.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets the default dock choice for each type: Disabled and NewOnly start at None, while
     * OriginOnly and Both start at Origin. Both also shows the dot badges on the dock item and on
     * the advanced-option button; no branch here hides them. The option views are not re-synced
     * here.
     */
    public void setDockOptionType(DockOptionType type) {
        dockOptionType = type;

        if (dockOptionType == DockOptionType.Disabled) {
            dockOption = DockOption.None;
        }
        else if (dockOptionType == DockOptionType.OriginOnly) {
            dockOption = DockOption.Origin;
        }
        else if (dockOptionType == DockOptionType.NewOnly) {
            dockOption = DockOption.None;
        }
        else if (dockOptionType == DockOptionType.Both) {
            dockOption = DockOption.Origin;

            View optionView = optionViews.get(DisplayOptions.Dock);
            View dotNoti = optionView.findViewById(R.id.ws_edit_item_dot_noti);
            dotNoti.setVisibility(View.VISIBLE);

            dotNoti = gotoAdvanceOption.findViewById(R.id.ws_edit_item_dot_noti);
            dotNoti.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the left arrow on the first page and the right arrow on the last page; with a single
     * page both are hidden.
     */
    public final void updateArrowVisibility() {
        int pn = pagedView.getCurrentPage();
        if (pn <= 0) {
            arrowLeft.setVisibility(View.GONE);
        }
        else {
            arrowLeft.setVisibility(View.VISIBLE);
        }

        if (pn >= pagedView.getChildCount() - 1) {
            arrowRight.setVisibility(View.GONE);
        }
        else {
            arrowRight.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Watches presses without taking them: the result always comes from super, so children still
     * receive every event.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            applyButtonGroup.getHitRect(hitRect);
            // getHitRect gives bounds in the parent's coordinates; mapping them into this view
            // makes them comparable with the event's x and y.
            ViewUtils.mapRectToView((View)applyButtonGroup.getParent(), PanelSettingView.this, hitRect);
            if (!hitRect.contains(x, y)) {
                touchOutsideOptions = true;

                // Cancelling both pending runnables before posting means only the latest hide or
                // show request runs.
                removeCallbacks(hideOptionsRunnable);
                removeCallbacks(showOptionsRunnable);
                PanelSettingView.this.postDelayed(hideOptionsRunnable, 50);
            }
        }
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (touchOutsideOptions) {
                // While the pager is scrolling, no show is posted here; onPagingStopped posts it
                // instead once paging ends.
                if (!pagedView.isScrolling()) {
                    removeCallbacks(hideOptionsRunnable);
                    removeCallbacks(showOptionsRunnable);
                    PanelSettingView.this.postDelayed(showOptionsRunnable, 150);
                }
                touchOutsideOptions = false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onPagingStarted(PagedView pagedView) {
        removeCallbacks(hideOptionsRunnable);
        removeCallbacks(showOptionsRunnable);
        PanelSettingView.this.postDelayed(hideOptionsRunnable, 50);

        // The size check skips the per-view passes when panelViews is unset or the current page
        // has no matching panel view.
        int pn = pagedView.getCurrentPage();
        if (panelViews!=null && panelViews.size() > pn) {
            ViewUtils.forEachView(panelViews.get(pn), androidx.room.e_2.K);
            ViewUtils.forEachView(workspaceView.getDockView(), androidx.room.f_2.D);
        }
    }

    /**
     * Converts the scroll position into a fraction. For example, scrollX 540 over scrollToX 1080
     * gives 0.5. A non-positive scrollToX gives 0 instead of dividing by zero, and out-of-range
     * values are clamped downstream.
     */
    @Override
    public void onScrolled(PagedView pagedView, int scrollX, int scrollToX) {
        if (!skipWallpaperOffset) {
            setWallpaperScrollOffset(scrollToX > 0 ? (float) scrollX / scrollToX : 0f);
        }
    }

    /**
     * Reshows the option bar after 150 ms and redraws every page; the arrows are refreshed only
     * while optionsVisible is true.
     */
    @Override
    public void onPagingStopped(PagedView pagedView) {
        removeCallbacks(hideOptionsRunnable);
        removeCallbacks(showOptionsRunnable);
        PanelSettingView.this.postDelayed(showOptionsRunnable, 150);
        invalidatePanelViews();

        if (optionsVisible) {
            updateArrowVisibility();
        }

        // Uses the same bounds guard as onPagingStarted before running the per-view passes on the
        // current panel and the dock.
        int pn = pagedView.getCurrentPage();
        if (panelViews!=null && panelViews.size() > pn) {
            ViewUtils.forEachView(panelViews.get(pn), androidx.room.b_2.K);
            ViewUtils.forEachView(workspaceView.getDockView(), androidx.room.e_2.L);
        }
    }

    public void setPopupLayerView(PopupLayerView popupLayerView) {
        this.popupLayerView = popupLayerView;
    }

    public View getFinishButton() {
        return applyFinishButton;
    }

    public View getCancelButton() {
        return applyCancelButton;
    }

    public void setCurrentPage(int pn) {
        pagedView.setCurrentPage(pn);
    }

    public void setOnDisplayOptionChangeListener(OnDisplayOptionChangeListener l) {
        displayOptionChangeListener = l;
    }

    public void setWorkspaceView(WorkspaceView ws) {
        workspaceView = ws;
        if (displayOptions != null)
            displayOptions = null;

        // displayOptions is replaced by whatever the workspace returns, and later option clicks
        // edit that object.
        displayOptions = workspaceView.getDisplayOptions();
    }

    /**
     * Does nothing unless the panel is showing. The pager is disabled until its scale animation
     * ends.
     */
    public final void hideConfigPanel() {
        if (!optionsVisible)
            return;

        optionsVisible = false;

        pagedView.setEnabled(false);

        // The starting scale is the pager's layout scale, or its view scaleX when the layout scale
        // is already 1. The layout scale is then reset to 1 and the same value is applied as view
        // scale, so the 150 ms-delayed animation to 1 starts from the scale that was on screen.
        float scale = pagedView.getLayoutScale();
        if (scale == 1.0f) {
            scale = pagedView.getScaleX();
        }

        if (pagedView.isScrolling()) {
            pagedView.post(new androidx.room.s_2(this, 19));
        }

        pagedView.setEnableCycleScrolling(true);
        pagedView.setScrollTransitionEffect(PageEffectFactory.create(0));
        pagedView.setUseMatrixForLayoutScale(false);
        pagedView.setLayoutScale(1.0f);
        pagedView.setScaleX(scale);
        pagedView.setScaleY(scale);

        // A view's property animator keeps its listener across animations, so it is cleared before
        // and after use; otherwise an old end action could fire on a later animation.
        pagedView.animate().setListener(null);
        pagedView.animate().setStartDelay(150).scaleX(1f).scaleY(1f).setListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                pagedView.animate().setListener(null);
                pagedView.setEnabled(true);
            }
        }).start();

        dispConfigGroup.animate().setListener(null);
        // Slides the config group down by its own height and makes it invisible only after the
        // slide ends.
        dispConfigGroup.animate().setStartDelay(0).translationY(dispConfigGroup.getHeight()).setListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                dispConfigGroup.setVisibility(View.INVISIBLE);
            }
        }).start();

        // The stored popup must be a PopupFrame; it is dismissed once and the reference dropped so
        // a later call cannot dismiss it again.
        if (popupDismissListener != null) {
            ((PopupLayerView.PopupFrame) popupDismissListener).startDismiss();
            popupDismissListener = null;
        }

        arrowContainer.setVisibility(View.INVISIBLE);
    }

    public FenrevioPanelSelectView getPanelSelectView() {
        return panelSelectView;
    }

    public PagedView getPagedView() {
        return pagedView;
    }

    /**
     * Pushes showIcons, autoRotate and showLabels into the three option items; the dock item
     * ignores the flag it is given and reads dockOption instead.
     */
    public static void syncOptionViews(PanelSettingView panelSettingView, AppSettingsState displayOptions) {
        panelSettingView.updateOptionItem(DisplayOptions.StatusBar, displayOptions.showIcons);
        panelSettingView.updateOptionItem(DisplayOptions.Dock, displayOptions.autoRotate);
        panelSettingView.updateOptionItem(DisplayOptions.MenuBar, displayOptions.showLabels);
    }
}
