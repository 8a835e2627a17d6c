/*
 * Implements the home-screen edit panel. A main ViewPager holds five menu pages: badge style,
 * touch effect, season effect, transition, and layout. A second pager shows one submenu at a time,
 * for panel grid size or inner or outer margin. Each page is a FixedGridAdapterView over a
 * MenuAdapter; a tap runs the item's onClick, which writes a preference or the current Panel
 * model, saves it and refreshes adapters. menuStack and panelProperty track the open submenu and
 * the panel value captured on opening, and every change is reported to an EditController tracker.
 * setWorkspaceView must run first, because workspaceView is read without null checks.
 */
package com.quabevik.aqua.launcher.app.view.workspaceedit;

import app.launcher.pageeffect.PageEffectFactory;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.bubble.BubbleRendererFactory;
import app.ui.click.ButtonClickListener;
import app.dialog.ButtonDialogBuilder;
import app.dialog.DialogManager;
import app.workspaceedit.listeners.ChangeTracker;
import app.workspaceedit.listeners.Checkable;
import app.workspaceedit.listeners.EditMenuTracker;
import app.workspaceedit.listeners.PairChangeTracker;
import app.workspaceedit.listeners.EditViewClickListener;
import app.workspaceedit.listeners.EnumChangeTracker;
import app.workspaceedit.listeners.GridSlideAnimationListener;
import app.workspaceedit.listeners.GridSlideOutAnimatorListener;
import app.workspaceedit.listeners.ItemList;
import app.workspaceedit.listeners.PanelMargins;
import app.workspaceedit.listeners.AbsEditMenuItem;
import app.workspaceedit.listeners.EditMenuItem;
import app.workspaceedit.listeners.PageFadeAnimationListener;
import app.workspaceedit.listeners.ScrollStateListener;
import app.workspaceedit.listeners.SelectionChangeTracker;
import app.workspaceedit.listeners.SettingChangeTracker;
import app.workspaceedit.listeners.SlideAnimationListener;
import app.workspaceedit.listeners.SlideOutAnimatorListener;
import app.workspaceedit.listeners.TouchConsumer;
import app.workspaceedit.listeners.VisibilityAnimatorListener;
import app.workspaceedit.listeners.WorkspaceDisplayOptions;
import app.workspaceedit.listeners.WorkspaceEditPrefs;
import app.effect.SeasonEffect;
import app.effect.ThemeRegistry;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import logging.ErrorLogger;
import app.maintain.MaintenanceScheduler;
import maple.effect.MapleRendererFactory;
import app.launcher.pageeffect.PageEffect;
import app.dispatch.DispatchAdapter;
import app.wallpaper.sakura.SakuraRendererFactory;
import app.animation2.FeatureFlags;
import snow.SnowRendererFactory;
import app.quasalio.UltTracker;

import com.quabevik.appwidget.ActionClickListener;
import com.quabevik.appwidget.view.DialogClickHandler;
import com.quabevik.aqua.launcher.app.AppSettingsState;
import com.quabevik.aqua.launcher.app.DialogConfirmListener;
import com.quabevik.aqua.launcher.app.FooterPreviewController;
import com.quabevik.aqua.launcher.app.HomeActivity;
import com.quabevik.aqua.launcher.app.HomeActivityCallbacks;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.app.NewFeatures;
import com.quabevik.aqua.launcher.app.infobadge.InfoBadgePrefs;
import com.quabevik.aqua.launcher.app.infobadge.InfoBadgeStyle;
import com.quabevik.aqua.launcher.app.brinelor.CallbackInvoker;
import com.quabevik.aqua.launcher.app.toucheffect.TouchEffectType;
import com.quabevik.aqua.launcher.app.view.ConsumeTouchListener;
import com.quabevik.aqua.launcher.app.view.DesktopPanelView;
import com.quabevik.aqua.launcher.app.view.DesktopView;
import com.quabevik.aqua.launcher.app.view.FooterEditorHomeScreenView;
import com.quabevik.aqua.launcher.app.view.GridSettingView;
import com.quabevik.aqua.launcher.app.view.PageChangeCallback;
import com.quabevik.aqua.launcher.app.view.PageScrollAnimator;
import com.quabevik.aqua.launcher.app.view.TouchEffectView;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.Desktop;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.view.CellLayout;
import com.quabevik.aqua.launcher.view.FixedGridAdapterView;
import com.quabevik.aqua.launcher.view.FixedGridLayout;
import com.quabevik.aqua.launcher.view.FooterEditorViews;
import com.quabevik.aqua.launcher.view.PagedView;
import com.quabevik.aqua.launcher.view.PopupLayerView;
import com.quabevik.aqua.launcher.view.ViewUtils;
import com.quabevik.aqua.launcher.view.WorkspaceEditViewBinder;
import com.quabevik.common.ui.view.CustomViewPager;
import com.quabevik.common.ui.view.ViewPagerIndicator;
import com.quabevik.common.util.PrefsHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import jp.co.weltalin.android.ult.UltConst;

/**
 * Hosts the edit menus and also acts as a PagedView listener. The callbacks at the end of the
 * class move the desktop to whatever page the reporting PagedView stops on, and forward its scroll
 * positions to the workspace.
 */
public class WorkspaceEditView extends RelativeLayout implements PagedView.OnPagedViewListener, WorkspaceEditViewBinder {

    /**
     * These callback types have no members. The code casts the stored transition and season
     * callbacks to HomeActivityCallbacks, and reads a HomeActivity target out of the edit
     * listener, so callers must pass those concrete classes.
     */
    public interface SeasonEffectCallback {
    }

    public interface TransitionEffectCallback {
    }

    public interface DisplayConfigListener {
    }

    public interface EditListener {
    }

    /**
     * Main-menu entry that opens the grid-size submenu. pushMenu then captures the current panel's
     * grid size for rollback and turns on the grid guides of every panel.
     */
    public class GridMenuItem extends AbsEditMenuItem {
        public GridMenuItem(int iconResId, int titleResId) {
            super(iconResId, titleResId);
        }

        @Override
        public void onClick(View view) {
            pushMenu(titleRes, gridAdapter);
        }
    }

    /**
     * One choice in the grid-size submenu: either a fixed preset or the custom entry that opens a
     * picker dialog. isChecked reads the current panel each time, so the check mark always follows
     * the panel on screen.
     */
    public class GridSizeItem extends AbsEditMenuItem implements Checkable {

        public int numX;
        public int numY;
        public boolean custom;

        public GridSizeItem(int numX, int numY, boolean custom) {
            this.numX = numX;
            this.numY = numY;
            this.custom = custom;

            // The custom entry is built with numX and numY of -1 and takes its title from a
            // resource. Presets are titled from their numbers, for example "5x6".
            if (custom) {
                this.iconRes = R.drawable.ic_crop_grid_settings_item_custom_grid_button;
                this.title = getContext().getString(R.string.grid_custom);
            } else {
                this.iconRes = R.drawable.ic_ws_edit_menu_grid;
                this.title = numX + "x" + numY;
            }
        }

        @Override
        public boolean isChecked() {
            DesktopPanelView view = getCurrentPanelView();
            int currentX = view != null ? view.getNumXCells() : 0, currentY = view != null ? view.getNumYCells() : 0;
            // When no panel view exists both counts read as 0. That makes the custom entry the
            // checked one and leaves every preset unchecked.
            if (custom) {
                // Custom counts as checked whenever either axis falls outside the presets' 4..6
                // range. A 7x5 panel checks custom; a 5x5 panel checks only the 5x5 preset.
                return !(currentX >= 4 && currentX <= 6 && currentY >= 4 && currentY <= 6);
            } else {
                return (currentX == numX && currentY == numY);
            }
        }

        @Override
        public void onClick(View view) {
            DesktopPanelView panelView = getCurrentPanelView();
            if (panelView != null) {
                // The custom choice opens a GridSettingView whose column and row pickers are
                // limited to 1..16 and preset to the panel's current size. The dialog's button is
                // handled by DialogClickHandler, built with this view, the picker view and code 5.
                if (custom) {
                    WorkspaceEditView editView = WorkspaceEditView.this;
                    int numXCells = panelView.getNumXCells();
                    int numYCells = panelView.getNumYCells();
                    Context context = editView.getContext();
                    GridSettingView gridSettingView = new GridSettingView(context);
                    gridSettingView.setPickerRange(1, 16);
                    gridSettingView.columnsPicker.setCurrentValue(numXCells);
                    gridSettingView.rowsPicker.setCurrentValue(numYCells);
                    ButtonDialogBuilder builder = new ButtonDialogBuilder(context);
                    builder.setTitle2(R.string.crop_menu_item_grid_setting_custom);
                    builder.params.customView = gridSettingView;
                    builder.setPositiveButton(editView.getResources().getString(R.string.close),
                            new DialogClickHandler(editView, gridSettingView, 5));
                    // Adding the dialog through dialogManager lets onVisibilityChanged dismiss it
                    // when the edit view is hidden.
                    editView.dialogManager.addDialog(builder.create());
                } else {
                    // The Panel model is the panel view's tag. Nothing is written when the preset
                    // equals the current size. Otherwise the view is resized first, then the
                    // model, and only then is the model saved with its numXCells and numYCells
                    // fields.
                    Panel panel = (Panel) panelView.getTag();
                    if (panel.getNumXCells() != numX || panel.getNumYCells() != numY) {
                        panelView.setGridSize(numX, numY, null);
                        panel.setGridSize(numX, numY);
                        onPanelStateChanged(WorkspaceEditView.this, panel);
                        gridSizeText.setText(String.format(Locale.ENGLISH, ": %dx%d", numX, numY));
                        // applyGridItems rebuilds the per-panel size list and hands it to
                        // gridListTracker, so the controller sees the new size for this panel.
                        editController.applyGridItems();
                        gridAdapter.notifyDataSetChanged();
                    }
                }
                // This refresh also runs when the size did not change, so tapping the
                // already-checked preset still redraws the check marks.
                gridAdapter.notifyDataSetChanged();
            }
        }
    }

    public class InMarginMenuItem extends AbsEditMenuItem {
        public InMarginMenuItem(int iconResId, int titleResId) {
            super(iconResId, titleResId);
        }

        @Override
        public void onClick(View view) {
            // Opens the inner-margin submenu; pushMenu captures an InMarginProperty from the
            // current panel for rollback.
            pushMenu(titleRes, inMarginAdapter);
        }
    }

    /**
     * One inner-margin level (0 to 3) for the current panel. isChecked compares it with the panel
     * model, and with no panel the margin reads as 0, so the level-0 item shows checked.
     */
    public class InMarginItem extends AbsEditMenuItem implements Checkable {
        public int margin;

        public InMarginItem(int iconResId, int titleResId, int margin) {
            super(iconResId, titleResId);
            this.margin = margin;
        }

        @Override
        public boolean isChecked() {
            return getInMargin() == this.margin;
        }

        @Override
        public void onClick(View view) {
            DesktopPanelView panelView = getCurrentPanelView();
            if (panelView == null)
                return;

            Panel panel = (Panel) panelView.getTag();
            // Writes and saves only the "inMargin" field, and only when it differs.
            // applyPanelMargins then relays out the panel view from the updated model.
            if (panel.getInMargin() != this.margin) {
                panel.setInMargin(this.margin);
                LauncherApplication.getInstance2().getItemDao().save(panel, "inMargin");
                panelView.applyPanelMargins();
            }
            // The tracker is updated even when the margin was already equal, so a re-tap still
            // reports the current value.
            editController.inMarginTracker.setSecond(margin);
            inMarginAdapter.notifyDataSetChanged();
        }
    }

    public class OutMarginMenuItem extends AbsEditMenuItem {
        public OutMarginMenuItem(int iconResId, int titleResId) {
            super(iconResId, titleResId);
        }

        @Override
        public void onClick(View view) {
            pushMenu(titleRes, outMarginAdapter);
        }
    }

    /**
     * Outer-margin counterpart of InMarginItem, with the same 0..3 levels and the same fallback of
     * 0 when no panel is shown.
     */
    public class OutMarginItem extends AbsEditMenuItem implements Checkable {
        public int margin;

        public OutMarginItem(int iconResId, int titleResId, int margin) {
            super(iconResId, titleResId);
            this.margin = margin;
        }

        @Override
        public boolean isChecked() {
            return getOutMargin() == this.margin;
        }

        @Override
        public void onClick(View view) {
            DesktopPanelView panelView = getCurrentPanelView();
            if (panelView == null)
                return;

            Panel panel = (Panel) panelView.getTag();
            // Only the "outMargin" field is saved, and only on a real change.
            if (panel.getOutMargin() != this.margin) {
                panel.setOutMargin(this.margin);
                LauncherApplication.getInstance2().getItemDao().save(panel, "outMargin");
                panelView.applyPanelMargins();
            }
            // The tracker is updated by setting newValue and running its optional onChange hook
            // directly. If onChange is null the value is stored silently.
            SettingChangeTracker tracker = editController.outMarginTracker;
            tracker.newValue = margin;
            Function0 onChange = tracker.onChange;
            if (onChange != null) {
                onChange.invoke();
            }
            outMarginAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Main-menu switch bound to one boolean preference. isChecked reads the preference on every
     * call, so the switch reflects stored state rather than a cached flag.
     */
    public class statusToggleItem extends AbsEditMenuItem implements Checkable {
        public final PrefsHelper.Key<Boolean> key;

        public statusToggleItem(int iconResId, int titleResId, PrefsHelper.Key<Boolean> key) {
            super(iconResId, titleResId);
            this.key = key;
        }

        @Override
        public boolean isChecked() {
            return key.getValue(getContext()).booleanValue();
        }

        @Override
        public void onClick(View view) {
            // The value is inverted before refreshStatusItem runs. Turning the status-bar option
            // off therefore removes the transparency switch from the menu in the same tap.
            // applyDisplayOptions then reloads all display options into the controller.
            key.setValue(getContext(), Boolean.valueOf(!isChecked()));
            refreshStatusItem();
            editController.applyDisplayOptions();
        }
    }

    /**
     * Same preference switch, but a tap only redraws the main menu. refreshStatusItem is not
     * called because this key does not affect which items are listed.
     */
    public class CycleToggleItem extends statusToggleItem {
        public CycleToggleItem(int iconResId, int titleResId, PrefsHelper.Key<Boolean> key) {
            super(iconResId, titleResId, key);
        }

        @Override
        public void onClick(View view) {
            final boolean value = !isChecked();
            key.setValue(getContext(), Boolean.valueOf(value));
            mainMenuAdapter.notifyDataSetChanged();
            editController.applyDisplayOptions();
        }
    }

    /**
     * Page-transition choice identified by an integer type. The type is what the
     * desktopTransitionEffect preference stores, so the order of items in the menu is independent
     * of the type numbers.
     */
    public class TransitionEffectItem extends AbsEditMenuItem implements Checkable {
        public int type;

        public TransitionEffectItem(int iconResId, int titleResId, int type) {
            super(iconResId, titleResId);
            this.type = type;
        }

        @Override
        public boolean isChecked() {
            return LauncherPrefsKeys.desktopTransitionEffect.getValue(getContext()).intValue() == type;
        }

        @Override
        public void onClick(View view) {
            // transitionEffectCallback must already be set to a HomeActivityCallbacks. The cast
            // and call happen before any other step of the click.
            PageEffect newEffect = PageEffectFactory.create(type);
            ((HomeActivityCallbacks) transitionEffectCallback).applyTransitionEffect(newEffect);

            transitionAdapter.notifyDataSetChanged();

            DesktopView desktop = workspaceView.getDesktopView();
            int effectType = type;
            // Preview the effect by briefly scrolling toward a neighbouring page and back
            if (effectType != 5 && desktop.getChildCount() > 1) {
                int currentPage = desktop.getCurrentPage();
                // The preview goes to page 1 from page 0, and to the previous page from any other
                // page, so the target always exists. Type 5 and single-page desktops get no
                // preview.
                int targetPage = currentPage == 0 ? currentPage + 1 : currentPage - 1;
                float width = desktop.getWidth();
                float layoutScale = desktop.getLayoutScale();
                float layoutScale1 = desktop.getLayoutScale();
                // Example: width 1080 and layout scale 0.75 give (0.25 * 0.75 / 3 + 0.75) * 1080 =
                // 0.8125 * 1080 = 877.5. That truncates to 877, so target page 1 scrolls to 877.
                int targetScrollX = targetPage
                        * (int) (((1.0F - desktop.getLayoutScale()) * layoutScale1 / 3.0F + layoutScale) * width);
                PageScrollAnimator pageScrollAnimator = desktop.pageAnimator;
                float startScrollX = desktop.getScrollX();
                // The desktop's page animator owns a single ValueAnimator. Cancelling it and
                // stripping its listeners first keeps an earlier run's callbacks from firing
                // against this preview.
                ValueAnimator previous = pageScrollAnimator.animator;
                previous.cancel();
                previous.removeAllListeners();
                previous.removeAllUpdateListeners();
                ValueAnimator animator = pageScrollAnimator.animator;
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.setDuration(PageScrollAnimator.DURATION);
                // One repeat in REVERSE mode runs from the current scroll to the target and back
                // again. The desktop therefore ends on the page it started from.
                animator.setRepeatCount(1);
                animator.setRepeatMode(ValueAnimator.REVERSE);
                animator.addListener(pageScrollAnimator.listener);
                animator.addUpdateListener(pageScrollAnimator.updateListener);
                animator.setFloatValues(startScrollX, targetScrollX);
                animator.start();
            }

            // Records the chosen type on transitionTracker after the effect has been applied.
            editController.transitionTracker.setSecond(type);
        }
    }

    /**
     * Touch-effect choice. The enum name is stored in the touchEffectType preference, and
     * isChecked maps the stored name back to a TouchEffectType for comparison.
     */
    public class TouchEffectItem extends AbsEditMenuItem implements Checkable {
        public final TouchEffectType effect;

        public TouchEffectItem(TouchEffectType effect) {
            super(effect.drawableResId, effect.textResId);
            this.effect = effect;
        }

        @Override
        public boolean isChecked() {
            return getTouchEffectType().equals(effect);
        }

        @Override
        public void onClick(View view) {
            LauncherPrefsKeys.touchEffectType.setValue(getContext(), effect.name());
            touchEffectAdapter.notifyDataSetChanged();

            // The centre of the tapped cell on screen becomes the touch point, so the preview
            // plays on the icon just chosen. listener must be an androidx.room.c_2 whose target is
            // the HomeActivity.
            Rect globalRect = new Rect();
            view.getGlobalVisibleRect(globalRect);
            EditListener editListener = listener;
            int centerX = globalRect.centerX();
            int centerY = globalRect.centerY();
            HomeActivity activity = (HomeActivity) ((androidx.room.c_2) editListener).target;
            TouchEffectView touchEffectView = activity.touchEffectView;
            if (touchEffectView != null) {
                // Marking the effect pending at the new coordinates and removing the queued
                // clearEffectTask keeps a previously scheduled clear from cancelling this preview.
                touchEffectView.effectPending = true;
                touchEffectView.touchX = centerX;
                touchEffectView.touchY = centerY;
                touchEffectView.removeCallbacks(touchEffectView.clearEffectTask);
            }

            EnumChangeTracker tracker = editController.touchEffectTracker;
            tracker.newValue = effect;
            Function0 onChange = tracker.onChange;
            if (onChange != null) {
                onChange.invoke();
            }
        }
    }

    /**
     * Season-effect choice, where a null effect means none. isChecked asks ThemeRegistry whether
     * the stored effect differs from this one, rather than comparing references.
     */
    public class SeasonEffectItem extends AbsEditMenuItem implements Checkable {
        public final SeasonEffect effect;

        public SeasonEffectItem(int iconResId, int titleResId, SeasonEffect effect) {
            super(iconResId, titleResId);
            this.effect = effect;
        }

        @Override
        public boolean isChecked() {
            return !ThemeRegistry.INSTANCE.isDifferentEffect(getSeasonEffectDefault(), effect);
        }

        @Override
        public void onClick(View view) {
            // Stores the effect's name, or null for the none item, in the seasonEffect flag.
            FeatureFlags.seasonEffect.setValue(getContext(), effect != null ? effect.getName() : null);

            // The season callback is optional. When it is set, it is cast to HomeActivityCallbacks
            // to reach the activity that redraws the effect.
            SeasonEffectCallback callback = seasonEffectCallback;
            if (callback != null) {
                HomeActivity activity = ((HomeActivityCallbacks) callback).activity;
                activity.applySeasonEffect();
            }

            seasonEffectAdapter.notifyDataSetChanged();

            SelectionChangeTracker tracker = editController.seasonTracker;
            tracker.newValue = effect;
            Function0 onChange = tracker.onChange;
            if (onChange != null) {
                onChange.invoke();
            }
        }
    }

    /**
     * Badge-shape choice. Its title comes from the shape's label. bindView draws a sample badge
     * for the style with the count 100 in the item's image slot.
     */
    public class BadgeStyleItem extends AbsEditMenuItem implements Checkable {
        public final InfoBadgeStyle style;

        public BadgeStyleItem(InfoBadgeStyle style) {
            super(R.drawable.ic_ws_edit_menu_badge_bg, 0);
            this.style = style;
            titleRes = style.getShape().getLabelResId();
        }

        @Override
        public void bindView(View view) {
            BadgeImageView badgeImage = (BadgeImageView) view.findViewById(R.id.ws_edit_item_img);
            badgeImage.setBadgeStyle(style);
            badgeImage.setBadgeCount(100);
        }

        @Override
        public boolean isChecked() {
            // Two styles count as the same choice when their shapes have the same type, whatever
            // else differs between them.
            return style.getShape().getType().equals(InfoBadgeStyle.getCurrentInfoBadgeStyle().getShape().getType());
        }

        @Override
        public void onClick(View view) {
            // The style is set as current in memory first, and then its shape is written to
            // preferences.
            InfoBadgeStyle.setCurrentInfoBadgeStyle(style);
            InfoBadgePrefs.saveShape(getContext(), style.getShape());

            badgeStyleAdapter.notifyDataSetChanged();

            EnumChangeTracker tracker = editController.badgeStyleTracker;
            tracker.newValue = style;
            Function0 onChange = tracker.onChange;
            if (onChange != null) {
                onChange.invoke();
            }
        }

        /**
         * A non-zero layout here makes MenuAdapter.getView inflate the badge layout instead of the
         * default small item layout.
         */
        @Override
        public int getLayout() {
            return R.layout.ws_edit_menu_item_badgedesign_small;
        }
    }

    public static final int defaultValue = 0;

    /**
     * Label that shows the current panel's grid as ": CxR". It is rewritten whenever the grid or
     * the shown panel changes.
     */
    public TextView gridSizeText;

    public CustomViewPager mainPager;
    /**
     * Pager for the single open submenu. It receives a fresh one-page MenuPagerAdapter on every
     * pushMenu.
     */
    public CustomViewPager subPager;
    public View subTitleArea;

    public ViewPagerIndicator mainIndicator;
    public TextView subTitle;

    public ImageView subRollback;

    public View leftArrow;
    public View rightArrow;

    public View quickLaunchButton;
    public View newFeatureBalloon;

    // For gridSize of panel.
    public final MenuAdapter gridAdapter;

    // For the margin of panel
    public final MenuAdapter inMarginAdapter;
    public final MenuAdapter outMarginAdapter;
    /**
     * Kept as a field so refreshStatusItem can insert it into the main menu or remove it,
     * depending on the status-bar preference.
     */
    public final statusToggleItem statusToggle;
    public final GridMenuItem gridMenuItem;

    public final MenuAdapter mainMenuAdapter;

    // for TransitionEffect UI
    public final MenuAdapter transitionAdapter;

    // for TouchEffect UI
    public final MenuAdapter touchEffectAdapter;

    // for SeasonEffect
    public MenuAdapter seasonEffectAdapter;

    // for BadgeStyle
    public final MenuAdapter badgeStyleAdapter;

    /**
     * Registered for the lock-workspace preference only while the view is attached.
     */
    public final PrefsHelper.OnPrefsChangeListener<Boolean> prefsChangeListener = new DispatchAdapter(this, 2);

    /**
     * Both animators are kept so that a new animateSwap can cancel a run still in progress before
     * starting another.
     */
    public ValueAnimator panelAnimator;
    public ValueAnimator gridAnimator;

    public final DialogManager dialogManager = new DialogManager();

    /**
     * Features whose help balloon was shown since the view last became visible. On hide they are
     * marked shown and their tab marks are removed, and the map is cleared on every show and hide.
     */
    public final Map<NewFeatures.Feature, Boolean> newFeatureShown = new HashMap<NewFeatures.Feature, Boolean>();

    public final EditController editController = new EditController();

    /**
     * Copied from displayOptions.rowCount on each visibility change. 0 means no background, 1
     * means the transition background, and -1 means it has not been read yet. Mode 1 also triggers
     * the panel-background fill in popMenu and the reversed transition on animated hide.
     */
    public int panelBackgroundMode = -1;
    /**
     * One-shot flags read by the next setVisibility call and reset at its end, so each animated
     * show or hide has to be requested again.
     */
    public boolean animateOnShow = false;
    public boolean animateOnHide = false;

    /**
     * Set when a menu grid starts paging and cleared by updateArrows. The arrows are therefore
     * recomputed only after a paging that really started.
     */
    public boolean pageChanged = false;

    public WorkspaceView workspaceView;
    public EditMenuTracker editMenuTracker;
    /**
     * Receives true when any tracker in editController.trackers reports a change, and false
     * otherwise.
     */
    public Function1<Boolean, Unit> selectionCallback;

    /**
     * All menu adapters are built before the layout is inflated, because the pager adapter set at
     * the end of the constructor needs them.
     */
    public WorkspaceEditView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The custom entry comes first, at position 0, which is also where getView draws the
        // separator for grid and margin items.
        gridAdapter = new MenuAdapter(
                new GridSizeItem(-1, -1, true),
                new GridSizeItem(4, 4, false),
                new GridSizeItem(4, 5, false),
                new GridSizeItem(5, 4, false),
                new GridSizeItem(5, 5, false),
                new GridSizeItem(5, 6, false),
                new GridSizeItem(6, 5, false),
                new GridSizeItem(6, 6, false)
                );

        inMarginAdapter = new MenuAdapter(
                new InMarginItem(R.drawable.ic_ws_edit_menu_none, R.string.ws_edit_menu_margin_0, 0),
                new InMarginItem(R.drawable.ic_ws_edit_menu_in_margin_1, R.string.ws_edit_menu_margin_1, 1),
                new InMarginItem(R.drawable.ic_ws_edit_menu_in_margin_2, R.string.ws_edit_menu_margin_2, 2),
                new InMarginItem(R.drawable.ic_ws_edit_menu_in_margin_3, R.string.ws_edit_menu_margin_3, 3));

        outMarginAdapter = new MenuAdapter(
                new OutMarginItem(R.drawable.ic_ws_edit_menu_out_margin_0, R.string.ws_edit_menu_margin_0, 0),
                new OutMarginItem(R.drawable.ic_ws_edit_menu_out_margin_1, R.string.ws_edit_menu_margin_1, 1),
                new OutMarginItem(R.drawable.ic_ws_edit_menu_out_margin_2, R.string.ws_edit_menu_margin_2, 2),
                new OutMarginItem(R.drawable.ic_ws_edit_menu_out_margin_3, R.string.ws_edit_menu_margin_3, 3));

        // Placed right after the status-bar switch, at index 1; refreshStatusItem reinserts it at
        // that same index.
        statusToggle = new statusToggleItem(R.drawable.ic_ws_edit_menu_status_transparency, R.string.ws_edit_menu_status_transparent,
                LauncherPrefsKeys.workspaceDisplayOptionStatusbarTransparency);

        gridMenuItem = new GridMenuItem(R.drawable.ic_ws_edit_menu_grid, R.string.ws_edit_menu_panel_grid);

        mainMenuAdapter = new MenuAdapter(
                new statusToggleItem(R.drawable.ic_ws_edit_menu_status, R.string.ws_edit_menu_status,
                            LauncherPrefsKeys.workspaceDisplayOptionStatusbar),
                statusToggle,
                new statusToggleItem(R.drawable.ic_ws_edit_menu_dock, R.string.ws_edit_menu_dock,
                            LauncherPrefsKeys.workspaceDisplayOptionDock),
                new statusToggleItem(R.drawable.ic_ws_edit_menu_indicator, R.string.ws_edit_menu_indicator,
                            LauncherPrefsKeys.workspaceDisplayOptionIndicator),
                new CycleToggleItem(R.drawable.ic_ws_edit_menu_cycle, R.string.ws_edit_menu_cycle,
                            LauncherPrefsKeys.workspaceDisplayOptionCycle),
                new InMarginMenuItem(R.drawable.ic_ws_edit_menu_in_margin, R.string.ws_edit_menu_in_margin),
                new OutMarginMenuItem(R.drawable.ic_ws_edit_menu_out_margin, R.string.ws_edit_menu_out_margin),
                gridMenuItem);

        // Menu order differs from type numbers (3 before 2) and type 5 is not offered, matching
        // the case the preview skips.
        transitionAdapter = new MenuAdapter(
                new TransitionEffectItem(R.drawable.ic_ws_edit_menu_effect_default, R.string.ws_edit_menu_effect_default,
                        0),
                new TransitionEffectItem(R.drawable.ic_ws_edit_menu_effect_slide, R.string.ws_edit_menu_effect_slide,
                        1),
                new TransitionEffectItem(R.drawable.ic_ws_edit_menu_effect_fade, R.string.ws_edit_menu_effect_fadeinout,
                        3),
                new TransitionEffectItem(R.drawable.ic_ws_edit_menu_effect_cube, R.string.ws_edit_menu_effect_cube,
                        2),
                new TransitionEffectItem(R.drawable.ic_ws_edit_menu_effect_stairs, R.string.ws_edit_menu_effect_stairs,
                        4),
                new TransitionEffectItem(R.drawable.ic_ws_edit_menu_effect_stack, R.string.ws_edit_menu_effect_stackfade,
                        6),
                new TransitionEffectItem(R.drawable.ic_ws_edit_menu_effect_windmill, R.string.ws_edit_menu_effect_windmill,
                        7),
                new TransitionEffectItem(R.drawable.ic_ws_edit_menu_effect_flip, R.string.ws_edit_menu_effect_flip,
                        8),
                new TransitionEffectItem(R.drawable.ic_ws_edit_menu_effect_flip_transparency, R.string.ws_edit_menu_effect_flip_transparency,
                        9),
                new TransitionEffectItem(R.drawable.ic_ws_edit_menu_effect_flip_crystal, R.string.ws_edit_menu_effect_flip_crystal,
                        10)
                );

        touchEffectAdapter = new MenuAdapter(
                new TouchEffectItem(TouchEffectType.None),
                new TouchEffectItem(TouchEffectType.Glitter),
                new TouchEffectItem(TouchEffectType.Heart),
                new TouchEffectItem(TouchEffectType.Cat),
                new TouchEffectItem(TouchEffectType.Star),
                new TouchEffectItem(TouchEffectType.Bubble),
                new TouchEffectItem(TouchEffectType.Flower),
                new TouchEffectItem(TouchEffectType.Comic),
                new TouchEffectItem(TouchEffectType.Snow));

        // Built once from the current date, so the order of the season items stays fixed until the
        // view is recreated.
        seasonEffectAdapter = buildSeasonEffectMenu(Calendar.getInstance());

        // Starts empty and is filled with one item per badge shape further down.
        badgeStyleAdapter = new MenuAdapter();

        setFocusable(true);
        setFocusableInTouchMode(true);

        // Inflate children view
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflating with attachToRoot true puts the menu layout's views directly inside this
        // RelativeLayout before any findViewById call.
        layoutInflater.inflate(R.layout.ws_edit_view, this, true);

        gridSizeText = (TextView) findViewById(R.id.deco_status).findViewById(R.id.deco_status_value);

        View editToolContainer = findViewById(R.id.edit_tool);

        View main = editToolContainer.findViewById(R.id.main_menu);
        mainPager = (CustomViewPager) main.findViewById(R.id.main_pager);

        mainIndicator = (ViewPagerIndicator) main.findViewById(R.id.main_indicator);
        mainIndicator.setTitleStyle(R.layout.default_tab_indicator, false);
        mainIndicator.setViewPager(mainPager);
        mainIndicator.setIndicatorColor(ContextCompat.getColor(getContext(), R.color.orange_eb7319));

        // An offscreen limit of 4 with five main pages keeps every page instantiated. That is what
        // lets code fetch pages with mainPager.getChildAt(position).
        mainPager.setUseRestoreInstanceState(false);
        mainPager.setOffscreenPageLimit(4);
        mainPager.setIndicatorPagerListener(mainIndicator.getPagerListener());
        mainPager.setOnPageChangeListener(pageChangeListener);

        View sub = editToolContainer.findViewById(R.id.sub_one_depth_menu);

        subTitleArea = sub.findViewById(R.id.sub_one_depth_title_area);
        subPager = (CustomViewPager) sub.findViewById(R.id.sub_one_depth_pager);
        subTitle = (TextView) sub.findViewById(R.id.sub_one_depth_title);
        subRollback = (ImageView) sub.findViewById(R.id.sub_one_depth_rollback);
        // Only the rollback image is routed to backClickListener, which ignores clicks from any
        // other view id.
        subRollback.setOnClickListener(backClickListener);
        sub.findViewById(R.id.sub_one_depth_back_area).setOnClickListener(backAreaClickListener);

        // The submenu title and pager start hidden, matching the empty menuStack at level 0.
        subTitleArea.setVisibility(View.INVISIBLE);
        subPager.setVisibility(View.INVISIBLE);

        leftArrow = findViewById(R.id.page_swipe_left_arrow);
        rightArrow = findViewById(R.id.page_swipe_right_arrow);

        quickLaunchButton = findViewById(R.id.right_bottom_quick_launch_button);
        quickLaunchButton.setOnClickListener(new ButtonClickListener(this, 26));

        gridSizeText.setOnClickListener(new ActionClickListener(this, 26));

        newFeatureBalloon = findViewById(R.id.edit_new_feature_help_balloon);
        newFeatureBalloon.findViewById(R.id.close_button).setOnClickListener(new EditViewClickListener(this, 1));
        newFeatureBalloon.setOnTouchListener(ConsumeTouchListener.INSTANCE_1);

        mainIndicator.getScrollView().setOnScrollChangeListener(new ScrollStateListener(this));

        editToolContainer.setOnTouchListener(TouchConsumer.ACTION_CONSUMER);

        // Titles and controllers must stay in the same order. pageChangeListener maps positions 0
        // to 4 to these pages, and showNewFeatureHelp shows help only for positions 0 and 1.
        List<String> titles = new ArrayList<String>();
        titles.add(getResources().getString(R.string.ws_edit_menu_badgestyle));
        titles.add(getResources().getString(R.string.ws_edit_menu_toucheffect));
        titles.add(getResources().getString(R.string.ws_edit_menu_display_season_effect));
        titles.add(getResources().getString(R.string.ws_edit_menu_displaytransition));
        titles.add(getResources().getString(R.string.ws_edit_menu_displayconstruction));
        List<MenuAdapter> controllers = new ArrayList<MenuAdapter>();

        // badge_design_menu_page
        Context context1 = getContext();
        PrefsHelper.BoolKey a1 = InfoBadgePrefs.WEEKLY_BUZZ_WORD_ENABLED;
        List<InfoBadgeStyle> styles = new ArrayList<InfoBadgeStyle>();
        // Builds one style for each Shape value, so the badge page always lists every shape.
        for (InfoBadgeStyle.Shape shape : InfoBadgeStyle.Shape.values()) {
            styles.add(InfoBadgePrefs.buildStyle(context1, shape));
        }
        for (InfoBadgeStyle style : styles) {
            MenuAdapter adapter = badgeStyleAdapter;
            BadgeStyleItem item = new BadgeStyleItem(style);
            int count = adapter.getCount();
            // Each item is appended at the current end while holding the adapter's lock, with a
            // refresh after each insertion.
            synchronized (adapter.lock) {
                adapter.items.add(count, item);
                adapter.notifyDataSetChanged();
            }
        }
        controllers.add(badgeStyleAdapter);
        controllers.add(touchEffectAdapter);
        controllers.add(seasonEffectAdapter);
        controllers.add(transitionAdapter);
        controllers.add(mainMenuAdapter);
        mainPager.setAdapter(new MenuPagerAdapter(getContext(), titles, controllers));
        mainIndicator.post(new androidx.room.s_2(this, 23));
    }

    public AppSettingsState displayOptions;
    /**
     * Listener for display-option changes from the workspace. It keeps the main menu, the
     * workspace and the hosting activity's footer editor in step.
     */
    public final AppSettingsState.FilteredListener filteredListener = new AppSettingsState.FilteredListener(31) {
        @Override
        public void onChanged(int code) {
            // inferred: the change filter is this listener's own mask (the options the menu shows)
            if ((code & mask) != 0) {
                mainMenuAdapter.notifyDataSetChanged();

                if (displayConfigListener != null) {
                    workspaceView.displayOptionsListener.onChanged(code);
                    // inferred: the lost R8 lambda held this edit view and the HomeActivity it sits in
                    View editView = WorkspaceEditView.this;
                    // The context is cast to HomeActivity, so this listener only works when the
                    // view lives in that activity.
                    HomeActivity activity = (HomeActivity) getContext();
                    if (editView.getVisibility() == View.VISIBLE) {
                        FooterEditorViews footerEditorViews = activity.footerEditorViews;
                        if (footerEditorViews != null) {
                            FooterEditorHomeScreenView homeScreenView = footerEditorViews.homeScreenView;
                            View container = footerEditorViews.container;
                            WorkspaceView activityWorkspace = activity.workspaceView;
                            DesktopView desktopView = activityWorkspace != null ? activityWorkspace.getDesktopView() : null;
                            // The footer preview is redrawn only when both the footer container
                            // and its home-screen view exist. The desktop view passed along may be
                            // null.
                            if (container != null && homeScreenView != null) {
                                FooterPreviewController previewController = activity.footerPreviewController;
                                if (previewController != null) {
                                    previewController.updatePreview(desktopView, homeScreenView,
                                            activity.footerPreviewMode, container.getHeight(), null);
                                }
                            }
                        }
                        // Runs whenever this view is visible, even when footerEditorViews is null.
                        activity.refreshFooterEditor();
                    }
                }
            }
            // This post runs for every change code, whether or not the code passed the filter
            // above.
            // inferred (lost R8 lambda): the arrows follow the menu page again after the list changed
            WorkspaceEditView.this.post(() -> {
                // Refreshes the arrows for whichever main page is current once the menu list has
                // been redrawn.
                View page = mainPager.getChildAt(mainPager.getCurrentItem());
                if (page instanceof FixedGridAdapterView) {
                    updateArrows(((FixedGridAdapterView) page).getPagedView());
                }
            });
        }
    };

    @Override
    public void setWorkspaceView(WorkspaceView workspace) {
        if (displayOptions != null) {
            displayOptions.removeListener(filteredListener);
            displayOptions = null;
        }

        workspaceView = workspace;

        displayOptions = workspaceView.getDisplayOptions();
        displayOptions.addListener(filteredListener);
    }

    public DisplayConfigListener displayConfigListener;
    public TransitionEffectCallback transitionEffectCallback;
    public PopupLayerView popupLayer;

    @Override
    public void setListener(EditListener listener) {
        this.listener = listener;
    }

    @Override public void setPopupLayerView(PopupLayerView popup) {
        this.popupLayer = popup;
    }

    @Override
    public void setOnDisplayConfigListener(DisplayConfigListener displayConfig) {
        this.displayConfigListener = displayConfig;
    }

    public SeasonEffectCallback seasonEffectCallback;
    @Override
    public void setSeasonEffectApplyCallback(SeasonEffectCallback callback) {
        seasonEffectCallback = callback;
    }

    @Override
    public void setTransitionEffectApplyCallback(TransitionEffectCallback callback) {
        this.transitionEffectCallback = callback;
    }

    public EditListener listener;

    /**
     * Confirmation path for the custom grid dialog. The size changes only if it differs, and both
     * cell counts are saved together. With no current panel nothing happens and the dialog stays
     * open.
     */
    public static void onGridSettingConfirm(WorkspaceEditView view, GridSettingView gridSettingView, DialogInterface dialog, int which) {
            final int numXCells = gridSettingView.getColumnsPickerValue();
            final int numYCells = gridSettingView.getRowsPickerValue();
            DesktopPanelView panelView = view.getCurrentPanelView();
            if (panelView != null) {
                Panel panel = (Panel) panelView.getTag();
                if (panel.getNumXCells() != numXCells || panel.getNumYCells() != numYCells) {
                    panelView.setGridSize(numXCells, numYCells, null);
                    panel.setGridSize(numXCells, numYCells);
                    LauncherApplication.getInstance2().getItemDao().save(panel, "numXCells", "numYCells");
                    view.gridSizeText.setText(String.format(Locale.ENGLISH, ": %dx%d", numXCells, numYCells));
                    view.gridAdapter.notifyDataSetChanged();
                }
                // Runs even when the size was unchanged, so the tracker is refreshed and the
                // dialog closes in either case.
                view.editController.applyGridItems();
                dialog.dismiss();
            }
    }

    /**
     * Orders the season items so the current season's effect comes right after none, followed by
     * the others in rotation. The same item objects are used, whichever branch is taken.
     */
    public final MenuAdapter buildSeasonEffectMenu(Calendar calendar) {
        SeasonEffectItem none = new SeasonEffectItem(R.drawable.ic_ws_edit_menu_none, R.string.toucheffect_none, null);
        SeasonEffectItem cherryBlossom = new SeasonEffectItem(R.drawable.ic_ws_edit_menu_season_effect_cherry_blossom, R.string.cherry_blossom, new SakuraRendererFactory());
        SeasonEffectItem bubble = new SeasonEffectItem(R.drawable.ic_ws_edit_menu_season_effect_bubble, R.string.bubble, new BubbleRendererFactory());
        SeasonEffectItem maple = new SeasonEffectItem(R.drawable.ic_ws_edit_menu_season_effect_maple, R.string.maple, new MapleRendererFactory());
        SeasonEffectItem snow = new SeasonEffectItem(R.drawable.ic_ws_edit_menu_season_effect_snow, R.string.snow, new SnowRendererFactory());

        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // && binds tighter than ||, so this reads "March, or April up to the 5th". April 3 puts
        // cherry blossom first. April 6 through September 10 puts bubble first, September 11
        // through November 15 maple, and the rest of the year snow.
        return (month == Calendar.MARCH || month == Calendar.APRIL && day <= 5) ? new MenuAdapter(none, cherryBlossom, bubble, maple, snow) :
            ((month >= Calendar.APRIL && month <= Calendar.AUGUST) || month == Calendar.SEPTEMBER && day <= 10) ? new MenuAdapter(none, bubble, maple, snow, cherryBlossom) :
                (month == Calendar.SEPTEMBER || month == Calendar.OCTOBER || month == Calendar.NOVEMBER && day <= 15) ? new MenuAdapter(none, maple, snow, cherryBlossom, bubble) :
                    new MenuAdapter(none, snow, cherryBlossom, bubble, maple);
    }

    /**
     * A null desktop yields an empty list. Otherwise each child, which must be a Panel,
     * contributes one entry holding its id and its column and row counts, in child order.
     */
    public final ItemList buildGridItems(Desktop desktop) {
        if (desktop == null) {
            return new ItemList(Collections.emptyList());
        }
        ArrayList<PanelMargins> list = new ArrayList<PanelMargins>();
        int childCount = desktop.getChildCount();
        for (int i = 0; i < childCount; i++) {
            Panel panel = (Panel) desktop.getChildAt(i);
            list.add(new PanelMargins(Long.valueOf(panel.getId()), Integer.valueOf(panel.getNumXCells()),
                    Integer.valueOf(panel.getNumYCells())));
        }
        return new ItemList(list);
    }

    /**
     * Falls back to an empty list when the desktop view's tag is not a Desktop model.
     */
    private ItemList getListGridSettingItem() {
        ItemList panelStates = null;
        ViewGroup desktop = workspaceView.getDesktopView();
        if (desktop != null && desktop.getTag() instanceof Desktop) {
            Desktop desktopModel = (Desktop) desktop.getTag();
            panelStates = buildGridItems(desktopModel);
        } else {
            panelStates = buildGridItems(null);
        }

        return panelStates;
    }

    /**
     * Returns 0 when there is no current panel view or it carries no model, which makes the
     * level-0 item the checked one.
     */
    private int getInMargin() {
        ViewGroup panel = getCurrentPanelView();
        if (panel == null)
            return 0;
        Panel panelModel = (Panel) panel.getTag();
        if (panelModel == null)
            return 0;
        return panelModel.getInMargin();
    }

    private int getOutMargin() {
        ViewGroup panel = getCurrentPanelView();
        if (panel == null)
            return 0;
        Panel panelModel = (Panel) panel.getTag();
        if (panelModel == null)
            return 0;
        return panelModel.getOutMargin();
    }

    /**
     * Looks up the stored effect name in the registry's theme map; the result is whatever that map
     * holds for the name.
     */
    private SeasonEffect getSeasonEffectDefault() {
        String effectName = FeatureFlags.seasonEffect.getValue(getContext());
        return ThemeRegistry.INSTANCE.getThemes().get(effectName);
    }

    private TouchEffectType getTouchEffectType() {
        String type = LauncherPrefsKeys.touchEffectType.getValue(getContext());
        return TouchEffectType.getType(type);
    }

    /**
     * Maps the stack depth to a menu level: empty is 0 (main) and one entry is 1 (submenu). Any
     * deeper stack gives -1, for which showMenuLevel does nothing and hasOpenMenu returns false.
     */
    private int getCurrentMenuType() {
        switch (menuStack.size()) {
            case 0: return 0;
            case 1: return 1;
            default: return -1;
        }
    }

    /**
     * Applied to every DesktopPanelView child of the desktop, not just the shown panel, so guides
     * stay consistent while paging.
     */
    private void setShowGridGuides(boolean showGridGuides) {
        ViewGroup desktop = workspaceView.getDesktopView();
        for (int i = 0; i < desktop.getChildCount(); i++) {
            View panel = desktop.getChildAt(i);
            if (panel instanceof DesktopPanelView) {
                ((DesktopPanelView) panel).setShowsGridGuides(showGridGuides);
            }
        }
    }

    /**
     * Slides the menu header pair with panelAnimator (150 ms, starting after a 150 ms delay). When
     * both pages are grid views, it also slides their current grid pages with gridAnimator (300
     * ms, starting at once). Both therefore finish at about 300 ms.
     */
    public final void animateSwap(View oldValueDisplay, View curValueDisplay, View oldPage, View newPage, View gridView, View marginView, boolean reverse) {
        if (panelAnimator != null && (panelAnimator.isRunning() || panelAnimator.isStarted())) {
            panelAnimator.cancel();
        }

        panelAnimator = new ValueAnimator();
        panelAnimator.setFloatValues(0.0f, 1.0f);
        panelAnimator.setDuration(150);
        panelAnimator.setInterpolator(new DecelerateInterpolator());
        panelAnimator.addUpdateListener(new SlideAnimationListener(oldValueDisplay, curValueDisplay, reverse));
        panelAnimator.addListener(new SlideOutAnimatorListener(this, oldValueDisplay, curValueDisplay));


        // Without two grid views there is no grid slide. The old page is shown and the new one
        // hidden right away, leaving the listeners to finish the swap.
        if (!(oldPage instanceof FixedGridAdapterView) || !(newPage instanceof FixedGridAdapterView)) {
            oldPage.setVisibility(VISIBLE);
            newPage.setVisibility(INVISIBLE);
        } else {
            // The current page view of each paged grid must be a FixedGridLayout for these casts
            // to hold.
            View oldGridPage = ((FixedGridAdapterView) oldPage).getPagedView().getCurrentPageView();
            View newGridPage = ((FixedGridAdapterView) newPage).getPagedView().getCurrentPageView();
            FixedGridLayout oldLayout = (FixedGridLayout) oldGridPage;
            FixedGridLayout newLayout = (FixedGridLayout) newGridPage;
            if (gridAnimator != null && gridAnimator.isRunning()) {
                gridAnimator.cancel();
            }
            gridAnimator = new ValueAnimator();
            gridAnimator.setFloatValues(0.0f, 1.0f);
            gridAnimator.setDuration(300);
            gridAnimator.setInterpolator(new DecelerateInterpolator());
            gridAnimator.addUpdateListener(new GridSlideAnimationListener(this, oldLayout, newLayout, reverse));
            gridAnimator.addListener(new GridSlideOutAnimatorListener(this, gridView, oldLayout, newLayout, marginView));
            gridAnimator.start();
        }

        panelAnimator.setStartDelay(150);
        panelAnimator.start();
    }

    /**
     * Keeps statusToggle in the main menu, at index 1, only while the status-bar option is on, and
     * removes it otherwise. The contains checks keep repeated calls from adding it twice.
     */
    public final void refreshStatusItem() {
        if (LauncherPrefsKeys.workspaceDisplayOptionStatusbar.getValue(getContext()).booleanValue()) {
            if (!mainMenuAdapter.items.contains(statusToggle)) {
                synchronized (mainMenuAdapter.lock) {
                    mainMenuAdapter.items.add(1, statusToggle);
                    mainMenuAdapter.notifyDataSetChanged();
                }
            }
        } else {
            if (mainMenuAdapter.items.contains(statusToggle)) {
                synchronized (mainMenuAdapter.lock) {
                    int index = mainMenuAdapter.items.indexOf(statusToggle);
                    if (index != -1) {
                        synchronized (mainMenuAdapter.lock) {
                            mainMenuAdapter.items.remove(index);
                            mainMenuAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * Switches the visible menu level. pushMenu calls it with fadeInOut true, which only level 1
     * acts on. popMenu and the back key pass false, which only level 0 acts on. Level -1 changes
     * nothing. Afterwards, the arrows are recomputed for the page now shown.
     */
    public final void showMenuLevel(int level, boolean fadeInOut, boolean animate) {
        View currentPage = null;

        switch (level) {
            case 0:
                currentPage = mainPager.getChildAt(mainPager.getCurrentItem());

                mainIndicator.setVisibility(VISIBLE);
                mainPager.setVisibility(VISIBLE);

                if (!fadeInOut) {
                    if (animate) {
                        animateSwap(mainIndicator, subTitleArea, mainPager.getChildAt(mainPager.getCurrentItem()),
                                subPager.getChildAt(0), mainPager, subPager, false);
                    } else {
                        // Without animation the submenu is hidden at once, while the main
                        // indicator and pager were already made visible above.
                        subTitleArea.setVisibility(View.INVISIBLE);
                        subPager.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            case 1:
                currentPage = subPager.getChildAt(0);
                if (fadeInOut) {
                    View mainCurrent = mainPager.getChildAt(mainPager.getCurrentItem());
                    // The switch falls back to instant visibility changes when animation is off or
                    // either page has not been created yet.
                    if (!animate || currentPage == null || mainCurrent == null) {
                        mainIndicator.setVisibility(View.INVISIBLE);
                        mainPager.setVisibility(View.INVISIBLE);
                        subTitleArea.setVisibility(VISIBLE);
                        subPager.setVisibility(VISIBLE);
                    } else {
                        animateSwap(subTitleArea, mainIndicator, currentPage, mainCurrent, subPager, mainPager, true);
                    }
                    // Opening a submenu always hides the new-feature balloon that belongs to the
                    // main tabs.
                    hideNewFeatureBalloon();
                }
                break;
        }

        if (currentPage instanceof FixedGridAdapterView) {
            updateArrows(((FixedGridAdapterView) currentPage).getPagedView());
        }
    }

    /**
     * Shows the left arrow unless the grid is on its first page, and the right arrow unless it is
     * on its last. With 3 pages, page 0 shows only the right arrow and page 1 shows both. With a
     * single page both are hidden without any animation.
     */
    public final void updateArrows(PagedView paged) {
        int currentPage = paged.getCurrentPage();
        int numPages = paged.getChildCount();

        pageChanged = false;

        if (arrowAnimator != null && arrowAnimator.isRunning()) {
            arrowAnimator.cancel();
        }

        int leftVisibility = (currentPage > 0) ? View.VISIBLE : View.INVISIBLE;
        int rightVisibility = (numPages > 1 && currentPage < numPages - 1) ? View.VISIBLE : View.INVISIBLE;

        if (leftVisibility == VISIBLE || rightVisibility == VISIBLE) {
            int moveRange = getResources().getDimensionPixelSize(R.dimen.worksapce_edit_view_arrow_move_value);
            // 300 ms with 4 repeats is five passes, about 1.5 s of movement across the resource
            // distance. The listener is given the final visibilities to apply.
            arrowAnimator = new ValueAnimator();
            arrowAnimator.setRepeatCount(4);
            arrowAnimator.setFloatValues(0.0f, 1.0f);
            arrowAnimator.setDuration(300);
            arrowAnimator.addUpdateListener(new PageFadeAnimationListener(this, moveRange));
            arrowAnimator.addListener(new VisibilityAnimatorListener(this, leftVisibility, rightVisibility));
            arrowAnimator.start();
        } else {
            leftArrow.setVisibility(leftVisibility);
            rightArrow.setVisibility(rightVisibility);
        }
    }

    public ValueAnimator arrowAnimator;
    /** Passes of arrowAnimator so far: 0 on the first, counted up by each repeat. */
    public int animationStep;
    /**
     * Holds at most one entry in normal use: the open submenu and its title. An empty stack means
     * the main menu is shown.
     */
    public final Stack<MenuEntry> menuStack = new Stack<>();

    /**
     * Opens a submenu. It records the desktop page, captures the current panel's grid or margin
     * value into panelProperty, and reuses an existing property of the same kind through readFrom.
     * It then fills subPager with a single page for the adapter and shows level 1.
     */
    public final void pushMenu(int title, MenuAdapter adapter) {
        MenuEntry entry = new MenuEntry(title, adapter);
        menuStack.push(entry);
        lastPage = workspaceView.getDesktopView().getCurrentPage();
        ViewGroup panelView = getCurrentPanelView();
        if (panelView != null) {
            if (adapter == gridAdapter) {
                Panel panel = (Panel) panelView.getTag();
                if (panelProperty instanceof PanelProperty.GridSizeProperty) {
                    panelProperty.readFrom(panel);
                } else {
                    panelProperty = new PanelProperty.GridSizeProperty(panel);
                }
                // Grid guides are shown only for the grid submenu; popMenu turns them off again
                // for any submenu.
                setShowGridGuides(true);
            } else if (adapter == inMarginAdapter) {
                Panel panel = (Panel) panelView.getTag();
                if (panelProperty instanceof PanelProperty.InMarginProperty) {
                    panelProperty.readFrom(panel);
                } else {
                    panelProperty = new PanelProperty.InMarginProperty(panel);
                }
            } else if (adapter == outMarginAdapter) {
                Panel panel = (Panel) panelView.getTag();
                if (panelProperty instanceof PanelProperty.OutMarginProperty) {
                    panelProperty.readFrom(panel);
                } else {
                    panelProperty = new PanelProperty.OutMarginProperty(panel);
                }
            }
        }

        int type = getCurrentMenuType();

        switch(type) {
            case 1:
                subTitle.setText(entry.titleRes);
                List<MenuAdapter> adapters = new ArrayList<MenuAdapter>();
                adapters.add(entry.adapter);
                // The sub adapter gets no titles, so getPageTitle returns null for its only page.
                subPager.setAdapter(new MenuPagerAdapter(getContext(), adapters));
                break;
        }

        showMenuLevel(type, true, true);
    }

    /**
     * Rollback action. It applies the captured panelProperty to the current panel, then refreshes
     * the label, adapter and tracker that match its kind. The current panel view must exist
     * whenever panelProperty is set.
     */
    public final void commitPanelEdit() {
        if (panelProperty != null) {
            DesktopPanelView panel = getCurrentPanelView();
            panelProperty.applyTo(panel);
            if (panelProperty instanceof PanelProperty.GridSizeProperty) {
                int numX = panel.getNumXCells(), numY = panel.getNumYCells();
                gridSizeText.setText(String.format(Locale.ENGLISH, ": %dx%d", numX, numY));
                gridAdapter.notifyDataSetChanged();
                editController.applyGridItems();
            } else if (panelProperty instanceof PanelProperty.InMarginProperty) {
                panel.applyPanelMargins();
                inMarginAdapter.notifyDataSetChanged();
                editController.inMarginTracker.setSecond(((PanelProperty.InMarginProperty) panelProperty).inMargin);
            } else if (panelProperty instanceof PanelProperty.OutMarginProperty) {
                panel.applyPanelMargins();
                outMarginAdapter.notifyDataSetChanged();
                int outMargin = ((PanelProperty.OutMarginProperty) panelProperty).outMargin;
                SettingChangeTracker tracker = editController.outMarginTracker;
                tracker.newValue = outMargin;
                Function0 onChange = tracker.onChange;
                if (onChange != null) {
                    onChange.invoke();
                }
            }

        }
        // Rollback is hidden afterwards in every case, until another grid or margin value is
        // picked.
        subRollback.setVisibility(View.INVISIBLE);
    }

    /**
     * True only for the submenu value items. It decides whether a click shows the rollback button
     * and whether position 0 draws a separator.
     */
    public final boolean isGridOrMarginItem(EditMenuItem item) {
        return (item instanceof GridSizeItem) ||
            (item instanceof InMarginItem) ||
            (item instanceof OutMarginItem);
    }

    /**
     * Pops only when exactly one menu is open. Popping the main adapter also fills in missing
     * panel backgrounds in multi-background mode and resets the quick-launch button. Popping any
     * entry hides the grid guides.
     */
    public final void popMenu(boolean animate) {
        if (!hasOpenMenu()) {
            return;
        } else {
            MenuEntry menu = menuStack.pop();
            if (menu != null) {
                if (menu.adapter == mainMenuAdapter) {
                    final Desktop desktop = (Desktop) workspaceView.getDesktopView().getTag();
                    if (panelBackgroundMode == 1) {
                        boolean hasNullBackground = false;
                        for (Object child : desktop.children(Panel.class)) {
                            if (((Panel) child).getBackground() == null) {
                                hasNullBackground = true;
                                break;
                            }
                        }
                        if (hasNullBackground) {
                            // restore background
                            boolean success = true;
                            for (int i = 0; i < desktop.getChildCount(); i++) {
                                Panel panel = (Panel) desktop.getChildAt(i);
                                if (panel.getBackground() == null) {
                                    int index = desktop.indexOfChild(panel);
                                    // Example: with panels [A with a background, B without, C
                                    // without], B copies from A at index 0. C then copies from B
                                    // at index 1, which was just filled, so all three end up with
                                    // A's background.
                                    if (index > 0) {
                                        index--;
                                        success = WorkspaceEditUtils.copyBackground(desktop, panel, index);
                                    } else if (index == 0) {
                                        // For the first panel, index climbs from 1 until a copy
                                        // succeeds. If it reaches the child count first, the loop
                                        // ends with success still false.
                                        for (success = false; !success; success = WorkspaceEditUtils.copyBackground(desktop, panel, index)) {
                                            index++;
                                            if (index >= desktop.getChildCount()) {
                                                break;
                                            }
                                        }
                                    } else {
                                        success = false;
                                    }
                                    // The first failed copy stops the fill, and panels after it
                                    // are left as they were. Only panels whose copy succeeded are
                                    // saved.
                                    if (!success) {
                                        break;
                                    }
                                    LauncherApplication.getInstance2().getItemDao().save(panel, "background");
                                }
                            }
                            if (!success) {
                                // When a copy fails, the code falls back to exporting the
                                // wallpaper through WorkspaceEditUtils.
                                WorkspaceEditUtils.exportWallpaper(getContext(), new androidx.room.c_2(desktop, 28));
                            }
                        }
                    }
                    quickLaunchButton.setTranslationX(0);
                }

                setShowGridGuides(false);
            }
        }
        showMenuLevel(getCurrentMenuType(), false, animate);
    }

    public final boolean hasOpenMenu() {
        return (getCurrentMenuType() > 0);
    }

    public PanelProperty panelProperty;

    /**
     * Handles the submenu rollback button. If the "restore previous" dialog was confirmed earlier,
     * the edit is committed straight away. Otherwise a confirm or cancel dialog, with a "don't ask
     * again" message, is added to dialogManager.
     */
    public final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == null) {
                return;
            }
            if (view.getId() == R.id.sub_one_depth_rollback && !menuStack.isEmpty()) {
                if (WorkspaceEditPrefs.restoringDialogConfirmed.getValue(getContext()).booleanValue()) {
                    commitPanelEdit();
                } else {
                    DialogConfirmListener dialogConfirmListener = new DialogConfirmListener(WorkspaceEditView.this, 6);
                    ButtonDialogBuilder builder = new ButtonDialogBuilder(getContext());
                    builder.setTitle2(R.string.ws_edit_menu_restore_previous);
                    builder.setTitle3(R.string.ws_edit_restore_dialog_msg);
                    builder.setMessage(R.string.dont_ask_again);
                    builder.setPositiveButton(getResources().getString(R.string.confirm), dialogConfirmListener);
                    builder.setNegativeButton(getResources().getString(R.string.cancel), null);
                    dialogManager.addDialog(builder.create());
                }
            }
        }
    };

    public View.OnClickListener backAreaClickListener = new EditViewClickListener(this, 0);

    /**
     * Turns a list of MenuAdapters into pages, one FixedGridAdapterView for each adapter. Titles
     * are optional and used only by the main pager's indicator.
     */
    public class MenuPagerAdapter extends PagerAdapter implements FixedGridAdapterView.OnListItemClickListener {
        public List<String> titles = null;
        public List<MenuAdapter> adapters;
        public LayoutInflater inflater;

        public MenuPagerAdapter(Context context, List<String> titles, List<MenuAdapter> adapters) {
            super();
            this.titles = titles;
            this.adapters = adapters;
            this.inflater = LayoutInflater.from(context);
        }

        public MenuPagerAdapter(Context context, List<MenuAdapter> adapters) {
            super();
            this.titles = null;
            this.adapters = adapters;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return adapters.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        @SuppressLint("InflateParams")
        public Object instantiateItem(ViewGroup container, int position) {
            FixedGridAdapterView view = (FixedGridAdapterView) inflater.inflate(R.layout.ws_edit_menu, null);
            // Each grid is configured with one row of four columns, and its own page indicator is
            // hidden below in favour of the arrow views.
            view.numRows = 1;
            view.numColumns = 4;
            view.setOnListItemClickListener(this);
            view.setOnPageSwitchListener(new PagedView.OnPagedViewListener() {

                @Override
                public void onScrolled(PagedView view, int scrollX, int scrollY) {
                }

                @Override
                public void onPagingStopped(PagedView view) {
                    // Arrows are updated only when a paging that set pageChanged has stopped, not
                    // on every stop callback.
                    if (pageChanged) {
                        updateArrows(view);
                    }
                }

                @Override
                public void onPagingStarted(PagedView view) {
                    pageChanged = true;
                }

                @Override
                public void onPageCountChanged(PagedView view, int count) {
                }

            });
            view.getPageIndicatorView().setVisibility(View.GONE);

            MenuAdapter adapter = adapters.get(position);
            view.setListAdapter(adapter);

            container.addView(view);

            // A pending page request is honoured once enough pages exist. If the pager is already
            // on that item, setCurrentItem would not report a selection, so the selection handler
            // is called directly. The request is then cleared to -1.
            if (container.getChildCount() > pendingSubPage && pendingSubPage > -1) {
                if (mainPager.getCurrentItem() != pendingSubPage) {
                    mainPager.setCurrentItem(pendingSubPage);
                } else {
                    pageChangeListener.onPageSelectedInternal(pendingSubPage, false);
                }
                pendingSubPage = -1;
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Item clicks are ignored while the desktop is scrolling. After running the item's
         * onClick, the tapped cell's check mark and switch are redrawn in place using the same
         * rules as getView, without rebinding the grid.
         */
        @Override
        public void onItemClick(View view, int pos) {
            if (!workspaceView.getDesktopView().isScrolling()) {
                final ImageView check = (ImageView) view.findViewById(R.id.ws_edit_item_check);
                final ImageView toggle = (ImageView) view.findViewById(R.id.ws_edit_item_toggle);
                EditMenuItem item = (EditMenuItem) view.getTag();
                item.onClick(view);

                boolean checkShown = false;
                boolean checked = false;
                boolean toggleShown = false;
                if ((item instanceof Checkable)) {
                    Checkable value = (Checkable) item;
                    checked = value.isChecked();
                    if (item instanceof statusToggleItem) {
                        checkShown = false;
                        toggleShown = true;
                    } else {
                        checkShown = checked;
                        toggleShown = false;
                    }

                }

                if (check != null) {
                    check.setSelected(checked);
                    check.setVisibility(checkShown ? VISIBLE : INVISIBLE);
                }
                if (toggle != null) {
                    toggle.setSelected(checked);
                    toggle.setVisibility(toggleShown ? VISIBLE : INVISIBLE);
                }

                // At level 1 the rollback button appears after picking a grid or margin value and
                // is hidden after any other pick.
                if (!menuStack.isEmpty()) {
                    boolean inSubMenu = isGridOrMarginItem(item);
                    int level = getCurrentMenuType();
                    switch (level) {
                        case 1:
                            subRollback.setVisibility(inSubMenu ? VISIBLE : INVISIBLE);
                            break;
                    }
                }

            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles == null ? null : titles.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the ViewPager recreate every page when its data
            // changes, rather than reusing stale grids.
            return POSITION_NONE;
        }

    }

    /**
     * Item list behind one grid of menu cells. Code that adds or removes items synchronizes on
     * lock and then calls notifyDataSetChanged.
     */
    public class MenuAdapter extends BaseAdapter {
        public final Object lock = new Object();
        public List<EditMenuItem> items;

        public MenuAdapter(EditMenuItem... items) {
            this.items = new ArrayList<EditMenuItem>();
            this.items.addAll(Arrays.asList(items));
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int pos) {
            return items.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return items.get(pos).hashCode();
        }

        @Override
        public View getView(int pos, View recycled, ViewGroup parent) {
            EditMenuItem item = items.get(pos);
            Drawable icon = item.getIcon(getContext());
            CharSequence text = item.getTitle(getResources());
            // A layout of 0 from the item means the default small cell layout.
            int layout = item.getLayout() == 0 ? R.layout.ws_edit_menu_item_small : item.getLayout();
            if (recycled == null) {
                recycled = LayoutInflater.from(getContext()).inflate(layout, parent, false);
            }
            // The item is stored as the view's tag, and onItemClick reads it back from there.
            recycled.setTag(item);

            item.bindView(recycled);

            final ImageView check = (ImageView) recycled.findViewById(R.id.ws_edit_item_check);
            final ImageView toggle = (ImageView) recycled.findViewById(R.id.ws_edit_item_toggle);
            ImageView img = (ImageView) recycled.findViewById(R.id.ws_edit_item_img);
            img.setImageDrawable(icon);

            View imgContainer = recycled.findViewById(R.id.ws_edit_item_img_container);
            TextView textView = (TextView) recycled.findViewById(R.id.ws_edit_item_text);
            View separator = recycled.findViewById(R.id.separator_line);
            View leftChain = recycled.findViewById(R.id.status_left_chain);
            View rightChain = recycled.findViewById(R.id.status_right_chain);

            if (textView != null) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imgContainer.getLayoutParams();
                boolean hasText = !TextUtils.isEmpty(text);
                // With text, the icon sits bottom-centred above the label. Without text, the label
                // is removed and the icon is centred.
                if (hasText) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(text);
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                } else {
                    textView.setVisibility(View.GONE);
                    layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
                }
            }

            int checkVisibility = View.INVISIBLE;
            int toggleVisibiity = View.INVISIBLE;
            int lChainVisibility = View.GONE;
            int rChainVisibility = View.GONE;
            int separatorVisibility = View.GONE;
            if ((item instanceof Checkable)) {
                Checkable value = (Checkable) item;
                boolean checked = value.isChecked();
                // The status-bar item, which comes first, enables the right chain view. The
                // transparency item right after it enables the left one, so the two neighbouring
                // cells appear joined. Each variable is named for the item it comes from, not the
                // view it sets.
                if (item instanceof statusToggleItem) {
                    int idChecked = ((statusToggleItem) item).titleRes;
                    lChainVisibility = idChecked == R.string.ws_edit_menu_status ? VISIBLE : GONE;
                    rChainVisibility = idChecked == R.string.ws_edit_menu_status_transparent ? VISIBLE : GONE;
                    toggleVisibiity = View.VISIBLE;
                } else {
                    // Only the first grid or margin cell, at position 0, gets a separator.
                    separatorVisibility = isGridOrMarginItem(item) && pos == 0 ? View.VISIBLE : View.GONE;
                    checkVisibility = checked ? View.VISIBLE : View.INVISIBLE;
                }

                if (check != null) {
                    check.setSelected(checked);
                }
                if (toggle != null) {
                    toggle.setSelected(checked);
                }
            } else {
                if (check != null) {
                    check.setSelected(false);
                }
                if (toggle != null) {
                    toggle.setSelected(false);
                }
            }

            if (check != null) {
                check.setVisibility(checkVisibility);
            }
            if (toggle != null) {
                toggle.setVisibility(toggleVisibiity);
            }
            if (separator != null) {
                separator.setVisibility(separatorVisibility);
            }
            if (leftChain != null) {
                leftChain.setVisibility(rChainVisibility);
            }
            if (rightChain != null) {
                rightChain.setVisibility(lChainVisibility);
            }

            return recycled;
        }

    }

    /**
     * Selections coming from the ViewPager itself always pass false for the second argument.
     */
    public abstract class MainPageChangeListener implements ViewPager.OnPageChangeListener {
        public abstract void onPageSelectedInternal(int position, boolean isEdit);

        @Override
        public void onPageSelected(int position) {
            onPageSelectedInternal(position, false);
        }

        @Override
        public void onPageScrollStateChanged(int state) {}

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
    }

    /**
     * Places the new-feature help balloon above a main tab. Only tabs 0 (badge style) and 1 (touch
     * effect) have help text; any other position hides the balloon. Nothing happens while this
     * view is not visible.
     */
    public final void showNewFeatureHelp(int position) {
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        View tab = mainIndicator.titleLayout.getChildAt(position);

        int visibility = View.GONE;
        int messageResId = 0;
        switch (position) {
            case 0:
                messageResId = R.string.ws_edit_help_badgestyle;
                visibility = View.VISIBLE;
                break;
            case 1:
                messageResId = R.string.ws_edit_help_toucheffect;
                visibility = View.VISIBLE;
                break;
        }

        View newMark = tab.findViewById(R.id.tab_indicator_new_mark);
        // The tab's new-mark view carries its NewFeatures.Feature in its tag, or null when the tab
        // has none.
        NewFeatures.Feature feature = (NewFeatures.Feature) newMark.getTag();

        // Any feature whose tab is shown here is marked as viewed.
        if (feature != null) {
            newFeatureShown.put(feature, Boolean.TRUE);
        }

        // The scale-in animation plays only when the balloon was not already showing. A balloon
        // moving between tabs snaps to full size instead.
        final boolean firstShown = (newFeatureBalloon.getVisibility() != View.VISIBLE);
        newFeatureBalloon.setVisibility(visibility);
        if (visibility != View.VISIBLE) {
            return;
        }

        ((TextView) newFeatureBalloon.findViewById(jp.co.weltalin.android.customlog.R.id.message)).setText(messageResId);

        newFeatureBalloon.setTranslationX(0);
        newFeatureBalloon.setTranslationY(0);
        newFeatureBalloon.setTag(null);

        int[] offset = {0, 0};

        // Measuring with AT_MOST bounds gives the balloon's size before layout, which the
        // placement below needs.
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
        int heightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST);

        newFeatureBalloon.measure(widthSpec, heightSpec);

        int width = newFeatureBalloon.getMeasuredWidth();
        int height = newFeatureBalloon.getMeasuredHeight();

        ViewUtils.getOffsetInView(tab, this, offset);
        tab.getGlobalVisibleRect(new Rect());

        // The balloon is centred on the tab, and its bottom edge lands a fifth of the tab's height
        // below the tab top. Example: a tab at (200, 900) of size 120x100 and a balloon of 300x250
        // give offsets (110, 670), so the bottom edge is at 920.
        int offsetX = offset[0] - (width - tab.getWidth()) / 2;
        int offsetY = offset[1] - (height - tab.getHeight() / 5);

        newFeatureBalloon.setTranslationX(offsetX);
        newFeatureBalloon.setTranslationY(offsetY);
        // The tag records the indicator's scroll position at the moment of placement.
        newFeatureBalloon.setTag(Integer.valueOf(mainIndicator.getScrollView().getScrollX()));
        newFeatureBalloon.animate().setListener(null);
        newFeatureBalloon.animate().cancel();

        if (firstShown) {
            newFeatureBalloon.setScaleX(0);
            newFeatureBalloon.setScaleY(0);

            newFeatureBalloon.animate()
                    .scaleX(1)
                    .scaleY(1)
                    .start();
        } else {
            newFeatureBalloon.setScaleX(1);
            newFeatureBalloon.setScaleY(1);
        }
    }

    /**
     * Shrinks the balloon to zero and only then sets it GONE. The old listener is cleared and the
     * running animation cancelled first, so an earlier show does not finish over the hide.
     */
    public final void hideNewFeatureBalloon() {
        final ViewPropertyAnimator anim = newFeatureBalloon.animate();
        if (anim == null) {
            return;
        }
        anim.setListener(null);
        anim.cancel();
        anim.scaleX(0).scaleY(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        anim.setListener(null);
                        newFeatureBalloon.setVisibility(View.GONE);
                    }
                })
                .start();
    }

    /**
     * Acts only on a TransitionDrawable background, as set in mode 1. The transition restarts from
     * its first layer, and a duration of 0 jumps straight to the end.
     */
    public final void setBackgroundTransition(boolean animate) {
        if (getBackground() instanceof TransitionDrawable) {
            TransitionDrawable background = (TransitionDrawable) getBackground();
            background.setCrossFadeEnabled(true);
            background.resetTransition();
            background.startTransition(animate ? 500 : 0);
        }
    }

    /**
     * Main pager page to select once enough pages have been instantiated; -1 means no request.
     */
    public int pendingSubPage = -1;
    public int focusIndex = 0;
    /**
     * Runs on each main page selection and also on every show. It reports the page to the
     * edit-menu tracker when one is set, stops any desktop page animation such as a running
     * transition preview, shows or hides the help balloon, and recomputes the arrows.
     */
    public MainPageChangeListener pageChangeListener = new MainPageChangeListener() {
        @Override
        public void onPageSelectedInternal(final int position, boolean animate) {
            EditMenuTracker tracker = editMenuTracker;
            boolean isNewFeatureHidden = true;
            if (tracker != null) {
                UltConst.Slk pageType = null;
                switch (position) {
                    case 0:
                        pageType = UltConst.Slk.BADGE_STYLE;
                        break;
                    case 1:
                        pageType = UltConst.Slk.TOUCH_EFFECT;
                        break;
                    case 2:
                        pageType = UltConst.Slk.SEASON_EFFECT;
                        break;
                    case 3:
                        pageType = UltConst.Slk.HOMESCREEN_TRANSITION;
                        break;
                    case 4:
                        pageType = UltConst.Slk.LAYOUT;
                        break;
                    default:
                        pageType = null;
                        break;
                }
                if (pageType != null) {
                    UltTracker.sendClick(tracker.getContext(), EditMenuTracker.PAGE_TYPE, UltConst.Sec.M_ITEM, pageType, null, 16);
                }
            }

            workspaceView.getDesktopView().cancelPageAnimation(false);
            View currentPage = mainPager.getChildAt(position);
            if (mainIndicator != null) {
                View tab = mainIndicator.titleLayout.getChildAt(position);
                if (tab != null) {
                    View tabIndicator = tab.findViewById(R.id.tab_indicator_new_mark);
                    NewFeatures.Feature feature = (NewFeatures.Feature) tabIndicator.getTag();
                    // The balloon is shown only for a feature whose range is current and whose new
                    // mark has not expired.
                    if (feature != null && feature.isInRange() && !feature.isNewFeatureExpired(getContext())) {
                        isNewFeatureHidden = false;
                    }
                }
            }
            if (isNewFeatureHidden) {
                hideNewFeatureBalloon();
            } else {
                showNewFeatureHelp(position);
            }

            if (currentPage instanceof FixedGridAdapterView) {
                updateArrows(((FixedGridAdapterView) currentPage).getPagedView());
            }
        }
    };
    public final PageChangeCallback pageChangeCallback = new PageChangeCallback(page -> new CallbackInvoker(this, 1).invoke());

    /**
     * Opens the grid submenu unless it is already on top. Any other open submenu is popped first,
     * keeping the stack at one entry. gridMenuItem is not a grid or margin value item, so the
     * rollback button ends up hidden.
     */
    public static void onGridMenuPick(WorkspaceEditView view, View clicked) {
        if (view.menuStack.isEmpty() || view.menuStack.peek().adapter != view.gridAdapter) {
            if (view.getCurrentMenuType() == 1) {
                view.popMenu(true);
            }
            view.pushMenu(R.string.ws_edit_menu_panel_grid, view.gridAdapter);
            int level = view.getCurrentMenuType();
            int visibility = view.isGridOrMarginItem(view.gridMenuItem) ? VISIBLE : INVISIBLE;
            switch (level) {
                case 1:
                    view.subRollback.setVisibility(visibility);
                    break;
            }
        }
    }


    /**
     * Returns the desktop's current page view; callers that can run with no panel check the result
     * for null.
     */
    public DesktopPanelView getCurrentPanelView() {
        return workspaceView.getDesktopView().getCurrentPageView();
    }

    /**
     * Saves only the grid column and row fields of the panel.
     */
    public static void onPanelStateChanged(WorkspaceEditView view, Panel panel) {
        LauncherApplication.getInstance2().getItemDao().save(panel, "numXCells", "numYCells");
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        List keys = Collections.singletonList(LauncherPrefsKeys.workspaceDisplayOptionLockWorkspace);
        // Registered on the application context for a single key, and removed again in
        // onDetachedFromWindow.
        PrefsHelper.addOnPrefsChangeListener(getContext().getApplicationContext(), keys,
                prefsChangeListener);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        PrefsHelper.removeOnPrefsChangeListener(getContext().getApplicationContext(),
                prefsChangeListener);
        // Detaching also drops the display-options listener; setWorkspaceView attaches it again.
        if (displayOptions != null) {
            displayOptions.removeListener(filteredListener);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are consumed on key down while a submenu is open, so that the matching key
        // up can pop it. The view is focusable and requests focus on show so that it receives
        // these keys.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hasOpenMenu()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hasOpenMenu()) {
                popMenu(true);
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onVisibilityChanged(View changedView,
            int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Runs when this view or one of its ancestors stops being visible. Every dialog added
        // through dialogManager is dismissed, and a failure there is logged rather than thrown.
        if (visibility != View.VISIBLE) {
            try {
                dialogManager.dismissAll();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Repeating the current visibility does nothing, so the side effects below run once per
        // real change.
        if (getVisibility() == visibility) {
            return;
        }

        if (visibility == GONE) {
            mainPager.setTouchIntercept(1);
            // All open menus are popped without animation before hiding, which also hides the grid
            // guides and restores panel backgrounds in mode 1.
            while (hasOpenMenu()) {
                popMenu(false);
            }

            if (animateOnHide) {
                AlphaAnimation alpha = new AlphaAnimation(1, 1);
                alpha.setDuration(200);
                this.startAnimation(alpha);
                if (animateOnHide) {
                    // The label shrinks to its centre over 200 ms, the same duration as the view's
                    // alpha animation. The quick-launch button slides right by 1.5 times its
                    // width, for example 180 px for a 120 px button.
                    ScaleAnimation scale = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scale.setDuration(200);
                    gridSizeText.startAnimation(scale);
                    ViewPropertyAnimator animator = quickLaunchButton.animate();
                    animator.translationX(quickLaunchButton.getWidth() * 1.5f).start();
                }
            }
            // In mode 1 the background transition runs backwards over the same 200 ms.
            if (animateOnHide && panelBackgroundMode == 1) {
                if (getBackground() instanceof TransitionDrawable) {
                    ((TransitionDrawable) getBackground()).reverseTransition(200);
                }
            }
        }

        super.setVisibility(visibility);

        // The background mode is re-read on every change, and the matching background is set
        // before the show or hide branches run.
        if (displayOptions != null) {
            panelBackgroundMode = displayOptions.rowCount;
        }
        settingDisplayPanelsBackground(panelBackgroundMode);

        // On show the pager's touch handling is switched, the grid label is set from the current
        // panel (": 0x0" when there is none), and the status switch list is synced. The current
        // main page's selection logic is then replayed.
        if (visibility == VISIBLE) {
            mainPager.setTouchIntercept(2);
            CellLayout panel = getCurrentPanelView();
            int panelWidth = 0, panelHeight = 0;
            if (panel != null) {
                panelWidth = panel.getNumXCells();
                panelHeight = panel.getNumYCells();
            }
            gridSizeText.setText(String.format(Locale.ENGLISH, ": %dx%d", panelWidth, panelHeight));
            requestFocus();
            refreshStatusItem();

            int currentItem = mainPager.getCurrentItem();
            pageChangeListener.onPageSelectedInternal(currentItem, animateOnShow);

            // Mode 0 has no background, so nothing animates. Any other mode starts the 500 ms
            // cross-fade.
            if (panelBackgroundMode == 0) {
                setBackgroundTransition(false);
            } else {
                setBackgroundTransition(true);
            }

            newFeatureShown.clear();
        } else {
            // Resetting lastPage makes the next onPagingStopped refresh the label and the captured
            // panel value, even on the same page.
            lastPage = -1;

            hideNewFeatureBalloon();

            if (mainIndicator != null) {
                int tabCount = mainIndicator.getTitleCount();
                for (int i = 0; i < tabCount; i++) {
                    View tab = mainIndicator.getTabView(i);
                    if (tab == null) {
                        continue;
                    }
                    View newMarkIndicator = tab.findViewById(R.id.tab_indicator_new_mark);
                    NewFeatures.Feature feature = (NewFeatures.Feature) newMarkIndicator.getTag();
                    if (feature == null) {
                        continue;
                    }
                    Boolean viewed = newFeatureShown.get(feature);
                    // Only features actually shown during this visible session are marked shown,
                    // and only their new marks are removed.
                    if (viewed != null && viewed) {
                        feature.markShown(getContext());
                        newMarkIndicator.setVisibility(View.GONE);
                    }
                }
            }

            newFeatureShown.clear();
        }

        animateOnShow = false;
        animateOnHide = false;

        // Runs every scheduled maintenance task whenever the view ends up not visible, whether
        // INVISIBLE or GONE.
        if (getVisibility() != View.VISIBLE) {
            MaintenanceScheduler.runAll(getContext());
        }
    }

    public void setVisibilityDecoView(int visibility) {
        View deacoView = findViewById(R.id.deco_edit_area);
        if (deacoView == null) { return; }

        deacoView.setVisibility(visibility);
    }

    /**
     * Mode 0 clears the background and mode 1 sets the transition background. Any other value
     * leaves the current background unchanged.
     */
    public void settingDisplayPanelsBackground(int value) {
        if (value == 0) {
            setBackgroundDrawable(null);
            return;
        }
        if (value == 1) {
            setBackgroundResource(R.drawable.bg_transition_workspace_edit_view_multibg);
        }
    }

    public static class MenuEntry {
        public int titleRes;
        public MenuAdapter adapter;

        public MenuEntry(int title, MenuAdapter adapter) {
            this.titleRes = title;
            this.adapter = adapter;
        }
    }

    /**
     * Desktop page that the grid label and captured panel value were last taken from; -1 forces a
     * refresh.
     */
    public int lastPage = -1;

    @Override
    public void onPagingStarted(PagedView view) {
    }

    @Override
    public void onPageCountChanged(PagedView view, int count) {
        // Paging is disabled when the view has only one child.
        view.setScrollingEnabled(view.getChildCount() > 1);
    }

    @Override
    public void onScrolled(PagedView view, int scrollX, int scrollY) {
        // scrollX is capped at scrollY and floored at 0 before forwarding. For example, (500, 300)
        // is forwarded as 300 and (-20, 300) as 0.
        if (scrollX > scrollY) {
            scrollX = scrollY;
        } else if (scrollX < 0) {
            scrollX = 0;
        }
        workspaceView.onScrolled(view, scrollX, scrollY);
    }

    @Override
    public void onPagingStopped(PagedView view) {
        // The desktop always follows the stopped page. The refresh below is skipped when that page
        // is the one last handled.
        int index = view.getCurrentPage();
        workspaceView.getDesktopView().setCurrentPage(index);

        if (lastPage == index) {
            return;
        }
        lastPage = index;
        DesktopPanelView panelView = workspaceView.getDesktopView().getCurrentPageView();
        Panel panel = (Panel) panelView.getTag();
        // The current page view is read without a null check, so a desktop page view must exist
        // when paging stops.
        gridSizeText.setText(String.format(Locale.ENGLISH, ": %dx%d", panelView.getNumXCells(), panelView.getNumYCells()));

        if (!menuStack.isEmpty()) {
            MenuEntry entry = menuStack.peek();
            // The open submenu's checks are redrawn for the new panel, and its value is captured
            // again from that panel. Rollback then applies to the panel now shown.
            entry.adapter.notifyDataSetChanged();
            if (entry.adapter == gridAdapter) {
                if (panelProperty instanceof PanelProperty.GridSizeProperty) {
                    panelProperty.readFrom(panel);
                } else {
                    panelProperty = new PanelProperty.GridSizeProperty(panel);
                }
            } else if (entry.adapter == inMarginAdapter) {
                if (panelProperty instanceof PanelProperty.InMarginProperty) {
                    panelProperty.readFrom(panel);
                } else {
                    panelProperty = new PanelProperty.InMarginProperty(panel);
                }
            } else if (entry.adapter == outMarginAdapter) {
                if (panelProperty instanceof PanelProperty.OutMarginProperty) {
                    panelProperty.readFrom(panel);
                } else {
                    panelProperty = new PanelProperty.OutMarginProperty(panel);
                }
            }
        }
        // A different panel has had no edit yet, so the rollback button is hidden.
        subRollback.setVisibility(View.INVISIBLE);
    }

    /**
     * Collects the change trackers that the menu items write to. Items set a tracker's new value
     * and run its onChange hook, and notifyAction reduces every tracker in the trackers list to
     * one changed or unchanged flag for selectionCallback.
     */
    public class EditController {
        public WorkspaceDisplayOptions displayOptions;
        public final PairChangeTracker displayOptionsTracker;
        public final EnumChangeTracker badgeStyleTracker;
        public final PairChangeTracker transitionTracker;
        public final PairChangeTracker inMarginTracker;
        public final SettingChangeTracker outMarginTracker;
        public final SettingChangeTracker gridListTracker;
        public final EnumChangeTracker touchEffectTracker;
        public final List<ChangeTracker> trackers;
        public final Function0<Unit> notifyAction;
        public final SelectionChangeTracker seasonTracker;

        /**
         * Gives code that holds only the controller a way back to the edit view.
         */
        public WorkspaceEditView getEditView() {
            return WorkspaceEditView.this;
        }

        public EditController() {
            displayOptionsTracker = new PairChangeTracker(2);
            badgeStyleTracker = new EnumChangeTracker(0);
            transitionTracker = new PairChangeTracker(1);
            inMarginTracker = new PairChangeTracker(0);
            outMarginTracker = new SettingChangeTracker(1);
            gridListTracker = new SettingChangeTracker(0);
            touchEffectTracker = new EnumChangeTracker(1);
            trackers = new ArrayList<>();
            // Reports to the selection callback whether any tracked setting has changed
            notifyAction = new Function0<Unit>() {
                // Does nothing when no selection callback is set. Otherwise it stops at the first
                // tracker that reports a change.
                @Override
                public Unit invoke() {
                    Function1<Boolean, Unit> callback = selectionCallback;
                    if (callback != null) {
                        boolean selection = false;
                        for (ChangeTracker tracker : trackers) {
                            if (tracker.hasChanged()) {
                                selection = true;
                                break;
                            }
                        }
                        callback.invoke(selection);
                    }
                    return Unit.INSTANCE;
                }
            };
            seasonTracker = new SelectionChangeTracker(1);
        }

        /**
         * Creates the options object on first use and reloads it from preferences afterwards. The
         * same instance is stored in the tracker again, so the tracker sees one object whose
         * contents have changed.
         */
        public void applyDisplayOptions() {
            PairChangeTracker tracker = displayOptionsTracker;
            if (displayOptions == null) {
                displayOptions = new WorkspaceDisplayOptions(getContext());
            } else {
                displayOptions.load(getContext());
            }

            tracker.second = displayOptions;
            Function0 onChange = tracker.onChange;
            if (onChange != null) {
                onChange.invoke();
            }
        }

        /**
         * Replaces the tracked grid list with a fresh snapshot of every panel's id and cell
         * counts. An edit to one panel is therefore reported as a new list for the whole desktop.
         */
        public void applyGridItems() {
            SettingChangeTracker tracker = gridListTracker;
            ItemList list = getListGridSettingItem();
            tracker.newValue = list;
            Function0 onChange = tracker.onChange;
            if (onChange != null) {
                onChange.invoke();
            }
        }
    }
}
