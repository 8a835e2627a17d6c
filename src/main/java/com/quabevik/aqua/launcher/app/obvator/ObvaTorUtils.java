/*
 * Draws an icon and label onto an IconLabelView from the item stored as its tag, and decides
 * whether a shortcut has a matched candidate app. updateIconLabelView handles three kinds of tag.
 * Fake launcher items get a fallback icon, wrapped with a fake-app badge unless isMatchedItem
 * reports a match and no badge is forced. Real shortcuts show their original icon and title, and
 * recommended items show their own icon, badged as a download when they are not applications.
 * isMatchedItem reads the in-memory result cache while it holds results and the result DAO
 * otherwise.
 */
package com.quabevik.aqua.launcher.app.obvator;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.obvator.apppreference.AppPreferencePrefs;
import com.quabevik.aqua.launcher.app.obvator.recommendedapps.RecommendItem;
import com.quabevik.aqua.launcher.app.view.FakeAppIconDrawable;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.FakeableItem;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.model.dao.mapper.types.ComponentNameMapper;
import com.quabevik.aqua.launcher.util.FakeableItemUtils;
import com.quabevik.aqua.launcher.view.BadgedDrawable;
import com.quabevik.aqua.launcher.view.PackageIconDrawable;
import com.quabevik.aqua.launcher.view.IconLabelView;

public class ObvaTorUtils {

    /**
     * Without forcing, a matched fake item is drawn without its badge.
     */
    public static void updateIconLabelView(Context context, IconLabelView view) {
        updateIconLabelView(context, view, false);
    }


    public static void updateIconLabelView(Context context, IconLabelView view, boolean showFakeBadgeForcibly) {
        final Object tag = view.getTag();
        // Tags of any other type leave the view untouched.
        if (tag instanceof AbsItem) {
            final AbsItem item = (AbsItem) view.getTag();
            if (FakeableItemUtils.isFake(item)) {
                //handle Fake Item
                final FakeableItem fakeItem = (FakeableItem) item;
                Drawable iconDrawable = null;
                String appPackageName = null;
                // Badges sit at the top right unless the item is a widget, which moves them to the
                // centre.
                FakeAppIconDrawable.BadgeGravity badgeGravity = FakeAppIconDrawable.BadgeGravity.RightTop;

                if (item instanceof ShortcutItem) {
                    ShortcutItem shortcutItem = (ShortcutItem) item;
                    view.setIconScaleMode(shortcutItem.getScaleMode());
                    view.setText(shortcutItem.getTitle());
                    // A fake shortcut's icon comes from the package of its fake data's app
                    // component.
                    appPackageName = shortcutItem.getFakeData().getAppComponentName().getPackageName();
                } else if (item instanceof AppWidgetItem) {
                    badgeGravity = FakeAppIconDrawable.BadgeGravity.Center;
                    view.setIconScaleMode(IconLabelView.IconScaleMode.CENTER_INSIDE);
                } else if (item instanceof Folder) {
                    Folder folder = (Folder) item;
                    view.setText(folder.getTitle());
                    view.setIconScaleMode(folder.getScaleMode());
                }

                BadgedDrawable fakeWidgetIconDrawable = null;
                // A fake widget without its own icon gets a generated widget icon, and a badge on
                // that icon switches the view to FILL.
                if (item instanceof AppWidgetItem && fakeItem.getFakeData().getIcon() == null) {
                    fakeWidgetIconDrawable = WorkspaceView.createAppWidgetIcon(context, (AppWidgetItem) item);
                    if (fakeWidgetIconDrawable.badge != null) {
                        view.setIconScaleMode(IconLabelView.IconScaleMode.FILL);
                    }
                }

                final FakeAppIconDrawable.FakeType fakeType = FakeableItemUtils.getFakeTypeFromFakeItem(context, item);
                if (iconDrawable == null) {
                    // Icon order is the fake shortcut's package icon, then the generated widget
                    // icon, then the item's stored fake icon.
                    if (appPackageName != null) {
                        iconDrawable = new PackageIconDrawable(appPackageName);
                    } else if (fakeWidgetIconDrawable != null) {
                        iconDrawable = fakeWidgetIconDrawable;
                    } else {
                        iconDrawable = fakeItem.getFakeIcon();
                    }
                }

                //if ($matched && $showFakeBadgeForcibly == false) display $originicon and not display fake app $badge
                if (isMatchedItem(context, item) && showFakeBadgeForcibly == false) {
                    view.setIcon(iconDrawable);
                } else {
                    // Otherwise the icon is wrapped using the fake type and badge gravity chosen
                    // above.
                    view.setIcon(new FakeAppIconDrawable(context, iconDrawable, fakeType, badgeGravity));
                }

                // Set last, so for every fake item it replaces the scale mode chosen in the
                // branches above.
                view.setIconScaleMode(IconLabelView.IconScaleMode.CENTER_INSIDE);
            } else if (item instanceof ShortcutItem) {
                ShortcutItem shortcutItem = (ShortcutItem) item;

                Intent intent = shortcutItem.getOriginalIntent();
                // A shortcut with no icon whose original intent opens the widget picker gets a
                // drawable built from two resources; all others use their original icon.
                if (shortcutItem.getIcon() == null && intent != null
                        && "com.quabevik.aqua.launcher.home.intent.action.ACTION_SHOW_WIDGETPICKER".equals(shortcutItem.getOriginalIntent().getAction())) {
                    final Drawable icon = context.getResources().getDrawable(R.drawable.widget_import_icon);
                    final Drawable bgDrawable = context.getResources().getDrawable(R.drawable.widget_import_bg);
                    BadgedDrawable fakeDrawable = new BadgedDrawable(icon, bgDrawable, 0, 0, 0, 0);
                    view.setIcon(fakeDrawable);
                } else {
                    view.setIcon(shortcutItem.getOriginalIcon().getDrawable());
                }
                // Non-fake shortcuts show their original title rather than the current one.
                view.setText(shortcutItem.getOriginalTitle());
                view.setIconScaleMode(IconLabelView.IconScaleMode.CENTER_INSIDE);
            }
        } else if (tag instanceof RecommendItem) {
            final RecommendItem recommendItem = (RecommendItem) tag;
            view.setText(recommendItem.getTitle());
            view.setIconScaleMode(IconLabelView.IconScaleMode.CENTER_INSIDE);
            // Recommendations that are not applications are badged as downloads at the top right.
            if (!recommendItem.isApplication()) {
                view.setIcon(new FakeAppIconDrawable(context, recommendItem.getIcon(), FakeAppIconDrawable.FakeType.DownloadApp, FakeAppIconDrawable.BadgeGravity.RightTop));
            } else {
                view.setIcon(recommendItem.getIcon());
            }
        }
    }

    public static boolean isMatchedItem(Context context, AbsItem item) {
        // With the app preference setting off, nothing counts as matched, so fake items keep their
        // badge.
        if (!AppPreferencePrefs.IS_ENABLED_APPPREFERENCE.getValue(context)) {
            return false;
        }

        if (item instanceof ShortcutItem) {
            ShortcutItem shortcutItem = (ShortcutItem) item;

            final ComponentName appComponentName = shortcutItem.getComponentName();
            if (appComponentName != null) {
                final ObvaTorResultCache obvaTorResultCache = LauncherApplication.getInstance().getObvaTorResultCache();

                // While the cache holds results, any candidate for the marshalled name counts,
                // with no comparison against the item's own name.
                if (obvaTorResultCache.isCaching()) {
                    return obvaTorResultCache.getCandidateComponentName(ComponentNameMapper.marshall(appComponentName)) != null;
                } else {
                    final ComponentName candidateComponentName = LauncherApplication.getInstance().getObvaTorResultDao().getCandidateComponentName(appComponentName);
                    // The DAO path also needs the candidate to differ from the item's own name;
                    // for example, a stored candidate equal to the shortcut's component returns
                    // false.
                    return candidateComponentName != null && !appComponentName.equals(candidateComponentName);
                }
            }
        }

        // Non-shortcut items and shortcuts without a component name are never matched.
        return false;
    }
}
