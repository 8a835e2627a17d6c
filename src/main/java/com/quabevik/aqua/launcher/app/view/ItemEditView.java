/*
 * Runs the bottom-sheet editor for one desktop or dock icon. The user can change that icon's
 * picture, title, label visibility and scale mode, or replace the app or folder behind it, and on
 * confirm the result is written back to the model, the database and the workspace views. show()
 * takes the item from the tapped IconLabelView's tag and builds three tabs over a working copy;
 * the tabs report changes through iconEditListener, which updates that copy and redraws the label
 * at once. dismiss() either asks for confirmation or calls commitChanges(), which swaps the item
 * in, logs the edit and calls close(). close() resets all shared state and slides the sheet away.
 */
package com.quabevik.aqua.launcher.app.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.animicon.AnimatedIconDrawable;
import com.quabevik.aqua.launcher.app.obvator.appkind.AppKindCache;
import com.quabevik.aqua.launcher.app.fenrevio.ZoomClickListener;
import com.quabevik.aqua.launcher.app.iconedit.AbsEditAppTabItem;
import com.quabevik.aqua.launcher.app.iconedit.EditAppTabItem;
import com.quabevik.aqua.launcher.app.iconedit.TabItemEtc;
import com.quabevik.aqua.launcher.app.iconedit.TabItemRecommendIcons;
import com.quabevik.aqua.launcher.app.iconedit.TabItemRecommendedApps;
import com.quabevik.aqua.launcher.app.iconedit.service.RecommendedIconLoader;
import com.quabevik.aqua.launcher.app.iconloader.IndicatorLayoutRunnable;
import com.quabevik.aqua.launcher.app.infobadge.ContainerType;
import com.quabevik.aqua.launcher.app.myicon.showcase.ItemIconSelectActivity;
import com.quabevik.aqua.launcher.app.AppSettingsState;
import com.quabevik.aqua.launcher.app.obvator.apppreference.AppPreferenceSettingDialog;
import com.quabevik.aqua.launcher.app.obvator.recommendedapps.RecommendItemLoadState;
import com.quabevik.aqua.launcher.app.view.addeditview.EditAppDialog;
import com.quabevik.aqua.launcher.app.iconedit.util.IconReplacer;
import com.quabevik.aqua.launcher.app.myicon.UsedIcon;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.BadgeItem;
import com.quabevik.aqua.launcher.model.CellItem;
import com.quabevik.aqua.launcher.model.CellItemContainer;
import com.quabevik.aqua.launcher.model.Desktop;
import com.quabevik.aqua.launcher.model.Dock;
import com.quabevik.aqua.launcher.model.FakeItemData;
import com.quabevik.aqua.launcher.model.FakePackageData;
import com.quabevik.aqua.launcher.model.FakeableItem;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.ItemContainer;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.model.Workspace;
import com.quabevik.aqua.launcher.model.dao.ItemDao;
import com.quabevik.aqua.launcher.view.IconLabelView;
import com.quabevik.aqua.launcher.view.IconLabelView.IconScaleMode;
import com.quabevik.common.ui.view.CustomViewPager;
import com.quabevik.common.ui.view.ViewPagerIndicator;
import com.quabevik.common.art.ActivityResultTemplate;
import com.quabevik.common.ui.dialog.BuzzAlertDialog;
import com.quabevik.common.ui.dialog.BuzzDialogManager;
import com.quabevik.common.ui.dialog.DialogUtils;
import com.quabevik.common.util.file.FileUtils;
import com.quabevik.aqua.launcher.util.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.fenrevio.icons.IconUtils;
import app.infobadge.ContainerBadgeTracker;
import app.quasalio.UltTracker;
import clicklistener.ConfirmCancelListener;
import dialoglistener.DialogButtonListener;
import edithelper.IconEditHelper;
import jp.co.weltalin.android.ult.UltConst;
import logging.ErrorLogger;
import prefs.IconPrefs;

public class ItemEditView extends FrameLayout {
    /**
     * The item as it stood when the editor opened, read from the label's tag. commitChanges(false)
     * restores it, and commitChanges(true) deletes it from the model.
     */
    public AbsItem sourceItem;
    /**
     * The working copy that every tab edit changes. It starts as sourceItem.newCopy(), and
     * onChangeItem replaces it outright with a copy of the chosen item.
     */
    public AbsItem editedItem;
    /**
     * The label being edited. While the editor is open it is non-null, and every ChangeListener
     * callback returns early once close() has set it to null.
     */
    public IconLabelView targetLabelView;
    public WorkspaceView workspaceView;
    public ItemEditCallback callback;
    /**
     * Applies an icon picked in a tab to editedItem for onChangeIcon.
     */
    public final IconReplacer itemUpdater = new IconReplacer();
    public IconEditHelper iconEditHelper;
    /**
     * Shows the editor's secondary dialogs, such as EditAppDialog, so that close() can dismiss all
     * of them with dismissAll().
     */
    public BuzzDialogManager transitionHelper = new BuzzDialogManager();
    /**
     * True while the zoom-out button is showing. dismiss() then zooms the desktop back instead of
     * closing.
     */
    public boolean zoomedOut;
    /**
     * Guards zoomOutDesktop() so that it does not start a second scale animation before the first
     * has ended.
     */
    public boolean zoomAnimating;
    /**
     * Set by any ChangeListener callback. While it is true, a dismiss without force shows the
     * confirm dialog instead of closing.
     */
    public boolean hasChanges = false;
    /**
     * Built once, on the first dismiss that needs it, and reused after that.
     */
    public Dialog confirmDialog;
    public ActivityResultTemplate activityLauncher;

    /**
     * Each of these four flags adds one action name to the edit event that commitChanges() logs.
     * close() resets them.
     */
    public boolean iconChanged = false;
    public boolean itemChanged = false;
    public boolean scaleModeChanged = false;
    public boolean titleChanged = false;

    /**
     * Told when the editor hides, so the caller can leave its edit state.
     */
    public interface ItemEditCallback {
        void hide();
    }

    public static final int NONE = 0;

    public ItemEditView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     * Serves the editor tabs to the main pager. The page view that each tab returns is also the
     * key object that isViewFromObject compares by identity.
     */
    public static class IconEditPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        public final Context context;
        public final List<EditAppTabItem> tabs;

        public IconEditPagerAdapter(Context context, List<EditAppTabItem> tabs) {
            this.context = context;
            this.tabs = tabs;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The tab builds its own page view. The page is attached to the pager first and then
            // init() runs on it, so init sees a view that is already in the hierarchy.
            final EditAppTabItem tab = tabs.get(position);
            View page = tab.getView(context);
            container.addView(page);

            tab.init(context);

            return page;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The indicator asks for titles by position, and each title comes from the tab itself
            // with the adapter's context.
            if (tabs == null)
                return null;
            else
                return tabs.get(position).getTitle(context);
        }
    }

    private CustomViewPager getPagerView() {
        return (CustomViewPager) findViewById(R.id.main_pager);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Wires the pager and its title indicator together once the layout is inflated, so both
        // are ready before show() sets an adapter.
        CustomViewPager pager = getPagerView();
        ViewPagerIndicator indicatorView = (ViewPagerIndicator) findViewById(R.id.main_indicator);
        indicatorView.setViewPager(pager);
        indicatorView.setTitleStyle(R.layout.item_edit_tab_indicator, false);
        indicatorView.setIndicatorColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.orange_eb7319));
        pager.setIndicatorPagerListener(indicatorView.getPagerListener());
        pager.setUseRestoreInstanceState(true);
        // show() installs three tabs, so a limit of 4 keeps every page alive while the user
        // swipes, and tab views are not destroyed and recreated.
        pager.setOffscreenPageLimit(4);

        pager.setOnPageChangeListener(new PageChangeListener(this, pager));

        View zoomIn = findViewById(R.id.zoomin);
        View zoomOut = findViewById(R.id.zoomout);
        // The zoom-in and zoom-out buttons share one listener, and the two confirm and cancel
        // buttons share another.
        ZoomClickListener clickListener = new ZoomClickListener(this, zoomIn, 2);
        zoomIn.setOnClickListener(clickListener);
        zoomOut.setOnClickListener(clickListener);

        ConfirmCancelListener confirmCancelListener = new ConfirmCancelListener(this, 6);
        findViewById(R.id.confirm).setOnClickListener(confirmCancelListener);
        findViewById(R.id.cancel).setOnClickListener(confirmCancelListener);
    }

    /**
     * Opens the editor for the item behind label. A null label does nothing, and a tag that is not
     * an AbsItem throws before any state is touched.
     */
    public void show(ActivityResultTemplate ta, WorkspaceView view, IconLabelView label, ItemEditCallback c) {
        if (label == null)
            return;

        Object tag = label.getTag();
        if (tag instanceof AbsItem == false)
            throw new RuntimeException("IconLabelView's tag must be absItem");

        this.callback = c;
        this.targetLabelView = label;
        this.activityLauncher = ta;
        this.workspaceView = view;
        this.sourceItem = (AbsItem) tag;
        // Tabs edit only this copy, so cancelling just puts sourceItem back on the label.
        this.editedItem = this.sourceItem.newCopy();
        iconEditHelper = new IconEditHelper(workspaceView);
        // The helper is told the enclosing folder, if there is one, and the shortcut's custom icon
        // from before the edit. dismiss() clears both again.
        ItemContainer parent = sourceItem != null ? sourceItem.getParent() : null;
        iconEditHelper.parentFolder = parent instanceof Folder ? (Folder) parent : null;
        if (sourceItem instanceof ShortcutItem) {
            iconEditHelper.originalCustomIcon = ((ShortcutItem) sourceItem).getCustomIcon();
        }

        // setY puts the sheet one workspace height down, below the visible area, and the
        // translationY(0) animation after it slides the sheet up into its layout position after
        // 150 ms.
        if (workspaceView != null) {
            setY(workspaceView.getHeight());
        }

        setVisibility(View.VISIBLE);
        animate().setStartDelay(150).translationY(0).start();
        // Desktop gestures stay off while the sheet is open, and close() turns them back on.
        view.setEnableGestureDetection(false);

        setZoomButtons(true);

        // Fills the header with the target's original icon and title, with no flip animation and
        // the container left unselected.
        updateTargetApp(false, true);

        // Marks the edited icon with a rectangle outline on the desktop, and close() removes it
        // again.
        label.setLabelViewBackground(getResources().getDrawable(R.drawable.resizing_rect_line));
        label.invalidate();

        // Every tab gets both the untouched source and the working copy, plus the shared listener
        // that applies its changes.
        List<EditAppTabItem> tabs = new ArrayList<EditAppTabItem>();

        tabs.add(new TabItemRecommendIcons(workspaceView, sourceItem, editedItem, iconEditListener));
        tabs.add(new TabItemRecommendedApps(workspaceView, sourceItem, editedItem, iconEditListener));
        tabs.add(new TabItemEtc(workspaceView, sourceItem, editedItem, iconEditListener));

        getPagerView().setAdapter(new IconEditPagerAdapter(getContext(), tabs));

        final ViewPagerIndicator indicatorView = (ViewPagerIndicator) findViewById(R.id.main_indicator);
        indicatorView.post(new IndicatorLayoutRunnable(indicatorView, 1));
    }

    /**
     * Shows exactly one of the two zoom buttons. zoomedOut records which one is showing, so true
     * means the zoom-in button is showing and the desktop is at normal size.
     */
    public final void setZoomButtons(boolean zoomIn) {
        final View zoomInButton = findViewById(R.id.zoomin);
        final View zoomOutButton = findViewById(R.id.zoomout);

        if (zoomIn) {
            zoomInButton.setVisibility(View.VISIBLE);
            zoomOutButton.setVisibility(View.INVISIBLE);
            zoomedOut = false;
        } else {
            zoomInButton.setVisibility(View.INVISIBLE);
            zoomOutButton.setVisibility(View.VISIBLE);
            zoomedOut = true;
        }
    }

    /**
     * Refreshes the header that names the app or folder being edited. It always shows the
     * underlying target, not the user's customized icon or title.
     */
    public final void updateTargetApp(boolean animate, final boolean fullyApply) {
        final View container = findViewById(R.id.target_app_container);
        ImageView iconView = (ImageView) findViewById(R.id.target_app_icon);
        TextView titleView = (TextView) findViewById(R.id.target_app_title);

        Bitmap bitmapIcon = null;
        Drawable drawableIcon = null;
        String title = null;

        if (editedItem instanceof ShortcutItem) {
            ShortcutItem shortcutItem = (ShortcutItem) editedItem;
            // A fake item has no real app icon, so its stored bitmap is used. A bitmap, when
            // present, takes precedence over the drawable below.
            if (shortcutItem.isFake()) {
                bitmapIcon = shortcutItem.getFakeData().getIcon();
            } else {
                // The original icon is copied before use. When there is none, the custom icon is
                // tried next, and if both are null the image view is given a null drawable.
                Icon icon = IconUtils.copyIcon(shortcutItem.getOriginalIcon());
                if (icon == null)
                    icon = IconUtils.copyIcon(shortcutItem.getCustomIcon());

                if (icon != null)
                    drawableIcon = icon.getDrawable();
            }
            title = shortcutItem.getOriginalTitle();
        } else {
            // Any non-shortcut item is shown as a folder, with the default folder background and
            // the generic folder string.
            Icon icon = IconUtils.defaultFolderBgIcon();
            drawableIcon = icon.getDrawable();
            title = getContext().getResources().getString(R.string.folder);
        }

        if (bitmapIcon != null)
            iconView.setImageBitmap(bitmapIcon);
        else
            iconView.setImageDrawable(drawableIcon);

        titleView.setText(title);

        // On a replacement the header flips once around its X axis over 800 ms, as a cue that the
        // target changed.
        if (animate) {
            container.animate().cancel();
            container.animate().rotationX(360f).setDuration(800).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Rotation 360 and rotation 0 look the same, so resetting it here lets the
                    // next flip animate a full turn again and not a zero-degree one.
                    container.setRotationX(0);
                    animation.removeListener(this);
                    // Selected marks a target that was picked but not fully applied, which is the
                    // case for a choice made in EditAppDialog (fullyApply false).
                    if (!fullyApply) {
                        container.setSelected(true);
                    } else {
                        container.setSelected(false);
                    }
                }
            }).setInterpolator(new DecelerateInterpolator()).start();
        }
    }

    /**
     * Puts item on the edited label and redraws it. Every change callback and commitChanges() use
     * it to keep the desktop icon in step with the model.
     */
    public final void bindItem(AbsItem item) {
        targetLabelView.setTag(item);

        // Labels in the dock keep their current label setting. Elsewhere the label shows only when
        // both the item's own flag and the global showLabels option are set, and a null options
        // object counts as showing.
        boolean isDock = targetLabelView.getParent() instanceof DockView;
        if (!isDock) {
            IconLabelView labelView = targetLabelView;
            if (labelView != null) {
                AppSettingsState displayOptions = workspaceView.getDisplayOptions();
                Object tag = labelView.getTag();
                boolean labelShown = tag instanceof ShortcutItem ? ((ShortcutItem) tag).isLabelShown()
                        : tag instanceof Folder ? ((Folder) tag).isLabelShown() : true;
                labelView.setLabelEnabled(labelShown & (displayOptions == null || displayOptions.showLabels));
            }
        }

        // The icon is redrawn through the application-wide workspace view's display options, and
        // nothing is redrawn when that view is not available.
        WorkspaceView v = LauncherApplication.getInstance().getWorkspaceView();
        if (v != null) {
            AppSettingsState displayOptions = v.getDisplayOptions();
            WorkspaceView.updateIconView(getContext(), displayOptions, targetLabelView, false);
        }

        // An animated icon is made to loop while it is being edited, by restarting itself each
        // time it completes.
        AnimatedIconDrawable animatedIconDrawable = targetLabelView.getAnimatedIconDrawable();
        if (animatedIconDrawable != null) {
            animatedIconDrawable.listener = new AnimatedIconDrawable.FrameListener() {
                @Override
                public void onStarted(AnimatedIconDrawable drawable) {
                }

                @Override
                public void onCompleted(AnimatedIconDrawable drawable) {
                    // The animated icon plays again, for 5 s, each time it has completed.
                    drawable.start(5000);
                }

                @Override
                public void onFailed(AnimatedIconDrawable drawable) {
                    // An icon that failed to play is not started again.
                    drawable.listener = null;
                }
            };
        }
    }

    /**
     * Receives all edits from the three tabs. Each callback sets its own change flag and
     * hasChanges, changes editedItem, and rebinds the label so the desktop shows the result at
     * once.
     */
    public ChangeListener iconEditListener = new ChangeListener() {
        @Override
        public void onChangeIcon(Icon icon) {
            // After close() this is null, so late callbacks from tabs are ignored.
            if (targetLabelView == null)
                return;

            iconChanged = true;
            hasChanges = true;

            // The icon is written into the working copy, and iconEditHelper is then told about the
            // changed item.
            itemUpdater.applyIcon(editedItem, icon);
            bindItem(editedItem);

            if (iconEditHelper != null)
                iconEditHelper.onItemChanged(editedItem);
        }

        @Override
        public void onChangeItem(AbsItem srcItem, boolean fullyApply) {
            // Replaces the edited target with a copy of srcItem while keeping its place and the
            // user's customizations.
            if (targetLabelView == null)
                return;

            itemChanged = true;
            hasChanges = true;

            AbsItem oldItem = editedItem;
            AbsItem newItem = srcItem.newCopy();
            // The replacement takes the old item's order and grid cell, so it lands exactly where
            // the old icon was. Both items are cast to CellItem here.
            newItem.setOrder(oldItem.getOrder());
            ((CellItem) newItem).setCellRect(((CellItem) oldItem).getCellRect());

            boolean isFolder = newItem instanceof Folder;
            if (isFolder) {
                CellItemContainer folder = (Folder) newItem;
                Folder srcFolder = (Folder) srcItem;
                // The copy's children are thrown away and rebuilt from srcFolder, so the new
                // folder holds fresh copies rather than the source's own items.
                folder.removeAllChildren();
                // Apps from the app drawer become shortcuts inside the new folder.
                if (srcFolder.getRoot() instanceof AllApps) {
                    for (ApplicationItem app : srcFolder.children(ApplicationItem.class)) {
                        folder.addChild(new ShortcutItem(app));
                    }
                } else {
                    for (ShortcutItem shortcut : srcFolder.children(ShortcutItem.class)) {
                        folder.addChild(shortcut.newCopy());
                    }
                }
            }

            // Carry the user's customizations over to the replacing item.
            boolean labelShown = false;
            // customIcon and labelShown start at null and false, so an old item that is neither a
            // shortcut nor a folder passes a hidden label and a null scale mode to the
            // replacement.
            Icon customIcon = null;
            String customTitle;
            String scaleMode;
            Icon customAnimatedIcon;
            if (oldItem instanceof ShortcutItem) {
                ShortcutItem oldShortcut = (ShortcutItem) oldItem;
                // Only values the user actually customized are carried over. A folder's custom
                // title is never carried, because customTitle is null on the folder path.
                customIcon = oldShortcut.hasCustomIcon() ? oldShortcut.getCustomIcon() : null;
                customTitle = oldShortcut.hasCustomTitle() ? oldShortcut.getCustomTitle() : null;
                customAnimatedIcon = oldShortcut.hasCustomAnimatedIcon() ? oldShortcut.getCustomAnimatedIcon() : null;
                labelShown = oldShortcut.isLabelShown();
                scaleMode = oldShortcut.getScaleMode();
            } else if (oldItem instanceof Folder) {
                Folder oldFolder = (Folder) oldItem;
                customIcon = oldFolder.hasCustomIcon() ? oldFolder.getBgIcon() : null;
                customAnimatedIcon = oldFolder.hasCustomAnimatedIcon() ? oldFolder.getBgAnimatedIcon() : null;
                labelShown = oldFolder.isLabelShown();
                scaleMode = oldFolder.getScaleMode();
                customTitle = null;
            } else {
                scaleMode = null;
                customTitle = null;
                customAnimatedIcon = null;
            }

            // Each carried value is applied only when non-null, except the label flag and the
            // scale mode, which are always set.
            if (newItem instanceof ShortcutItem) {
                ShortcutItem newShortcut = (ShortcutItem) newItem;
                if (customIcon != null)
                    newShortcut.setCustomIcon(customIcon);
                if (customTitle != null)
                    newShortcut.setCustomTitle(customTitle);
                if (customAnimatedIcon != null)
                    newShortcut.setCustomAnimatedIcon(customAnimatedIcon);
                newShortcut.setLabelShown(labelShown);
                newShortcut.setScaleMode(scaleMode);
            } else if (isFolder) {
                Folder newFolder = (Folder) newItem;
                if (customIcon != null)
                    newFolder.setBgIcon(customIcon);
                if (customAnimatedIcon != null)
                    newFolder.setBgAnimatedIcon(customAnimatedIcon);
                newFolder.setLabelShown(labelShown);
                newFolder.setScaleMode(scaleMode);
            }

            // From here on every tab edit and the final commit act on the replacement item.
            editedItem = newItem;
            // Flips the header to show the new target, and leaves it selected when fullyApply is
            // false.
            updateTargetApp(true, fullyApply);
            bindItem(editedItem);

            // Lets the title field follow the new item's name unless the user had typed a title.
            refreshPagerTitle(ItemEditView.this);
        }

        @Override
        public void onChangeTitle(String title, boolean labelShown) {
            if (targetLabelView == null)
                return;

            titleChanged = true;
            hasChanges = true;

            // For a shortcut, the title is stored as a custom title only when it differs from the
            // current title. For example, confirming an unchanged title "Mail" leaves any custom
            // title untouched. A folder's title is set directly.
            AbsItem item = editedItem;
            if (item instanceof ShortcutItem) {
                ShortcutItem shortcutItem = (ShortcutItem) item;
                String currentTitle = shortcutItem.getTitle();
                if (currentTitle != null && !currentTitle.equals(title)) {
                    shortcutItem.setCustomTitle(title);
                }
                // The label flag is applied in every case, even when the title itself was not
                // stored.
                shortcutItem.setLabelShown(labelShown);
            } else if (item instanceof Folder) {
                Folder folder = (Folder) item;
                folder.setTitle(title);
                folder.setLabelShown(labelShown);
            }
            bindItem(editedItem);
        }

        @Override
        public void onChangeScaleMode(IconScaleMode mode) {
            // Only ShortcutItem and Folder carry a scale mode, and other item types just get
            // rebound.
            if (targetLabelView == null)
                return;

            scaleModeChanged = true;
            hasChanges = true;

            // The mode is stored by name, as the etc tab reads it back with IconScaleMode.valueOf.
            if (editedItem instanceof ShortcutItem)
                ((ShortcutItem) editedItem).setScaleMode(mode.name());
            else if (editedItem instanceof Folder)
                ((Folder) editedItem).setScaleMode(mode.name());
            bindItem(editedItem);
        }

        @Override
        public void onShowIconSelectActivity() {
            // The picker's result comes back through ActivityResultListener rather than through
            // this callback.
            openIconSelect(ItemEditView.this, getContext());
        }

        @Override
        public void onShowEditAppDialog(RecommendItemLoadState localState, RecommendItemLoadState serviceState) {
            // The recommended-apps tab hands over its two loads, so the dialog's first page shows
            // them without loading again. The chosen app replaces the edited item as a tapped
            // recommendation does.
            EditAppDialog dialog = new EditAppDialog(getContext(), activityLauncher,
                    LauncherApplication.getInstance().getAllApps(), editedItem);
            dialog.setRecommendedItems(localState, serviceState);
            // Passing fullyApply false makes the header stay selected after its flip.
            dialog.setOnItemSelectedListener(item -> onChangeItem(item, false));
            // Shown through transitionHelper, so close() dismisses this dialog too if it is still
            // open.
            transitionHelper.showDialog(dialog);
        }
    };

    public interface ChangeListener {
        void onChangeTitle(String title, boolean labelEnabled);

        void onChangeIcon(Icon icon);

        void onChangeItem(AbsItem item, boolean fullyApply);

        void onChangeScaleMode(IconScaleMode mode);

        void onShowIconSelectActivity();

        void onShowEditAppDialog(RecommendItemLoadState localState, RecommendItemLoadState serviceState);
    }

    /**
     * Returns the width-to-height ratio of one grid cell on the current desktop page, or 0 when no
     * page view exists. For example, a cell 100 px wide and 120 px tall gives 100 / 120 ≈ 0.833.
     */
    private float getIconAspectRatio() {
        final DesktopPanelView pageView = workspaceView.getDesktopView().getCurrentPageView();
        if (pageView == null)
            return 0f;

        return (float) (pageView.getColumnRight(0) - pageView.getColumnLeft(0)) / (pageView.getRowBottom(0) - pageView.getRowTop(0));
    }

    /**
     * Ends editing. A zoomed-out desktop is first zoomed back unless force or fullyApply is set.
     * Unsaved changes without force first need the confirm dialog. Otherwise the changes are
     * committed when force is true and discarded when it is false.
     */
    public void dismiss(boolean force, boolean fullyApply) {
        if (targetLabelView != null) {
            // The zoom is reset and the editor stays open, so a second dismiss is needed to go on
            // to the close path.
            if (zoomedOut && !force && !fullyApply) {
                zoomOutDesktop();
                return;
            }
            if (!force && hasChanges) {
                if (confirmDialog == null) {
                    DialogButtonListener onClickListener = new DialogButtonListener(this, 1);
                    BuzzAlertDialog.Builder builder = new BuzzAlertDialog.Builder(workspaceView.getContext());
                    builder.setTitle(R.string.item_edit_tab_title_recommend_icons);
                    builder.setMessage(R.string.item_edit_cancel_popup_message);
                    builder.setPositiveButton(R.string.ok, onClickListener);
                    builder.setNegativeButton(R.string.cancel, onClickListener);
                    builder.setOnDismissListener(new DialogDismissListener(this, 0));
                    confirmDialog = builder.create();
                }
                // A second dismiss while the dialog is already up does not show it again.
                if (confirmDialog.isShowing())
                    return;
                DialogUtils.safeShow(confirmDialog);
                return;
            }
            trackUsage(true);
            // force decides whether editedItem replaces sourceItem or sourceItem is put back.
            commitChanges(force);
        } else {
            close();
        }

        // Drops the helper's references to the folder and icon that show() set.
        if (iconEditHelper != null) {
            iconEditHelper.parentFolder = null;
            iconEditHelper.originalCustomIcon = null;
        }
    }

    /**
     * A shortcut was removed while the editor is open (its app went away). If it is the item
     * being edited, the editor closes without saving.
     */
    public void handleError(ShortcutItem removedItem) {
        // Applies only while the editor is open on exactly this removed item, compared by
        // identity.
        if (targetLabelView == null || removedItem != sourceItem)
            return;
        // Takes the cancel path: the icon-changed preference is cleared and sourceItem is rebound
        // before the editor closes.
        trackUsage(false);
        commitChanges(false);
    }

    /**
     * Finishes the session. With fullyApply, editedItem replaces sourceItem in the model tree, the
     * database, the badge tracker and the workspace views. Without it, sourceItem simply goes back
     * on the label. Either way the edit event is logged and close() runs.
     */
    public final void commitChanges(boolean fullyApply) {
        AbsItem newItem;

        if (fullyApply) {
            final IconLabelView oldLabelView = targetLabelView;
            final AbsItem oldItem = sourceItem;
            AbsItem newItem2 = editedItem;

            // Starts as true and is cleared below when the new item is recognized as a copy of the
            // old one.
            if (newItem2 != null) {
                // A replaced item no longer belongs to its fenrevio.
                boolean isItemReplaced = true;
                if (oldItem instanceof ShortcutItem && newItem2 instanceof ShortcutItem) {
                    ShortcutItem oldShortItem = (ShortcutItem) oldItem;
                    ShortcutItem newShortItem = (ShortcutItem) newItem2;

                    ComponentName oldCn = oldShortItem.getComponentName();
                    ComponentName newCn = newShortItem.getComponentName();

                    if (oldCn != null && newCn != null) {
                        String oldPkg = oldCn.getPackageName();
                        String newPkg = newCn.getPackageName();
                        // Runs only when a shortcut is replaced by one from another package. The
                        // pair is added to the replace history and its per-component counter is
                        // raised before that counter is read below.
                        if (!oldPkg.equals(newPkg)) {
                            LauncherApplication.getInstance().getAppReplaceHistory().addReplacement(oldPkg, newPkg);
                            LauncherApplication.getInstance().getComponentChangeCounter().addOrIncrement(oldCn, newCn);

                            // The app kind of the replaced shortcut comes from its application
                            // data when it is an app, and otherwise from the app kind cache, which
                            // falls back to an empty string when there is no cache.
                            String appKindStr;
                            if (oldShortItem.isApplication()) {
                                appKindStr = oldShortItem.getApplicationData().getAppKind();
                            } else {
                                ComponentName cn = oldShortItem.getComponentName();
                                AppKindCache appKindCache = LauncherApplication.getInstance().getAppKindCache();
                                appKindStr = appKindCache == null ? "" : appKindCache.getAppKind2(cn);
                            }

                            Context context = getContext();
                            // Fake items can be chosen regardless of their app kind.
                            if (!newShortItem.isFake()) {
                                ComponentName oldComponent = oldShortItem.getComponentName();
                                ComponentName newComponent = newShortItem.getComponentName();

                                // The dialog is considered only when the old kind is one the
                                // matcher knows and the new component is not already that kind's
                                // default.
                                if (oldComponent != null && newComponent != null && appKindStr != null
                                        && LauncherApplication.getInstance().getDefaultAppMatcher().hasContainsAppkind(appKindStr)
                                        && !newComponent.equals(LauncherApplication.getInstance().getDefaultAppMatcher().getComponentName(appKindStr))) {
                                    boolean counditionOne = LauncherApplication.getInstance().getDefaultAppMatcher().getComponentName(appKindStr) == null;
                                    boolean counditionTwo = LauncherApplication.getInstance().getComponentChangeCounter().getCountByComponentNames(oldComponent, newComponent) >= 3;
                                    // It is shown when the kind has no default yet, or when the
                                    // same old-to-new swap has been made at least three times. For
                                    // example, the third swap of the same pair gives a count of 3
                                    // and the dialog appears.
                                    boolean canShowTransferDialog = counditionOne | counditionTwo;
                                    if (canShowTransferDialog) {
                                        Dialog dialog = new AppPreferenceSettingDialog(context, oldShortItem, newShortItem, appKindStr);
                                        dialog.setOnDismissListener(null);
                                        DialogUtils.safeShow(dialog);
                                    }
                                }
                            }
                        }
                    }
                }

                // Keeps the badge tracker in step. A replaced folder removes each of its children,
                // and a refresh is scheduled only if at least one removal succeeded. Any other
                // item is reported as updated.
                ContainerBadgeTracker containerChangeRecorder = LauncherApplication.getInstance().containerChangeRecorder;
                if (containerChangeRecorder != null) {
                    if (oldItem instanceof Folder) {
                        ContainerType oldContainerType = ContainerType.getItemContainerType(oldItem);
                        int changeChildCount = 0;
                        for (AbsItem child : ((Folder) oldItem).children()) {
                            if (containerChangeRecorder.removeItem(oldContainerType, child))
                                changeChildCount++;
                        }
                        if (changeChildCount > 0) {
                            containerChangeRecorder.scheduleRefresh();
                        }
                    } else {
                        containerChangeRecorder.onItemUpdated(ContainerType.getItemContainerType(oldItem), oldItem);
                    }
                }

                if (newItem2 instanceof ShortcutItem) {
                    ShortcutItem newShortItem2 = (ShortcutItem) newItem2;

                    FakeItemData fakeItemData = newShortItem2.getFakeData();
                    // A fake item's package is registered, and a package entry with its title is
                    // added to the fake package list.
                    if (newShortItem2.isFake()) {
                        String pkg = fakeItemData.getAppComponentName().getPackageName();
                        LauncherApplication.getInstance().registerFakePackage(pkg);

                        FakePackageData fakePackageData = new FakePackageData();
                        fakePackageData.setPackageName(pkg);
                        fakePackageData.setLabel(newShortItem2.getTitle());
                        LauncherApplication.getInstance().getFakePackageList().add(fakePackageData);
                    }
                }

                // The old item's container and order are read before removal, because removeChild
                // may change them.
                ItemContainer itemContainer = oldItem.getParent();
                int itemOrder = oldItem.getOrder();

                ItemDao itemDao = LauncherApplication.getInstance().getItemDao();
                if (itemContainer != null)
                    itemContainer.removeChild(oldItem);
                itemDao.delete(oldItem);

                // Both ids are reset to -1 before the new item is saved.
                newItem2.setId(-1);
                newItem2.setContainerId(-1);
                // The index is clamped to the container's current size. For example, order 5 in a
                // container left with 3 children puts the new item at index 3, the end.
                if (itemContainer != null)
                    itemContainer.addChildAt(newItem2, Math.min(itemOrder, itemContainer.getChildCount()));
                itemDao.save(newItem2);

                // A folder's children are saved one by one after the folder itself.
                if (newItem2 instanceof Folder) {
                    CellItemContainer folder = (Folder) newItem2;
                    for (int i = 0; i < folder.getChildCount(); i++) {
                        itemDao.save(folder.getChildAt(i));
                    }
                }

                // Items inside a folder have no label view of their own on the desktop, so only
                // desktop and dock items get their view swapped.
                if (!(itemContainer instanceof Folder)) {
                    ViewGroup parentView = (ViewGroup) oldLabelView.getParent();
                    if (parentView != null) {
                        parentView.removeView(oldLabelView);
                        IconLabelView newLabelView;
                        // A desktop item gets its new view from the desktop view, and anything
                        // else from the dock view.
                        if (itemContainer.getParent() instanceof Desktop) {
                            newLabelView = (IconLabelView) workspaceView.getDesktopView().createItemView(newItem2);
                        } else {
                            if (workspaceView.getDockView() != null) {
                                newLabelView = (IconLabelView) workspaceView.getDockView().createItemView(newItem2);
                            } else {
                                newLabelView = null;
                            }
                        }
                        // The new view goes into the old view's slot, clamped to the parent's
                        // child count in the same way as the model index.
                        parentView.addView(newLabelView, Math.min(itemOrder, parentView.getChildCount()));
                        // Later rebinding in this method and in close() then acts on the new view.
                        targetLabelView = newLabelView;
                    }
                }

                // Decides whether the result counts as a different item. Shortcut to shortcut
                // counts as replaced unless the application data, custom icon, original icon,
                // custom intent and original intent all match. Shortcut to folder counts as
                // replaced. A folder source, or a shortcut turned into something that is neither a
                // shortcut nor a folder, does not.
                boolean oldIsShortcut = oldItem instanceof ShortcutItem;
                if (oldIsShortcut && newItem2 instanceof ShortcutItem) {
                    ShortcutItem oldShortItem = (ShortcutItem) oldItem;
                    ShortcutItem newShortItem = (ShortcutItem) newItem2;
                    if (Objects.equals(oldShortItem.getApplicationData(), newShortItem.getApplicationData())
                            && Objects.equals(oldShortItem.getCustomIcon(), newShortItem.getCustomIcon())) {
                        Icon oldOriginalIcon = oldShortItem.getOriginalIcon();
                        if (Objects.equals(newShortItem.getOriginalIcon(), oldOriginalIcon)) {
                            Intent oldCustomIntent = oldShortItem.getCustomIntent();
                            Intent newCustomIntent = newShortItem.getCustomIntent();
                            // Intents are equal when they are the same object, both null included,
                            // or when filterEquals says so. Because the identity check comes
                            // first, a null intent is only compared with a non-null one, and the
                            // result is then false.
                            boolean sameCustomIntent = oldCustomIntent == newCustomIntent
                                    || (oldCustomIntent != null ? oldCustomIntent.filterEquals(newCustomIntent)
                                    : newCustomIntent.filterEquals(oldCustomIntent));
                            if (sameCustomIntent) {
                                Intent oldOriginalIntent = oldShortItem.getOriginalIntent();
                                Intent newOriginalIntent = newShortItem.getOriginalIntent();
                                isItemReplaced = !(oldOriginalIntent == newOriginalIntent
                                        || (oldOriginalIntent != null ? oldOriginalIntent.filterEquals(newOriginalIntent)
                                        : newOriginalIntent.filterEquals(oldOriginalIntent)));
                            }
                        }
                    }
                } else if (!oldIsShortcut || !(newItem2 instanceof Folder)) {
                    isItemReplaced = false;
                }

                // A replaced item loses its fenrevio link. Only the parentFenrevioId column is
                // written again.
                if (isItemReplaced && newItem2 instanceof FakeableItem) {
                    ((FakeableItem) newItem2).setParentFenrevioId(0);
                    // Only the single named column is written, since the full item was already
                    // saved above.
                    LauncherApplication.getInstance().getItemDao().save(newItem2, "parentFenrevioId");
                }

                // The new item starts with no badge count.
                if (newItem2 instanceof BadgeItem) {
                    ((BadgeItem) newItem2).setBadgeCount(0);
                }

                if (containerChangeRecorder != null) {
                    // A folder adds all of its children to the tracker. A single item is added and
                    // a refresh is scheduled right away.
                    if (newItem2 instanceof Folder) {
                        containerChangeRecorder.addItems(ContainerType.getItemContainerType(newItem2), ((Folder) newItem2).children());
                    } else {
                        containerChangeRecorder.addItem(ContainerType.getItemContainerType(newItem2), newItem2);
                        containerChangeRecorder.scheduleRefresh();
                    }
                }
            }
            newItem = editedItem;
        } else {
            // Restores the original item to the label, which undoes every live preview made
            // through bindItem.
            newItem = sourceItem;
        }

        List<String> changeActions = new ArrayList<String>();
        if (iconChanged) {
            changeActions.add("change_icon");
        }
        if (itemChanged) {
            changeActions.add("change_item");
        }
        if (scaleModeChanged) {
            changeActions.add("change_scalemode");
        }
        if (titleChanged) {
            changeActions.add("change_title");
        }

        // Joins the action names with commas. For example, icon and title edits give
        // "change_icon,change_title", and no edits give an empty string, which is logged as a
        // cancel instead.
        String uarValue = TextUtils.join(",", changeActions);
        if (!TextUtils.isEmpty(uarValue)) {
            UltTracker.logEvent(getContext(), UltConst.PageType.HOMESCREEN, UltConst.EventName.ICON_EDIT, UltConst.Key.H_I_ED.getValue(), uarValue);
        } else {
            UltTracker.logEventSlk(getContext(), UltConst.PageType.HOMESCREEN, UltConst.EventName.ICON_EDIT, UltConst.Key.H_I_ED, UltConst.Slk.CANCEL);
        }

        // Whatever the outcome, the label ends up tagged with the item now in effect and is
        // redrawn before the editor closes.
        targetLabelView.setTag(newItem);
        bindItem(newItem);

        close();
    }

    /**
     * Records the result of the session. A kept session with a changed icon sets the icon-changed
     * preference and, when the target was replaced, logs whether the source was a folder, an app
     * or another shortcut. A discarded session only clears that preference, and only if the icon
     * had been changed.
     */
    public final void trackUsage(boolean updated) {
        if (updated) {
            if (iconChanged) {
                IconPrefs.setIconChanged(getContext(), true);
            }

            if (itemChanged) {
                UltConst.Slk targetItem = null;

                if (sourceItem instanceof Folder) {
                    targetItem = UltConst.Slk.FOLDER;
                } else if (sourceItem instanceof ShortcutItem) {
                    targetItem = ((ShortcutItem) sourceItem).isApplication() ? UltConst.Slk.APP : UltConst.Slk.SHORTCUT;
                }

                if (targetItem != null) {
                    Context context = this.getContext();
                    UltTracker.logEventSlk(context, UltConst.PageType.ICON_CHANGE, UltConst.EventName.APP_CHG_TO_HOMESCREEN, UltConst.Key.APP_CHG, targetItem);
                }
            }
        } else {
            if (iconChanged) {
                IconPrefs.setIconChanged(getContext(), false);
            }
        }
    }

    /**
     * Updates the title field in the third tab, the TabItemEtc, after the target is replaced. It
     * does nothing unless the adapter holds exactly three tabs and that tab is at index 2.
     */
    public static void refreshPagerTitle(ItemEditView view) {
        androidx.viewpager.widget.PagerAdapter adapter = view.getPagerView().getAdapter();
        if (adapter instanceof IconEditPagerAdapter) {
            List<EditAppTabItem> tabs = ((IconEditPagerAdapter) adapter).tabs;

            if (tabs.size() == 3) {
                EditAppTabItem titleTab = tabs.get(2);
                if (titleTab instanceof TabItemEtc) {
                    String title;
                    AbsItem item = view.editedItem;
                    // The new title is the replacing shortcut's original title, or the new
                    // folder's title.
                    if (item instanceof ShortcutItem) {
                        title = ((ShortcutItem) item).getOriginalTitle();
                    } else {
                        title = ((Folder) item).getTitle();
                    }

                    AbsEditAppTabItem presenter = (TabItemEtc) titleTab;
                    Context context = view.getContext();
                    TextView textView = (TextView) presenter.getView(context).findViewById(jp.co.weltalin.android.customlog.R.id.title);
                    AbsItem tabItem = presenter.item;
                    boolean isDefaultTitle;
                    boolean labelShown;
                    // Whether the title is still the default is judged from the tab's original
                    // item. A shortcut has the default when it has no custom title, and a folder
                    // when its title equals the generic folder string.
                    if (presenter.getOriginItem() instanceof ShortcutItem) {
                        ShortcutItem shortcutItem = (ShortcutItem) tabItem;
                        isDefaultTitle = !shortcutItem.hasCustomTitle();
                        labelShown = shortcutItem.isLabelShown();
                    } else {
                        Folder folder = (Folder) tabItem;
                        isDefaultTitle = context.getResources().getString(R.string.folder).equals(folder.getTitle());
                        labelShown = folder.isLabelShown();
                    }
                    // Only a title the user has not set follows the new item.
                    if (isDefaultTitle) {
                        textView.setText(title);
                        presenter.changeListener.onChangeTitle(title, labelShown);
                    }
                }
            }
        }
    }

    /**
     * Shrinks the desktop and dock so the whole page fits above the sheet, then brings back the
     * zoom-in button. The early returns make it do nothing when the editor is closed or a zoom is
     * already running.
     */
    public final void zoomOutDesktop() {
        if (targetLabelView == null)
            return;

        if (zoomAnimating)
            return;

        zoomAnimating = true;

        // setZoomButtons(true) also sets zoomedOut to false, so the next dismiss goes through the
        // normal close path.
        setZoomButtons(true);

        final View zoomInButton = findViewById(R.id.zoomin);
        final View zoomOutButton = findViewById(R.id.zoomout);

        zoomInButton.setVisibility(View.VISIBLE);
        zoomOutButton.setVisibility(View.INVISIBLE);

        ViewGroup desktopView = workspaceView.getDesktopView();

        // Example: a 2000 px workspace, an 800 px sheet and an 1800 px desktop give padding = 18,
        // scale = (1200 − 36) / 2000 = 0.582, translateYDiff = 1200 and scaledHeight = 1164.
        int workspaceHeightBase = workspaceView.getHeight();
        int originalHeight = desktopView.getHeight();
        int myHeight = getLayoutParams().height;
        int myWorkspaceHeight = workspaceView.getHeight();
        int myWorkspaceHeightMinus = myWorkspaceHeight - getLayoutParams().height;
        int padding = (int) (originalHeight * 0.01);
        float desktopScale = (float) (myWorkspaceHeightMinus - padding * 2) / myWorkspaceHeight;

        int translateYDiff = workspaceHeightBase - myHeight;
        float scaledHeight = workspaceHeightBase * desktopScale;
        // Scaling about pivot p moves the top edge down by p × (1 − scale), so this p places the
        // scaled desktop's top at (translateYDiff − scaledHeight) / 2. In the example that is
        // (1200 − 1164) / 2 / 0.418 ≈ 43.1, which puts the top 18 px down and centres the desktop
        // in the 1200 px above the sheet.
        float pivotY = (translateYDiff - scaledHeight) / 2f / (1f - desktopScale);

        desktopView.setPivotX(desktopView.getWidth() / 2f);
        desktopView.setPivotY(pivotY);

        final float scale = desktopScale;
        // When the animation ends, the scale is handed to the desktop's own layout and the view
        // scale goes back to 1, so the shrink persists as layout rather than as a view transform.
        desktopView.animate().setStartDelay(150).scaleX(desktopScale).scaleY(desktopScale).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeListener(this);

                DesktopView desktopView = workspaceView.getDesktopView();
                desktopView.setLayoutScale(scale);
                desktopView.setScaleX(1);
                desktopView.setScaleY(1);
                zoomAnimating = false;
            }
        }).translationY(0).start();

        DockPanelBgView dockView = (DockPanelBgView) workspaceView.findViewById(R.id.dock_bg);
        int dockHeight = dockView.getHeight();

        // The dock scales about its centre, which lifts its bottom edge by (h − h × scale) / 2.
        // Subtracting that amount from the translation makes the bottom edge rise by exactly
        // dockOffset in total. In the example that is 18 + 800 = 818 px, with h = 200 giving a
        // translation of −(818 − 41.8) = −776.2.
        float dockOffset = (translateYDiff - (int) scaledHeight) / 2f + myHeight;
        float dockHeightF = dockHeight;
        dockView.animate().setStartDelay(150).scaleX(desktopScale).scaleY(desktopScale)
                .translationY(-(dockOffset - (dockHeightF - dockHeightF * desktopScale) / 2f)).start();
    }

    /**
     * Starts the icon picker activity. It passes the icons already used in the workspace,
     * recommendation data for a panel or dock item, the grid cell aspect ratio and URIs for the
     * item's current icons, and the result comes back through ActivityResultListener.
     */
    public static void openIconSelect(ItemEditView view, Context context) {
        Intent i = new Intent(context, ItemIconSelectActivity.class);
        i.putExtra("StartMode", "StartMode_SelectIcon");

        if (view.workspaceView != null) {
            Workspace workspace = ((Workspace) view.workspaceView.getTag());

            // The icons already used anywhere in the workspace are passed to the picker.
            ArrayList<UsedIcon> usedIconIdList = new ArrayList<UsedIcon>(IconUtils.collectUsedIcons(workspace, null));
            i.putExtra("usedIconsId", usedIconIdList);

            String title = null;
            if (view.sourceItem instanceof ShortcutItem) {
                title = ((ShortcutItem) view.sourceItem).getOriginalTitle();
            } else {
                title = context.getResources().getString(R.string.folder);
            }

            // A panel item is looked for first, then a dock item. Only these two enable the
            // recommended tab and open the picker on it.
            ItemContainer shortcutItemContainer = ModelTreeUtil.findItemContainer(view.sourceItem, Panel.class);
            if (shortcutItemContainer instanceof Panel) {
                i.putExtra("extra_selected_recommend_icon", new RecommendedIconLoader().createDataFromAbsItem(context, (Panel) shortcutItemContainer, view.sourceItem));
                // recommend
                i.putExtra("enable_recommended_tab", true);
                i.putExtra("extra_origin_app_title", title);
                i.putExtra("default_page", "recommend");
            } else {
                // For dock items, show recommended icons as well.
                shortcutItemContainer = ModelTreeUtil.findItemContainer(view.sourceItem, Dock.class);
                if (shortcutItemContainer instanceof Dock) {
                    i.putExtra("extra_selected_recommend_icon", new RecommendedIconLoader().createDataFromAbsItem(context, (Dock) shortcutItemContainer, view.sourceItem));
                    i.putExtra("enable_recommended_tab", true);
                    i.putExtra("extra_origin_app_title", title);
                    i.putExtra("default_page", "recommend");
                }
            }
        }

        // This is 0 when the desktop has no current page view.
        i.putExtra("panel_grid_cell_aspect", view.getIconAspectRatio());

        Icon originalIcon = null;
        Icon customIcon = null;
        Icon customAnimatedIcon = null;

        if (view.sourceItem instanceof ShortcutItem) {
            ShortcutItem shortcutItem = (ShortcutItem) view.sourceItem;
            originalIcon = shortcutItem.getOriginalIcon();
            customIcon = shortcutItem.getCustomIcon();
            customAnimatedIcon = shortcutItem.getCustomAnimatedIcon();
        } else if (view.sourceItem instanceof Folder) {
            originalIcon = IconUtils.defaultFolderBgIcon();
            if (((Folder) view.sourceItem).hasCustomIcon())
                customIcon = ((Folder) view.sourceItem).getBgIcon();
        }

        if (originalIcon != null) {
            // iconToUri covers only four icon kinds, and any other kind yields null, which takes
            // the temporary file path below.
            String iconUri = view.iconToUri(originalIcon);

            // Icons without a URI are passed on as a temporary PNG file.
            if (iconUri == null) {
                File tempGlobalFile = null;
                try {
                    tempGlobalFile = FileUtils.getNewGlobalTempFile(context);
                    try (FileOutputStream out = new FileOutputStream(tempGlobalFile)) {
                        Bitmap originIconBitmap = BitmapUtils.createBitmapFromDrawable(originalIcon.getDrawable());
                        originIconBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }

                    iconUri = Uri.fromFile(tempGlobalFile).toString();
                } catch (Throwable t) {
                    ErrorLogger.error(t);
                    if (tempGlobalFile != null) {
                        tempGlobalFile.delete();
                    }
                }
            }
            i.putExtra("origin_icon", iconUri);
        }

        // The custom icon URIs are passed as iconToUri returns them, which may be null, with no
        // file fallback.
        if (customIcon != null) {
            String customIconUri = view.iconToUri(customIcon);
            i.putExtra("custom_icon", customIconUri);
        }
        if (customAnimatedIcon != null) {
            String animiconUri = view.iconToUri(customAnimatedIcon);
            i.putExtra("custom_animated_icon", animiconUri);
        }

        final int PICK_ICON_REQUEST_CODE = 777;
        view.activityLauncher.startActivityForResultTemplate(i, PICK_ICON_REQUEST_CODE, new ActivityResultListener(view));
    }

    /**
     * Maps each of the four supported icon kinds to its URI string, building one from the package
     * and resource name for resource icons, and returns null for every other kind.
     */
    public final String iconToUri(Icon icon) {
        String uri = null;

        if (icon instanceof Icon.MyIcon) {
            uri = ((Icon.MyIcon) icon).getUri().toString();
        } else if (icon instanceof Icon.ResourceIcon) {
            Icon.ResourceIcon r = (Icon.ResourceIcon) icon;
            uri = IconUtils.buildResourceUri(r.getPackageName(), r.getResourceName()).toString();
        } else if (icon instanceof Icon.TransparentIcon) {
            uri = ((Icon.TransparentIcon) icon).getUri().toString();
        } else if (icon instanceof Icon.AnimatedIcon) {
            uri = ((Icon.AnimatedIcon) icon).getUri().toString();
        }

        return uri;
    }

    /**
     * Resets the editor to its idle state and slides it down out of view. commitChanges() calls
     * it, and so does dismiss() when no label is being edited. It also ends any pending dialogs
     * and tab work.
     */
    public final void close() {
        if (workspaceView != null)
            workspaceView.setEnableGestureDetection(true);

        if (targetLabelView != null) {
            targetLabelView.setLabelViewBackground(null);
            targetLabelView.invalidate();
        }

        // setSelectedTitleView(false) is applied to the tab indicator.
        ViewPagerIndicator indicator = (ViewPagerIndicator) findViewById(R.id.main_indicator);
        indicator.setSelectedTitleView(false);

        hasChanges = false;
        zoomAnimating = false;
        // From this point every ChangeListener callback and zoomOutDesktop() return at once.
        targetLabelView = null;

        iconChanged = false;
        itemChanged = false;
        scaleModeChanged = false;
        titleChanged = false;

        View targetAppContainer = findViewById(R.id.target_app_container);
        // Drops any header flip listener, so a flip that finishes after closing cannot set the
        // selected state again.
        targetAppContainer.animate().setListener(null);
        targetAppContainer.setSelected(false);

        if (workspaceView != null) {
            // The sheet slides back down by the workspace height and becomes GONE only when the
            // slide ends. Its listener then removes itself so that the next show() animation is
            // not affected.
            animate().setStartDelay(0).translationY(workspaceView.getHeight()).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setVisibility(View.GONE);
                    animate().setListener(null);
                }
            }).start();
        }

        // Closes EditAppDialog and any other dialog shown through the helper while editing.
        transitionHelper.dismissAll();

        if (callback != null) {
            // The caller ends its edit mode (restores the desktop) when the editor hides.
            callback.hide();
            if (workspaceView != null)
                workspaceView.setVisibleFloatingIconAndGestureExclusion(true);
        }

        androidx.viewpager.widget.PagerAdapter adapter = getPagerView().getAdapter();
        if (adapter instanceof IconEditPagerAdapter) {
            List<EditAppTabItem> tabs = ((IconEditPagerAdapter) adapter).tabs;
            // Each tab is told to cancel, so that work it started stops with the editor.
            for (EditAppTabItem tab : tabs)
                tab.cancel();
        }
    }
}
