/*
 * Builds the home screen's root frame: after inflation it looks up and wires the desktop pager,
 * dock, resize layer, item popup, panels preview and indicator buttons. Static helpers choose each
 * item's icon and apply theme styling, and the model-change callbacks use them to refresh, rebind
 * or remove the views found by their item tag. Paging callbacks from the desktop drive the
 * wallpaper offsets, or the multi-panel background when wallpaper scrolling is off, and a touch
 * interceptor hands swipes to a gesture controller. The views are only looked up in
 * onFinishInflate, so setDisplayOptions and most other members assume inflation has finished.
 * setDisplayOptions registers the options listener that keeps visibility and scrolling flags in
 * sync.
 */
package com.quabevik.aqua.launcher.app.view;

import app.launcher.pageeffect.PageEffectFactory;
import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quabevik.aqua.launcher.app.AppSettingsState;
import com.quabevik.aqua.launcher.app.HomePrefs;
import com.quabevik.aqua.launcher.app.coachmark.CoachMarkHoldView;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.app.PackageUpdateManager;
import com.quabevik.aqua.launcher.app.TouchGestureController;
import com.quabevik.aqua.launcher.app.appwidget.LauncherAppWidgetHost;
import com.quabevik.aqua.launcher.app.myicon.MyIconErrorDrawable;
import com.quabevik.aqua.launcher.app.settings.FloatingIconType;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.ApplicationData;
import com.quabevik.aqua.launcher.model.ApplicationDataCache;
import com.quabevik.aqua.launcher.model.BadgeItem;
import com.quabevik.aqua.launcher.model.CellRect;
import com.quabevik.aqua.launcher.model.FakeableItem;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.model.Workspace;
import com.quabevik.aqua.launcher.view.BadgedDrawable;
import com.quabevik.aqua.launcher.view.IconLabelView;
import com.quabevik.aqua.launcher.view.IconStyleDrawable;
import com.quabevik.aqua.launcher.view.PagedView;
import com.quabevik.aqua.launcher.view.PopupLayerView;
import com.quabevik.aqua.launcher.view.UnmatchingItemDrawable;
import com.quabevik.aqua.launcher.view.ViewUtils;
import com.quabevik.common.util.PrefsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import jp.co.weltalin.android.kisekae.notification.update.UpdateNotificationPopup;
import jp.co.weltalin.android.saloon.ui.FloatingHelpViewController;
import jp.co.weltalin.android.saloon.widget.OneTouchDialProvider;
import jp.co.weltalin.android.ult.UltConst;
import kotlin.jvm.functions.Function0;
import app.cache.FakeAppUtil;
import app.cache.SystemUtil;
import app.folder.FolderIconDrawable;
import app.fenrevio.icons.IconUtils;
import util.LauncherUtils;
import app.util3.CommonUtils2;
import app.servicenotice.BadgeUtils;
import app.effect.FileUtils2;
import app.snackbar.SnackbarHelper;
import app.quasalio.UltTracker;
import app.launcher.pageeffect.PageEffect;
import launcher.gesture.SwipeGestureHandler;
import com.quabevik.appwidget.AppWidgetHelper;
import com.quabevik.appwidget.ActionDispatcher;
import com.quabevik.appwidget.WidgetProviderUtils;
import logging.ErrorLogger;

public class WorkspaceView extends FrameLayout implements PagedView.OnPagedViewListener, PackageUpdateManager.ItemChangeListener {

    /**
     * Picks the drawable for a shortcut or folder and optionally wraps it in the theme's
     * IconStyleDrawable. A shortcut starts from its own icon and a folder from a new
     * FolderIconDrawable bound to it; any other item starts from null. The result is null for such
     * items unless apply-all styling and a theme are both on, in which case the wrapper gets a
     * null inner drawable. defaultIcon is only reused when it is already a style drawable for the
     * same theme.
     */
    public static Drawable getItemIcon(Context context, AppSettingsState options, AbsItem item, Drawable defaultIcon) {
        Drawable icon = null;
        boolean isShortCut = item instanceof ShortcutItem;
        if (isShortCut) {
            icon = ((ShortcutItem) item).getIcon();
        } else if (item instanceof Folder) {
            Folder folder = (Folder) item;
            FolderIconDrawable folderIcon = new FolderIconDrawable(context);
            folderIcon.attachFolder(folder);
            icon = folderIcon;
        }

        // An app icon is replaced by its clone, so the callback and wrapping below are made on the
        // clone, not on the drawable the shortcut returned.
        if (icon instanceof ApplicationData.AppIconDrawable)
            icon = (Drawable) ((ApplicationData.AppIconDrawable) icon).clone();

        String themeName = options.themeName;
        final boolean isValidTheme = !TextUtils.isEmpty(themeName);

        // Read from preferences on every call, so a changed setting takes effect on the next
        // refresh without any cached copy.
        boolean isApplyAllIconStyle = LauncherPrefsKeys.isApplyAllIconStyle.getValue(context);
        final boolean isCustomizedItem = IconUtils.isCustomized(item);
        final boolean isUnmatchedIcon = (icon instanceof UnmatchingItemDrawable);

        // Only non-search-bar shortcuts and folders can get the fallback theme styling; other item
        // types fall through to the apply-all path or none.
        boolean fallbackUnmatchedThemeIcon = isShortCut && !((ShortcutItem) item).isSearchBarItem();
        fallbackUnmatchedThemeIcon |= (item instanceof Folder);

        // All operands are plain booleans already computed, so the non-short-circuit & gives the
        // same result as &&. A customized shortcut, or one whose icon is already an
        // UnmatchingItemDrawable, is excluded from the fallback.
        final boolean fallbackUnmatchedTheme = !isCustomizedItem & !isUnmatchedIcon & fallbackUnmatchedThemeIcon;
        // Apply-all styling still skips widgets and search-bar shortcuts, so those keep their own
        // look even when the preference is on.
        final boolean applyThemeToAll = isApplyAllIconStyle &&
                !(item instanceof AppWidgetItem) &&
                !(isShortCut && ((ShortcutItem) item).isSearchBarItem());

        // An empty or null theme name disables wrapping entirely, whatever the two flags say.
        if ((applyThemeToAll || fallbackUnmatchedTheme) && isValidTheme) {
            if (icon instanceof FolderIconDrawable) {
                final FolderIconDrawable folderIcon = (FolderIconDrawable) icon;
                // The folder background is hidden under the theme, except when it is the error
                // drawable, which is kept visible.
                if (!(folderIcon.background instanceof MyIconErrorDrawable)) {
                    // apply theme, ignore folder background
                    folderIcon.hideBackground = true;
                }
            }

            // reuse the existing style drawable when it already has the same theme
            boolean needsStyleDrawable = true;
            // When the view already shows a style drawable for this theme, only its inner drawable
            // is swapped, so the styled icon object on the view stays the same.
            if (defaultIcon instanceof IconStyleDrawable) {
                IconStyleDrawable styleIcon = (IconStyleDrawable) defaultIcon;
                boolean isSameTheme = TextUtils.equals(styleIcon.source, themeName);
                if (isSameTheme) {
                    Drawable drawable = styleIcon.drawable;
                    // If the same inner drawable is already set, nothing is reloaded; the existing
                    // style drawable is simply returned.
                    if (drawable != icon) {
                        if (drawable != null) {
                            // The old inner drawable is detached first so it can no longer
                            // invalidate the style drawable after being replaced.
                            drawable.setCallback(null);
                        }
                        styleIcon.drawable = icon;
                        if (icon != null) {
                            // The new inner drawable reports invalidations to the wrapper that now
                            // draws it.
                            icon.setCallback(styleIcon);
                        }
                        styleIcon.delegate = icon;
                        // Marks the styled image stale and reloads it at once, so the wrapper
                        // renders the new inner drawable rather than its cached result.
                        styleIcon.needsReload = true;
                        styleIcon.loadImage(true);
                    }
                    icon = styleIcon;
                    needsStyleDrawable = false;
                }
            }

            if (needsStyleDrawable) {
                // No reusable wrapper was found, so a new one is made for this theme around the
                // chosen icon.
                icon = new IconStyleDrawable(themeName, icon);
            }
        }
        return icon;
    }

    public static final int DEFAULT_FLAG = 0;

    public DesktopView desktopView;
    public DockView dockView;
    public View buzzButton;
    public View menuButton;
    public View gestureExclusionView;
    public View badgeMenu;
    public View appDrawerButton;
    public View indicatorSpace;
    public AppSettingsState displayOptions;

    public ViewGroup mainContainer;
    public ResizingLayerView resizingLayerView;
    public FloatingHelpViewController floatingIconHolder;
    public WorkspaceItemPopup workspaceItemPopup;
    public DesktopPanelsPreview panelsPreview;
    public SwipeGestureHandler gestureDetectorHolder;
    public DesktopMultiPanelBgView multiPanelBgView;
    public WallpaperManager wallpaperManager;
    public LauncherAppWidgetHost appWidgetHost;

    /**
     * Registered for the apply-all icon style preference on attach and removed on detach, so it
     * only fires while the view is in a window.
     */
    public final PrefsHelper.OnPrefsChangeListener<Boolean> prefsListener = new ActionDispatcher(this, 23);

    /**
     * Only the wallpaper manager and the swipe handler are set up here; child views do not exist
     * yet and are looked up in onFinishInflate.
     */
    public WorkspaceView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        wallpaperManager = WallpaperManager.getInstance(getContext());
        gestureDetectorHolder = new SwipeGestureHandler(getContext(), new WorkspaceGestureDelegate(this));
    }

    /**
     * Builds a placeholder icon for a widget item from the installed provider that matches its
     * component name, found by a linear scan. Without a matching provider, or when the provider
     * has no preview image, the badge is the import background sized like the fake-bind drawable.
     * Example: a 48 px wide fake-bind drawable gives badgeWidth 48 and centerX 24. With a preview
     * image the preview becomes the badge and the size values stay 0. Any drawable left null is
     * filled with a default, so both parts are always set.
     */
    public static BadgedDrawable createAppWidgetIcon(Context context, AppWidgetItem absItem) {
        ComponentName componentName = absItem.getProviderName();
        PackageManager packageManager = context.getPackageManager();
        Iterator<AppWidgetProviderInfo> it = LauncherApplication.getInstance().getAppWidgetManager().getInstalledProviders().iterator();
        AppWidgetProviderInfo providerInfo = null;
        while (it.hasNext()) {
            AppWidgetProviderInfo info = it.next();
            // The first provider with an equal component name wins; later duplicates are ignored.
            if (info.provider.equals(absItem.getProviderName())) {
                providerInfo = info;
                break;
            }
        }
        Drawable appWidgetIcon = null;
        Drawable badge = null;

        int badgeWidth = 0;
        int badgeHeight = 0;
        int centerX = 0;
        try {
            Drawable replaceDrawable;
            // Provider not installed: the icon stays null here and is filled with the default
            // import icon below.
            if (providerInfo == null) {
                replaceDrawable = context.getResources().getDrawable(R.drawable.ic_fake_app_bind);
                badgeWidth = replaceDrawable.getIntrinsicWidth();
                badgeHeight = replaceDrawable.getIntrinsicHeight();
                centerX   = badgeWidth / 2;
                badge = context.getResources().getDrawable(R.drawable.widget_import_bg);
            } else if (providerInfo.previewImage > 0) {
                badge = packageManager.getResourcesForApplication(componentName.getPackageName()).getDrawable(providerInfo.previewImage);
            } else {
                // The provider's own icon is loaded from its package resources; the bind drawable
                // is only read for its size.
                appWidgetIcon = packageManager.getResourcesForApplication(componentName.getPackageName()).getDrawable(providerInfo.icon);
                replaceDrawable = context.getResources().getDrawable(R.drawable.ic_fake_app_bind);
                badgeWidth = replaceDrawable.getIntrinsicWidth();
                badgeHeight = replaceDrawable.getIntrinsicHeight();
                centerX   = badgeWidth / 2;
                badge = context.getResources().getDrawable(R.drawable.widget_import_bg);
            }
        } catch (Resources.NotFoundException | PackageManager.NameNotFoundException e) {
            ErrorLogger.log(e);
        }

        if (appWidgetIcon == null) {
            appWidgetIcon = context.getResources().getDrawable(R.drawable.widget_import_icon);
        }

        if (badge == null) {
            badge = context.getResources().getDrawable(R.drawable.widget_import_bg);
        }

        return new BadgedDrawable(appWidgetIcon, badge, badgeWidth, badgeHeight, centerX, 0);
    }

    /**
     * Refreshes an icon view from the item in its tag, with three cases: fake items, shortcuts and
     * folders. A null view is ignored. Any other item type only gets its badge alignment set at
     * the end. Fake items are checked first, so a fake shortcut or folder never reaches the
     * regular branches.
     */
    public static void updateIconView(final Context context, final AppSettingsState app, IconLabelView v, boolean folderPopupIcon) {
        if (v == null) return;
        AbsItem absItem = (AbsItem) v.getTag();

        boolean hasConfigure = false;

        boolean isFakeItem = FakeAppUtil.isFakeItem(absItem);
        if (isFakeItem) {
            FakeableItem fakeableItem = (FakeableItem)absItem;
            FakeAppIconDrawable.BadgeGravity gravity = FakeAppIconDrawable.BadgeGravity.RightTop;
            Drawable icon = null;
            Drawable widgetIcon = null;
            boolean scalable = false;

            if (absItem instanceof ShortcutItem) {
                ShortcutItem shortcutItem = (ShortcutItem) absItem;
                v.setIconScaleMode(shortcutItem.getScaleMode());
                v.setText(shortcutItem.getTitle());

                // With apply-all on, even a custom icon goes through getItemIcon. The custom
                // drawable is passed as defaultIcon, so it is reused only if it is already a style
                // drawable for the current theme.
                boolean isApplyAllIconStyle = LauncherPrefsKeys.isApplyAllIconStyle.getValue(context);
                if (isApplyAllIconStyle) {
                    icon = getItemIcon(context, app, shortcutItem,
                            shortcutItem.hasCustomIcon() ? shortcutItem.getCustomIcon().getDrawable() : v.getIconDrawable());
                } else {
                    // With apply-all off, a custom icon is shown as is and skips theme styling
                    // entirely.
                    if (shortcutItem.hasCustomIcon()) {
                        icon = shortcutItem.getCustomIcon().getDrawable();
                    } else {
                        icon = getItemIcon(context, app, shortcutItem, v.getIconDrawable());
                    }
                }
            } else if (absItem instanceof AppWidgetItem) {
                // Fake widgets draw their badge centered and scale with CENTER_INSIDE, unlike
                // shortcuts, which keep the top-right badge.
                gravity = FakeAppIconDrawable.BadgeGravity.Center;
                v.setIconScaleMode(IconLabelView.IconScaleMode.CENTER_INSIDE);
                AppWidgetItem appWidgetItem = (AppWidgetItem)absItem;
                scalable = WidgetProviderUtils.isWidgetProvider(context, appWidgetItem.getProviderName());
                String providerName = appWidgetItem.getProviderName().toString();
                // A provider name containing either search provider string selects the
                // six-argument FakeAppIconDrawable constructor below.
                hasConfigure = providerName.contains("SearchWidgetProvider")
                        || providerName.contains("SearchAppWidgetProvider");
            } else if (absItem instanceof Folder) {
                Folder folder = (Folder) absItem;
                v.setText(folder.getTitle());
                v.setIconScaleMode(folder.getScaleMode());
            }

            // The widget placeholder is only built when the fake data carries no icon of its own.
            // createAppWidgetIcon always sets a badge, so the FILL scale mode is applied whenever
            // it runs.
            if (absItem instanceof AppWidgetItem
                    && fakeableItem.getFakeData().getIcon() == null) {
                BadgedDrawable widgetBadge = createAppWidgetIcon(context, (AppWidgetItem)absItem);
                widgetIcon = widgetBadge;
                if (widgetBadge.badge != null) {
                    v.setIconScaleMode(IconLabelView.IconScaleMode.FILL);
                }
            }

            FakeAppIconDrawable.FakeType fakeType = FakeAppUtil.getFakeType(context, absItem);
            // The order is the styled or custom icon first, then the widget placeholder, then the
            // item's fake icon. Example: a fake folder sets neither, so getFakeIcon is used.
            Drawable badgeIcon = icon == null ? (widgetIcon != null ? widgetIcon : fakeableItem.getFakeIcon()) : icon;
            if (hasConfigure) {
                v.setIcon(new FakeAppIconDrawable(context, badgeIcon, fakeType, gravity, scalable, true));
            } else {
                v.setIcon(new FakeAppIconDrawable(context, badgeIcon, fakeType, gravity, scalable));
            }
        } else if (absItem instanceof ShortcutItem) {
            ShortcutItem shortcutItem = (ShortcutItem) absItem;
            Intent intent = shortcutItem.getOriginalIntent();
            // A widget-picker shortcut without its own icon gets the import icon on the import
            // background, with zero badge size and center.
            if (shortcutItem.getIcon() == null && intent != null && "com.quabevik.aqua.launcher.home.intent.action.ACTION_SHOW_WIDGETPICKER".equals(shortcutItem.getOriginalIntent().getAction())) {
                Drawable appWidgetIcon = context.getResources().getDrawable(R.drawable.widget_import_icon);
                Drawable badge2 = context.getResources().getDrawable(R.drawable.widget_import_bg);
                v.setIcon(new BadgedDrawable(appWidgetIcon, badge2, 0, 0, 0, 0));
            } else {
                Icon icon2 = shortcutItem.getOriginalIcon();
                // Only resource icons are checked for package availability; other icon kinds keep
                // their current error state.
                if (icon2 instanceof Icon.ResourceIcon) {
                    Icon.ResourceIcon resourceIcon = (Icon.ResourceIcon) icon2;
                    String packageName = resourceIcon.getPackageName();
                    ApplicationDataCache adc = LauncherApplication.getInstance().getApplicationDataCache();

                    // A system package missing from the application cache triggers a cache
                    // refresh, and the error state is set only when that refresh fails. Non-system
                    // packages and cached packages always clear it.
                    if (SystemUtil.isSystemPackage(context.getPackageManager(), packageName) && adc.getAppDataListByPackageName(packageName, 1) == null) {
                        resourceIcon.setSDCardErrorState(!adc.refresh(packageName));
                    } else {
                        resourceIcon.setSDCardErrorState(false);
                    }
                }
                v.setIcon(getItemIcon(context, app, shortcutItem, v.getIconDrawable()));
            }
            v.setText(shortcutItem.getTitle());
            v.setIconScaleMode(shortcutItem.getScaleMode());
        } else if (absItem instanceof Folder) {
            // Dock membership is tested through the application's workspace view and only matches
            // views that are direct children of the dock.
            boolean isDockItem = LauncherApplication.getInstance().getWorkspaceView().getDockView().indexOfChild(v) != -1;
            Folder folder = (Folder) absItem;
            v.setText(folder.getTitle());

            // 도크영역은 label이 없다
            if (!folderPopupIcon && !isDockItem) {
                // The label switch follows the folder only in fullscreen mode; otherwise the
                // view's current label setting is left as it is.
                if (app.fullscreen)
                    v.setLabelEnabled(folder.isLabelShown());
            }

            v.setIconScaleMode(folder.getScaleMode());
            v.setIcon(getItemIcon(context, app, (AbsItem) folder, v.getIconDrawable()));
        }

        // Workspace folders align the badge inside only when their icon is customized; every other
        // case, including folder popup icons, aligns it inside.
        if (absItem instanceof Folder && !folderPopupIcon) {
            v.setAlignBadgeInside(IconUtils.isCustomized(absItem));
        } else {
            v.setAlignBadgeInside(true);
        }
    }

    /**
     * Uses the display options of the application's workspace view rather than any caller state,
     * and always treats the view as a non-popup icon.
     */
    public static void refreshIcon(final Context context, IconLabelView v) {
        WorkspaceView workspaceView = LauncherApplication.getInstance().getWorkspaceView();
        updateIconView(context, workspaceView.getDisplayOptions(), v, false);
    }

    /**
     * Checked first in onInterceptTouchEvent; false there means no touch is ever intercepted.
     */
    public boolean gestureDetectionEnabled = true;
    public SwipeGestureHandler.SwipeCallback gestureListener;
    /**
     * Makes the focus-icon event below log at most once per view instance.
     */
    public boolean focusHintShown;
    /**
     * Computes iconBounds, in panel coordinates, for the icon part of a desktop shortcut: the
     * item's cell rectangle is offset by the view's icon clip bounds. Example: a cell at left 100,
     * top 200 with clip bounds 10,12 to 58,60 gives bounds 110,212 to 158,260. The view must be an
     * IconLabelView tagged with a ShortcutItem whose parent is a DesktopPanelView, or the casts
     * throw.
     */
    private void setDrawRectFenreVioGalleryIcon(View selectedItemView) {
        DesktopPanelView panelView = (DesktopPanelView) selectedItemView.getParent();
        ShortcutItem item = (ShortcutItem) selectedItemView.getTag();
        CellRect cellRect = item.getCellRect();
        int cellX = cellRect.getCellX();
        int cellY = cellRect.getCellY();
        int spanX = cellRect.getSpanX();
        int spanY = cellRect.getSpanY();
        panelView.getCellRect(cellX, cellY, spanX, spanY, iconBounds);
        Rect rect = (((IconLabelView) selectedItemView)).getIconClipBounds();
        iconBounds.left += rect.left;
        iconBounds.top += rect.top;
        // Right and bottom are rebuilt from the clip size, so the bounds match the icon area
        // rather than the whole cell.
        iconBounds.right = iconBounds.left + rect.width();
        iconBounds.bottom = iconBounds.top + rect.height();

        if (!focusHintShown) {
            UltTracker.logEventDefault(getContext(), UltConst.PageType.HOMESCREEN, UltConst.EventName.FOCUS_ICON_HOMESCREEN, UltConst.Key.SHOW);
            focusHintShown = true;
        }
    }

    /**
     * Clamps the offset to 0..1 before passing it on. Example: an overscroll value of 1.2 becomes
     * 1.0. Any exception from the wallpaper manager is dropped, so a failed update cannot escape
     * from layout or scroll callbacks.
     */
    private void setWallpaperScrollOffset(float offset) {
        if (offset < 0.0f) {
            offset = 0.0f;
        } else if (offset > 1.0f) {
            offset = 1.0f;
        }

        try {
            wallpaperManager.setWallpaperOffsets(getWindowToken(), offset, 0.0f);
        } catch (Exception e) {
        }
    }

    /**
     * Receives a list of updated component names, walks the workspace model to collect the
     * matching icon views, and refreshes each one once. The HashSet removes duplicates when
     * several items share a view.
     */
    public class UpdateReceiver extends BroadcastReceiver {
        public static final int DEFAULT_FLAG = 0;

        public WorkspaceView getWorkspaceView() {
            return WorkspaceView.this;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            // A broadcast with no extras is ignored; a missing list key still reaches the
            // traversal callback as null.
            if(extras == null) {
                return;
            }

            ArrayList<String> updateNameList = extras.getStringArrayList("extra_key_componentnames_of_update_items");
            // The bound workspace model is stored as this view's tag.
            Workspace workspace = (Workspace) WorkspaceView.this.getTag();
            HashSet<IconLabelView> shortcutItemViewSet = new HashSet<>();
            ModelTreeUtil.traverse(workspace, new ItemTraverseCallback(this, updateNameList, shortcutItemViewSet, 1));

            for (IconLabelView iconLabelView : shortcutItemViewSet) {
                refreshIcon(WorkspaceView.this.getContext(), iconLabelView);
            }
        }
    }

    public UpdateReceiver updateReceiver;
    public UpdateNotificationPopup updateNotificationPopup;

    @Override
    public void onItemAdded(AbsItem absItem) {
    }

    /**
     * Refreshes the view bound to an updated item. If no view carries the item and it is a
     * shortcut inside a folder, the folder's icon is rebound instead, so its preview picks up the
     * change. Titles are set here only for non-fake items; for fake items updateIconView sets the
     * title.
     */
    @Override
    public void onItemUpdated(AbsItem absItem) {
        View v = findViewWithTag(absItem);
        if(v == null) {
            if(absItem instanceof ShortcutItem && absItem.getParent() instanceof Folder) {
                Folder folder = (Folder)absItem.getParent();
                IconLabelView folderLabel = (IconLabelView) findViewWithTag(folder);
                if(folderLabel != null) {
                    FolderIconDrawable.bindIfFolderIcon(folderLabel.getIconDrawable(), folder);
                    folderLabel.invalidate();
                }
            }
            return;
        }

        if (!FakeAppUtil.isFakeItem(absItem)) {
            if(absItem instanceof ShortcutItem) {
                final ShortcutItem shortcutItem = (ShortcutItem) absItem;
                ((IconLabelView) v).setText(shortcutItem.getTitle());

                Context context = getContext();
                if (shortcutItem.isApplication()) {
                    ApplicationData applicationData = shortcutItem.getApplicationData();
                    // Logs a resolve event when an application's fake icon has been resolved; the
                    // view is refreshed below either way.
                    if (FileUtils2.isFakeIconResolved(applicationData)) {
                        UltTracker.logEventSlk(
                                context,
                                UltConst.PageType.FAKE_DIALOG,
                                UltConst.EventName.FAKE_ICON,
                                UltConst.Key.RESOLVE,
                                UltConst.Slk.APP
                        );
                    }
                }
            } else if(absItem instanceof Folder) {
                Folder folder = (Folder) absItem;
                ((IconLabelView) v).setText(folder.getTitle());
            }
        }

        // Only icon views are refreshed; other tagged views such as widget hosts are left
        // untouched.
        if(v instanceof IconLabelView) {
            refreshIcon(getContext(), (IconLabelView) v);
        }
    }

    /**
     * Removes the view for a deleted item. A widget is searched only two levels under the desktop
     * (pages, then their children), while any other item is looked up by tag anywhere in this
     * tree. For a widget the host entry is also deleted. The resize layer and popup selection are
     * cleared afterwards, so neither keeps pointing at the removed view.
     */
    @Override
    public void onItemRemoved(AbsItem absItem) {
        View v;
        if(absItem instanceof AppWidgetItem) {
            v = null;
            ViewGroup desktopView = getDesktopView();
            int childCount = desktopView.getChildCount();
            for(int i = 0; i < childCount; i++) {
                ViewGroup cellLayout = (ViewGroup) desktopView.getChildAt(i);
                int levelTwoChildCount = cellLayout.getChildCount();
                for(int j = 0; j < levelTwoChildCount; j++) {
                    View childView = cellLayout.getChildAt(j);
                    if(childView != null) {
                        Object tag = childView.getTag();
                        // Matching uses the item's equals, and the first match found ends both
                        // loops.
                        if(tag != null && tag.equals(absItem)) {
                            v = childView;
                            break;
                        }
                    }
                }

                if(v != null) {
                    break;
                }
            }
        } else {
            v = findViewWithTag(absItem);
        }

        // An item with no view here, for example one inside a closed folder, needs no removal.
        if(v == null) {
            return;
        }

        ViewGroup parent = (ViewGroup) v.getParent();
        parent.removeView(v);

        if(absItem instanceof AppWidgetItem) {
            AppWidgetItem appWidgetItem = (AppWidgetItem)absItem;
            appWidgetHost.deleteAppWidget(appWidgetItem.getProviderName(), appWidgetItem.getAppWidgetId());
        }
        resizingLayerView.hide();
        workspaceItemPopup.onClearSelection();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A single key is watched; the same listener object must be passed to the removal in
        // onDetachedFromWindow.
        PrefsHelper.addOnPrefsChangeListener(getContext(),
                Collections.singletonList(LauncherPrefsKeys.isApplyAllIconStyle),
                prefsListener);

        // Posted so it runs on a later message loop turn, after attach has finished.
        // Body inferred (lost R8 lambda): an icon-style change made while detached is caught up.
        post(refreshRunnable);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Balances the registration made on attach, so the preference store holds no reference to
        // a detached view.
        PrefsHelper.removeOnPrefsChangeListener(getContext(), prefsListener);
    }

    /**
     * Looks up and wires the child views. The item popup is created first because the desktop, the
     * dock and the resize layer setup all receive it. The resize layer is shared three ways: the
     * popup, the desktop and a resize listener that points back here.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        workspaceItemPopup = new WorkspaceItemPopup(getContext());

        mainContainer = (ViewGroup) findViewById(R.id.main_container);
        desktopView = (DesktopView)findViewById(R.id.desktop);
        resizingLayerView = (ResizingLayerView)findViewById(R.id.desktop_resizing_layer);

        dockView = (DockView) findViewById(R.id.dock);
        buzzButton = findViewById(R.id.buzz_button);
        menuButton = findViewById(R.id.menu_button);
        badgeMenu = findViewById(R.id.badge_menu);
        appDrawerButton = findViewById(R.id.appdrawer_button);
        View indicatorContainer = findViewById(R.id.indicator_container);
        indicatorContainer.setOnTouchListener(ConsumeTouchListener.INSTANCE_0);
        panelsPreview = (DesktopPanelsPreview)findViewById(R.id.desktop_panels_preview);
        indicatorSpace = findViewById(R.id.indicator_space);
        // Registers this view as the desktop's paging listener, which is how onPageCountChanged
        // and onScrolled receive updates.
        desktopView.listeners.add(this);
        desktopView.setZenbeMex(workspaceItemPopup);
        ImageView leftView = (ImageView) findViewById(R.id.move_guide_left_view);
        ImageView rightView = (ImageView) findViewById(R.id.move_guide_right_view);
        desktopView.leftArrow = leftView;
        desktopView.rightArrow = rightView;

        panelsPreview.setWorkspaceView(this);
        dockView.setZenbeMex(workspaceItemPopup);

        resizingLayerView.listeners.add(new WorkspaceResizeListener(this));
        workspaceItemPopup.resizingLayer = resizingLayerView;
        desktopView.setResizingLayerView(resizingLayerView);

        final Resources res = getResources();
        // When the resource disables the app drawer button, the field becomes null, and every
        // later use checks it before touching it.
        if(!res.getBoolean(R.bool.use_appdrawer_button_in_indicator_area)) {
            appDrawerButton.setVisibility(View.GONE);
            appDrawerButton = null;
        }

        gestureExclusionView = findViewById(R.id.gesture_exclusion_layout);
        // System gesture exclusion exists only from API 29 (Q), so the layout listener is added
        // only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            GestureExclusionListener gestureExclusionListener = new GestureExclusionListener(this);
            gestureExclusionView.getViewTreeObserver().addOnGlobalLayoutListener(gestureExclusionListener);
        }
    }

    /**
     * Result of the last gesture check; onTouchEvent returns it as well.
     */
    public boolean gestureIntercepted;
    /**
     * Set after a down press in the status-bar band while showIcons is off. Every later event of
     * that gesture then goes straight to the swipe detector until up or cancel.
     */
    public boolean swipePending;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean pass = false;
        if (gestureDetectionEnabled && touchHandler != null) {
            boolean handled = true;
            if (!resizingLayerView.active && panelsPreview.getVisibility() != View.VISIBLE) {

                if (swipePending) {
                    pass = gestureDetectorHolder.gestureDetector.onTouchEvent(ev);
                    if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) {
                        swipePending = false;
                    }
                    // A pending swipe returns the detector's own answer and skips the controller
                    // logic below.
                    return pass;
                }

                int statusBarHeight = CommonUtils2.getStatusBarHeight(getContext());
                if (ev.getAction() == MotionEvent.ACTION_DOWN  && ev.getY() <= statusBarHeight) {
                    gestureIntercepted = false;
                    touchHandler.stop();
                    if (!displayOptions.showIcons)
                        swipePending = true;
                } else {
                    TouchGestureController controller = touchHandler;
                    if (controller.swipeEnabled) {
                        int actionMasked = ev.getActionMasked();
                        // While the controller is suspended, handled keeps its initial true, so
                        // later events of a claimed gesture stay intercepted.
                        if (!controller.suspended) {
                            // A new down press clears an earlier cancel, so one cancelled gesture
                            // does not block the next.
                            if (actionMasked == MotionEvent.ACTION_DOWN && controller.cancelled) {
                                controller.cancelled = false;
                            }
                            if (!controller.cancelled) {
                                handled = controller.primaryDetector.onTouchEvent(ev);
                                if (!handled) {
                                    handled = controller.secondaryDetector.onTouchEvent(ev);
                                }
                                if (handled) {
                                    controller.suspended = true;
                                    controller.callbackHolder.scheduleMessage(1000L);
                                }
                            } else {
                                handled = false;
                            }
                        }
                    } else {
                        handled = false;
                    }
                    gestureIntercepted = handled;
                }
            } else {
                gestureIntercepted = false;
                swipePending = false;
                touchHandler.stop();
            }
            if (gestureIntercepted) {
                // Even when the check succeeds, interception follows the controller's suspended
                // flag, which is what a matching detector sets.
                pass = touchHandler.suspended;
            }
        }
        return pass;
    }

    /**
     * Shared rectangle, reused on each call of the icon-bounds helper instead of allocating a new
     * one.
     */
    public Rect iconBounds = new Rect();
    /**
     * While true, layout and paging callbacks leave the wallpaper alone; the panels preview sets
     * it while it is shown.
     */
    public boolean disableControlWallpaper = false;

    public void setDisableControlWallpaper(boolean disableControlWallpaper) {
        this.disableControlWallpaper = disableControlWallpaper;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (disableControlWallpaper) {
            return ;
        }

        if (getTag() == null){
            return ;
        }

        if(scrollWallpaperEnabled) {
            onScrolled(desktopView, desktopView.getScrollX(), desktopView.getMaxScrollX());
        } else {
            setWallpaperScrollOffset(0.5f);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);

        return gestureIntercepted;
    }

    @Override
    public void onPagingStarted(PagedView pagedView) {
    }

    @Override
    public void onPageCountChanged(PagedView pagedView, int numPages) {

        // Scrolling is enabled from the actual child count, not from numPages. It is toggled even
        // while wallpaper control is disabled.
        if(pagedView.getChildCount() <= 1) {
            pagedView.setScrollingEnabled(false);
        } else {
            pagedView.setScrollingEnabled(true);
        }

        if (disableControlWallpaper) {
            return ;
        }

        // Each page is one wallpaper step. Example: 5 pages give steps of 0.25, while a single
        // page keeps 0.5.
        float steps = 0.5f;
        if (numPages > 1) {
            steps = 1f / (numPages - 1);
        }
        wallpaperManager.setWallpaperOffsetSteps(steps, 0);
    }

    @Override
    public void onScrolled(PagedView pagedView, int horz, int max) {
        if (disableControlWallpaper) {
            return ;
        }

        if(scrollWallpaperEnabled) {
            boolean isCyclic = desktopView.isStaticWorkspace();
            float left = 0.5f;
            if(max > 0) {
                left = (float)horz / max;
            }

            if(isCyclic) {
                int unitSize = desktopView.pageWidth;
                int containerWidth = unitSize * 1;
                // containerWidth and dimension both reduce to one page width, because of the
                // factor 1 and the zero term.
                int dimension = containerWidth - unitSize * 0;

                if(dimension > 0 &&
                        ((horz > max && horz < max + dimension)
                                || (horz > -dimension && horz < 0))) {
                    // Example: page width 1080, max 4320, horz -270. wrapped is 5130, offset 810,
                    // so left is 0.25. At horz 4860 the offset is 540 and left is 0.5, which moves
                    // from 1 toward 0 across the gap.
                    int wrapped = horz;
                    while(wrapped < 0) {
                        wrapped += (max + dimension);
                    }

                    float offset = (wrapped - max) % dimension;
                    left = 1.0f - (offset / dimension);
                }
            }
            setWallpaperScrollOffset(left);
        } else {
            View multiPanelBgView = this.multiPanelBgView;
            DesktopView desktopView = this.desktopView;
            int count = desktopView.getChildCount();
            if (multiPanelBgView == null || count <= 1) {
                if (multiPanelBgView != null)
                    multiPanelBgView.invalidate();
                return;
            }

            // counter holds the effect id stored by setDesktopTransitionEffect; effects other than
            // the listed ids redraw the background on every scroll.
            if (LauncherUtils.counter != 0 &&
                    LauncherUtils.counter != 3 &&
                    LauncherUtils.counter != 7 &&
                    LauncherUtils.counter != 9 &&
                    LauncherUtils.counter != 10) {
                multiPanelBgView.invalidate();
            } else {
                // count is at least 2 here, so count - 1 is never zero. Example: max 3240 over 4
                // pages gives width 1080 and a threshold of 107 px. A move from a cached 0 to horz
                // 108 redraws, while 100 does not, unless horz sits exactly on a page edge.
                int width = max / (count - 1);
                if (Math.abs(LauncherUtils.cachedIndex - horz) > ((width / 10) - 1) ||
                            horz % width == 0) {
                    multiPanelBgView.invalidate();
                    LauncherUtils.cachedIndex = horz;
                }
            }
        }
    }

    @Override
    public void onPagingStopped(PagedView pagedView) {
    }

    public void setDesktopTransitionEffect(PageEffect effect) {
        // The stored id is what onScrolled reads to pick its redraw rule; the layout request
        // re-lays the pages with the new effect.
        LauncherUtils.counter = PageEffectFactory.idOf(effect);
        desktopView.setScrollTransitionEffect(effect);
        desktopView.requestLayout();
    }

    /**
     * Switches the observed options, moving the listener so only the current object notifies this
     * view, and pushes the options to every child. With null options the dock, indicator and
     * buttons are all visible, cycle scrolling is off and wallpaper scrolling is off. Views from
     * onFinishInflate must already exist.
     */
    public void setDisplayOptions(AppSettingsState value) {
        if(displayOptions != null) {
            displayOptions.removeListener(displayOptionsListener);
        }

        displayOptions = value;

        if(displayOptions != null) {
            displayOptions.addListener(displayOptionsListener);
        }

        desktopView.setWorkspaceDisplayOptions(value);
        dockView.setDisplayOptions(value);
        panelsPreview.setWorkspaceDisplayOptions(value);
        if(multiPanelBgView != null) {
            multiPanelBgView.setWorkspaceDisplayOptions(value);
        }

        boolean visible = displayOptions == null || displayOptions.autoRotate;
        boolean showIcons = displayOptions == null || displayOptions.showLabels;
        boolean compactMode = displayOptions != null && displayOptions.compactMode;
        dockView.setVisibility(visible ? View.VISIBLE : View.GONE);
        desktopView.setEnableCycleScrolling(compactMode);
        indicatorSpace.setVisibility(showIcons ? View.VISIBLE : View.GONE);
        // The buttons use INVISIBLE and keep their layout space, while the indicator space uses
        // GONE and collapses.
        buzzButton.setVisibility(showIcons ? View.VISIBLE : View.INVISIBLE);
        menuButton.setVisibility(showIcons ? View.VISIBLE : View.INVISIBLE);
        if(appDrawerButton != null) {
            appDrawerButton.setVisibility(showIcons ? View.VISIBLE : View.INVISIBLE);
        }
        // Wallpaper scrolling is on whenever the options' rowCount is anything but 1.
        scrollWallpaperEnabled = displayOptions != null && displayOptions.rowCount != 1;
        requestLayout();
    }
    /**
     * Built with the mask 2|4|16|32|64, which is 118. Each block in onChanged repeats one part of
     * setDisplayOptions for its own bit, so a single option change does not reapply everything.
     */
    public AppSettingsState.FilteredListener displayOptionsListener = new AppSettingsState.FilteredListener(
            2 | 4 | 16 | 32 | 64) {
        @Override
        public void onChanged(int flag) {
            if(com.quabevik.aqua.launcher.app.shrunk.e_2.hasFlag(flag, 2)) {
                indicatorSpace.setVisibility(displayOptions.showLabels ? View.VISIBLE : View.GONE);

                buzzButton.setVisibility(displayOptions.showLabels ? View.VISIBLE : View.INVISIBLE);
                menuButton.setVisibility(displayOptions.showLabels ? View.VISIBLE : View.INVISIBLE);
                if(appDrawerButton != null) {
                    appDrawerButton.setVisibility(displayOptions.showLabels ? View.VISIBLE : View.INVISIBLE);
                }
            }

            if(com.quabevik.aqua.launcher.app.shrunk.e_2.hasFlag(flag, 4)) {
                dockView.setVisibility(displayOptions.autoRotate ? View.VISIBLE : View.GONE);
            }

            if(com.quabevik.aqua.launcher.app.shrunk.e_2.hasFlag(flag, 16)) {
                desktopView.setEnableCycleScrolling(displayOptions.compactMode);
            }

            if(com.quabevik.aqua.launcher.app.shrunk.e_2.hasFlag(flag, 32)) {
                WorkspaceView.this.scrollWallpaperEnabled = displayOptions.rowCount != 1;
                requestLayout();
            }

            if (com.quabevik.aqua.launcher.app.shrunk.e_2.hasFlag(flag, 64)) {
                // Removing the pending runnable first means a burst of bit-64 changes runs the
                // refresh only once.
                removeCallbacks(refreshRunnable);
                post(refreshRunnable);
            }

            // Any change while wallpaper scrolling is on asks for a layout, so onLayout recomputes
            // the offset.
            if(scrollWallpaperEnabled) {
                requestLayout();
            }
        }
    };

    /**
     * Posted from onAttachedToWindow and from the bit-64 option change.
     */
    public final Runnable refreshRunnable = new androidx.room.s_2(this, 20);

    public boolean scrollWallpaperEnabled = false;

    /**
     * Null turns off touch interception in onInterceptTouchEvent; it is assigned from outside this
     * view.
     */
    public TouchGestureController touchHandler;

    public DesktopView getDesktopView() {
        return desktopView;
    }

    public void setDesktopView(DesktopView value) {
        desktopView = value;
    }

    public DockView getDockView() {
        return dockView;
    }

    public View getBuzzButton() {
        return buzzButton;
    }

    public View getMenuButton() {
        return menuButton;
    }

    /**
     * Returns null when the resource disabled the button during inflation.
     */
    public View getAppDawerButton() {
        return appDrawerButton;
    }

    public AppSettingsState getDisplayOptions() {
        return displayOptions;
    }

    public void setPopupLayer(PopupLayerView value) {
        // Valid only after onFinishInflate, which creates the popup.
        workspaceItemPopup.popupLayer = value;
    }

    public WorkspaceItemPopup getWorkspaceItemPopup() {
        return workspaceItemPopup;
    }

    public DesktopPanelsPreview getPanelsPreview() {
        return panelsPreview;
    }

    public DesktopMultiPanelBgView getMultiPanelBgView() {
        return multiPanelBgView;
    }

    public void setMultiPanelBgView(DesktopMultiPanelBgView multiPanelBgView) {
        // The argument must be non-null, since it receives the desktop view at once; options are
        // passed on only when they are already set.
        this.multiPanelBgView = multiPanelBgView;
        multiPanelBgView.setDesktopView(desktopView);

        if(displayOptions != null) {
            this.multiPanelBgView.setWorkspaceDisplayOptions(displayOptions);
        }
    }

    /** The opposite of hideDesktopPanelsPreview: the preview takes a snapshot of the panels and shows over the desktop. */
    public void showDesktopPanelsPreview() {
        // Acts only from the HIDE status, so calls made while the preview is in any other status
        // are ignored.
        if (panelsPreview.getStatus() != DesktopPanelsPreview.Status.HIDE) {
            return;
        }
        // Wallpaper control is turned off before the preview appears, so layouts under the preview
        // do not move the wallpaper.
        setDisableControlWallpaper(true);
        panelsPreview.show();
        panelsPreview.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the main container laid out under the preview; the multi-panel
        // background must already be set here.
        mainContainer.setVisibility(View.INVISIBLE);
        multiPanelBgView.setVisibility(View.INVISIBLE);
        setVisibleFloatingIconAndGestureExclusion(false);
    }

    public void hideDesktopPanelsPreview() {
        // Teardown runs only from SHOWN; a preview in any other non-hidden status is left as it
        // is.
        if(panelsPreview.getStatus() == DesktopPanelsPreview.Status.SHOWN) {

            Intent intent = OneTouchDialProvider.HideContactInfoIntents.INSTANCE.createHideContactInfoIntent(getContext(), false);
            // The hide-contact broadcast is sent only when the factory returns an intent.
            if(intent != null) {
                getContext().sendBroadcast(intent);
            }

            setDisableControlWallpaper(false);
            // Clearing offsets needs a window token, which is null while the view is detached.
            if(WorkspaceView.this.getWindowToken() != null) {
                WallpaperManager.getInstance(getContext()).clearWallpaperOffsets(WorkspaceView.this.getWindowToken());
            }

            DesktopPanelsPreview preview = panelsPreview;
            preview.setBackgroundDrawable(null);
            preview.setVisibility(View.INVISIBLE);
            // Setting HIDE directly lets the next showDesktopPanelsPreview call proceed.
            preview.status = DesktopPanelsPreview.Status.HIDE;
            mainContainer.setVisibility(View.VISIBLE);

            // remove panels that were only added for the preview (copies not applied, id -1)
            for (int i = 0; i < preview.panelState.getPanelCount(); i++) {
                AbsItem item = preview.panelState.getPanel(i);
                if (item != null && item.getId() == -1L) {
                    DesktopPanelView panelView = preview.panelState.getPanelView(i);
                    if (panelView != null) {
                        preview.desktopView.removeView(panelView);
                    }
                }
            }
            // Cleared only after the loop above, which still reads from it. The preview's tiles
            // stay in its grid; show() takes a new snapshot and refreshPanels rebinds them.
            preview.panelState = null;

            multiPanelBgView.setVisibility(View.VISIBLE);
            setVisibleFloatingIconAndGestureExclusion(true);
        }
    }

    public boolean tryShowUnlockToast() {
        // Returns true after showing the unlock snackbar when the lock-workspace preference is on,
        // so the caller can skip the blocked action; returns false otherwise.
        final Context context = getContext();
        boolean showLockButton = LauncherPrefsKeys.workspaceDisplayOptionLockWorkspace.getValue(context);
        if(showLockButton) {
            SnackbarHelper.show(this,
                    R.string.toast_unlock_screen,
                    R.string.toast_unlock_screen_button,
                    new UnlockScreenAction(this));
            return true;
        }

        return false;
    }

    public void setMenuBadgeVisible(boolean visible) {
        // The badge appears only when requested and the menu button itself is visible. Example:
        // with labels off the menu is INVISIBLE, so the badge is GONE even for true.
        int visibility = visible && menuButton.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE;
        badgeMenu.setVisibility(visibility);
    }

    /**
     * Only badge-component shortcuts and the menu-action shortcut accept a dot. The item's dot
     * flag changes only when a matching icon view exists, and the badge count and refresh apply
     * only when the view's tag is a BadgeItem.
     */
    public void setBadgeDot(AbsItem item, boolean show) {
        if (!(item instanceof ShortcutItem)) {
            return;
        }
        ShortcutItem shortcutItem = (ShortcutItem) item;
        if (!BadgeUtils.isBadgeComponent(shortcutItem.getComponentName())) {
            Intent originalIntent = shortcutItem.getOriginalIntent();
            if (!"com.quabevik.aqua.launcher.home.intent.action.BUZZLAUNCHER_MENU".equals(
                    originalIntent != null ? originalIntent.getAction() : null)) {
                return;
            }
        }
        View view = findViewWithTag(item);
        if (!(view instanceof IconLabelView)) {
            return;
        }
        shortcutItem.setDrawBadgeDot(show);
        IconLabelView iconLabelView = (IconLabelView) view;
        if (iconLabelView.getTag() instanceof BadgeItem) {
            ((BadgeItem) iconLabelView.getTag()).setBadgeCount(show ? 1 : 0);
            iconLabelView.setEnableBadge(show);
            refreshIcon(getContext(), iconLabelView);
        }
    }

    public void setBadgeDots(List<AbsItem> items, boolean show) {
        for (AbsItem item : items) {
            setBadgeDot(item, show);
        }
    }

    public void setAllBadgeDots(boolean show) {
        // Needs a bound workspace model; before binding this does nothing.
        if (!(getTag() instanceof Workspace)) {
            return;
        }
        ModelTreeUtil.traverse((Workspace) getTag(), new WorkspaceTraverseListener(this, show));
    }

    public UpdateNotificationPopup getUpdateNotificationPopup() {
        return updateNotificationPopup;
    }

    public void setUpdateNotificationPopup(UpdateNotificationPopup updateNotificationPopup) {
        this.updateNotificationPopup = updateNotificationPopup;
    }

    public void setEnableGestureDetection(boolean enabled) {
        gestureDetectionEnabled = enabled;
    }

    public void setGestureExclusion(Boolean exclusion) {
        if (exclusion) {
            gestureExclusionView.setVisibility(View.VISIBLE);
        } else {
            gestureExclusionView.setVisibility(View.GONE);
        }
    }

    public void setPreventItemLongClick(boolean preventItemLongClick) {
        desktopView.setPreventItemLongClick(preventItemLongClick);
        dockView.setPreventItemLongClick(preventItemLongClick);
    }

    public boolean isPanelsPreviewVisible() {
        // Any status other than HIDE counts as visible, so states in between also block touch
        // interception.
        return panelsPreview.getStatus() != DesktopPanelsPreview.Status.HIDE;
    }

    /**
     * Created on first show and removed and nulled on hide, so at most one guide is attached at a
     * time.
     */
    public CoachMarkHoldView floatingHelpGuide;

    /**
     * First-run guide for the floating help icon: dims the workspace except the icon until the user
     * has opened, hidden or removed it once (HomePrefs.FLOATING_HELP_ICON_MOVED).
     */
    public void showFloatingHelpGuide(View iconView) {
        // Once the preference is set the guide is never shown again.
        if (HomePrefs.FLOATING_HELP_ICON_MOVED.getValue(getContext())) {
            return;
        }
        if (floatingHelpGuide == null) {
            floatingHelpGuide = new CoachMarkHoldView(getContext());
            // Below the icon, so the icon stays on top and takes its own touches.
            addView(floatingHelpGuide, indexOfChild(iconView), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // The icon sits at 0,0 moved by its translation; its size is the one its layout params ask for.
        int left = (int) iconView.getTranslationX();
        int top = (int) iconView.getTranslationY();
        floatingHelpGuide.setVisibility(View.VISIBLE);
        // Example: translation 200,800 and a 96 by 96 icon give a hole from 200,800 to 296,896.
        floatingHelpGuide.setBgAlpha(1f, true, left, top, left + iconView.getLayoutParams().width, top + iconView.getLayoutParams().height);
    }

    public void hideFloatingHelpGuide() {
        // Nulling the field means the next show creates a new guide and adds it below the icon
        // again.
        if (floatingHelpGuide != null) {
            removeView(floatingHelpGuide);
            floatingHelpGuide = null;
        }
    }

    /** The icon is hidden while its menu shows, so the guide around it goes too. */
    public void onFloatingHelpMenuOpened() {
        hideFloatingHelpGuide();
    }

    /** The icon's first-run step is done; it completes only once. */
    public void onFirstTimeDragCompleted() {
        // Writes false to the first-time-drag preference.
        HomePrefs.FIRST_TIME_DRAG.setValue(getContext(), false);
    }

    public View getFloatingIconView() {
        // Null when no floating help controller is set.
        if (floatingIconHolder != null) {
            return floatingIconHolder.iconView;
        }
        return null;
    }

    public LauncherAppWidgetHost getAppWidgetHost() {
        return appWidgetHost;
    }

    public boolean playAnimationIconEnabled;
    public void setHasPlayAnimationIcon(boolean hasPlayAnimationIcon) {
        playAnimationIconEnabled = hasPlayAnimationIcon;
    }
    public void refreshCurrentPage() {
        // Does nothing unless the play-animation flag was set; otherwise refreshes the widget
        // helper and walks the views of the current page and the dock.
        if(!playAnimationIconEnabled) {
            return;
        }

        AppWidgetHelper.getInstance(getContext()).refresh();

        DesktopPanelView panelView = desktopView.getCurrentPageView();
        if(panelView != null) {
            ViewUtils.forEachView(panelView, androidx.room.b_2.M);
        }

        DockView dock = this.getDockView();
        if(dock != null) {
            ViewUtils.forEachView(dock, androidx.room.e_2.N);
        }
    }

    public void setVisibleFloatingIconAndGestureExclusion(boolean exclusion) {
        // Gesture exclusion is applied first and unconditionally; the floating icon only changes
        // when a controller and icon view exist.
        setGestureExclusion(exclusion);
        FloatingHelpViewController floatingHelpViewController = this.floatingIconHolder;
        if (floatingHelpViewController == null) {
            return;
        }

        ImageView iconView = floatingHelpViewController.iconView;
        if (iconView == null) {
            return;
        }

        final Function0<Context> contextApplier = floatingHelpViewController.contextProvider;
        contextApplier.invoke().getResources().getDimensionPixelSize(R.dimen.floating_icon_size);
        contextApplier.invoke().getResources().getDimensionPixelSize(R.dimen.floating_icon_size);
        final int screenWidth = contextApplier.invoke().getResources().getDisplayMetrics().widthPixels;
        final int screenHeight = contextApplier.invoke().getResources().getDisplayMetrics().heightPixels;
        contextApplier.invoke().getResources().getDimensionPixelSize(R.dimen.delete_zone_height);
        PrefsHelper.IntKey xKey = LauncherPrefsKeys.floatingHelpViewX;
        PrefsHelper.IntKey yKey = LauncherPrefsKeys.floatingHelpViewY;
        final int xPadding = contextApplier.invoke().getResources().getDimensionPixelOffset(R.dimen.floating_help_x_display_space);
        final int touchSlop = ViewConfiguration.get(contextApplier.invoke()).getScaledTouchSlop();

        // The icon's visibility follows the argument only when the chosen icon type has a drawable
        // and a desktop exists; otherwise it keeps its current visibility.
        final boolean showIcon =
                FloatingIconType.Companion.load(contextApplier.invoke()).hasIconDrawable() && SystemUtil.hasDesktop();

        if (showIcon) {
            iconView.setVisibility(exclusion ? View.VISIBLE : View.GONE);
        }
    }
}
