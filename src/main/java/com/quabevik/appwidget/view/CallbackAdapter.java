/*
 * Adapts one object to whichever callback a caller needs, so a single class serves a list-dialog
 * pick, model-tree walks, a folder dismissal, a provider result, permission results and a
 * workspace chunk. The traversal branches write into the list or array passed as extra, and the
 * caller reads that container once ModelTreeUtil has finished walking. The other methods act at
 * once on the captured view, fragment or store.
 */
package com.quabevik.appwidget.view;

import android.app.Activity;
import android.content.ComponentName;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentResultListener;

import callback3.Callback;
import app.dialog.ListDialog;
import app.cache.FakeAppUtil;
import app.function.ValueConsumer;
import app.fenrevio.icons.IconManager;
import app.fenrevio.icons.IconUtils;
import app.fenrevio.icons.ImageUris;
import app.data.AppDataStore;
import app.obvator.ObvaTorApplier;
import app.permission.PermissionHelper;
import app.quasalio.UltTracker;
import app.infobadge.ContainerBadgeTracker;
import app.telnodex.EmptyTelnoDexAdapter;

import com.quabevik.appwidget.object.DateTimeSetData;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.loader.ItemChunk;
import com.quabevik.aqua.launcher.app.loader.LoadSession;
import com.quabevik.aqua.launcher.app.myicon.UsedIcon;
import com.quabevik.aqua.launcher.app.myicon.UsedPanelIcon;
import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsView;
import com.quabevik.aqua.launcher.app.view.folder.FolderDetailView;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.ChooserViewModel;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.IconChooserFragment;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.AppIcon;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.AppIconCustomize;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.AppItemMapping;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.PresetResources;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.ThemeMaterials;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.gallery.GalleryImagesFragment;
import com.quabevik.aqua.launcher.app.wallpaper.GalleryWallpaperFragment;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.FakeItemData;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.model.Workspace;
import com.quabevik.aqua.launcher.view.IconLabelView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import jp.co.weltalin.android.ult.UltConst;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Implements many callback interfaces. target and extra hold the two captured values, and their
 * types depend on kind. Only onTravel and the boolean onResult branch on kind. The other
 * methods always cast the same way.
 * The gallery-wallpaper permission case (kind 10) and the FragmentResultListener side are left out:
 * nothing constructs them (GalleryWallpaperFragment registers its own Kotlin lambdas).
 */
public final class CallbackAdapter implements ListDialog.ItemClickListener, ModelTreeUtil.OnTraverseListener, ValueConsumer, FolderDetailView.OnDismissListener, PermissionHelper.PermissionResultCallback, Callback.Listener {
    /**
     * Picks the branch in onTravel (1, 2, 4 and 5, with any other value meaning the icon chooser)
     * and in onResult(boolean) (8, with any other value meaning the wallpaper add row). The
     * remaining methods ignore it.
     */
    public final int kind;
    public final Object target;
    public final Object extra;

    /**
     * The arguments are stored untyped. If kind does not match the real types of target and extra,
     * the error shows up only as a ClassCastException when the callback fires, not here.
     */
    public CallbackAdapter(Object target, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override // app.dialog.ListDialog.ItemClickListener
    public final void onItemClick(int i, ListDialog.ListItem listItem) {
        EditorDetailTimesetSubView this$0 = (EditorDetailTimesetSubView) this.target;
        DateTimeSetData value = (DateTimeSetData) this.extra;
        // Throws before value is changed when no sub view was captured, so a failed click leaves
        // the data untouched.
        Objects.requireNonNull(this$0);
        // The clicked row index is stored directly as the date-time type, so the dialog rows must
        // be in the same order as the type values. The button label and preview are then refreshed
        // from the updated value.
        value.setType(i);
        this$0.typeButton.setText(value.getDateText());
        this$0.previewView.invalidate();
    }

    @Override // com.quabevik.aqua.launcher.model.ModelTreeUtil.OnTraverseListener
    public final void onTravel(ModelTreeUtil.TraverseContext traverseContext, AbsItem absItem) {
        switch (this.kind) {
            case 1:
                // Appends each ShortcutItem that has a component name to the caller's list. Other
                // item kinds, and shortcuts without a component, are passed over, and the walk
                // always continues.
                ObvaTorApplier this$0 = (ObvaTorApplier) this.target;
                List findShortcuts = (List) this.extra;
                Objects.requireNonNull(this$0);
                if (absItem instanceof ShortcutItem) {
                    ShortcutItem it = (ShortcutItem) absItem;
                    if (it != null && it.getComponentName() != null) {
                        findShortcuts.add(it);
                        return;
                    }
                    return;
                }
                return;
            case 2:
                // Appends every item whose resolved component equals targetCmp. Items that resolve
                // to null are skipped. No duplicate check is made, so two matching items both end
                // up in the list.
                ComponentName targetCmp = (ComponentName) this.target;
                ArrayList items = (ArrayList) this.extra;
                Intrinsics.checkNotNullParameter(targetCmp, "$targetCmp");
                Intrinsics.checkNotNullParameter(items, "$items");
                ComponentName matchedName = ContainerBadgeTracker.getComponentName(absItem);
                if (matchedName == null || !Intrinsics.areEqual(matchedName, targetCmp)) {
                    return;
                }
                items.add(absItem);
                return;
            case 4:
                // Gathers the distinct custom icons of the given type that are in use. For the
                // user type, panels are recorded as UsedPanelIcon so that their background source
                // is kept with the URI.
                String type = (String) this.target;
                List myIcons = (List) this.extra;
                Icon.MyIcon iconInfo = IconUtils.findMyIcon(absItem, type);
                if (iconInfo != null) {
                    Uri uri = iconInfo.getUri();
                    if (uri != null) {
                        String iconInfoUri = uri.toString();
                        // Skips an icon only when both hold: it points at the transparent URI and
                        // the type is the user type. A transparent icon of any other type is still
                        // recorded.
                        if (!iconInfoUri.equals(ImageUris.transparentUri.toString()) || !type.equals(ImageUris.userType)) {
                            UsedIcon usedIcon = type.equals(ImageUris.userType) && (absItem instanceof Panel) ? new UsedPanelIcon(iconInfoUri, ((Panel) absItem).getBackgroundSourceInfo()) : new UsedIcon(iconInfoUri);
                            // Duplicate filtering relies on UsedIcon equality. If the same URI is
                            // found on ten items, it is added once.
                            if (!myIcons.contains(usedIcon)) {
                                myIcons.add(usedIcon);
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 5:
                // Searches for the first item whose component equals componentName. The caller's
                // one-element array works as an out-parameter that starts false.
                ComponentName componentName = (ComponentName) this.target;
                boolean[] checkAppInstalled = (boolean[]) this.extra;
                if (componentName.equals(FakeAppUtil.getComponentName2(absItem))) {
                    checkAppInstalled[0] = true;
                    // Stopping at the first match avoids walking the rest of the tree, since one
                    // hit already settles the answer.
                    traverseContext.stop();
                    return;
                }
                return;
            default:
                // Turns each ShortcutItem into an AppIcon and adds it to the shared ThemeMaterials
                // holder. Non-shortcut items are ignored.
                IconChooserFragment this$02 = (IconChooserFragment) this.target;
                ChooserViewModel viewModel = (ChooserViewModel) this.extra;
                Intrinsics.checkNotNullParameter(this$02, "this$0");
                Intrinsics.checkNotNullParameter(viewModel, "$viewModel");
                if (absItem instanceof ShortcutItem) {
                    ShortcutItem shortcutItem = (ShortcutItem) absItem;
                    ComponentName componentName2 = shortcutItem.getComponentName();
                    String packageName = componentName2 != null ? componentName2.getPackageName() : null;
                    // Shortcuts with a null or blank package take this path. Here the icon gets
                    // THEME_1 preset resources and the view model is not updated.
                    if (packageName == null || StringsKt.isBlank(packageName)) {
                        // Items without a package are treated as launcher-internal shortcuts
                        AppItemMapping fromShortcutItem2 = AppItemMapping.Companion.fromShortcutItem(shortcutItem);
                        // Gets -1 when AppItemMapping has no entry for the shortcut. For example,
                        // an unmapped shortcut is stored with id -1.
                        int id2 = fromShortcutItem2 != null ? fromShortcutItem2.getId() : -1;
                        String label2 = shortcutItem.getCustomTitle() != null ? shortcutItem.getCustomTitle() : shortcutItem.getOriginalTitle();
                        Intrinsics.checkNotNullExpressionValue(label2, "item.customTitle ?: item.originalTitle");
                        ComponentName componentName7 = shortcutItem.getComponentName();
                        String packageName4;
                        if (componentName7 == null || (packageName4 = componentName7.getPackageName()) == null) {
                            // The fallback applies only when the component or its package is null.
                            // A blank package string, which also leads into this branch, is kept
                            // as it is.
                            packageName4 = "com.quabevik.aqua.launcher.buzzhome";
                        }
                        ComponentName componentName8 = shortcutItem.getComponentName();
                        String str3;
                        if (componentName8 == null || (str3 = componentName8.getClassName()) == null) {
                            // Uses an empty class name when the component or its class name is
                            // missing, so AppIcon never receives null here.
                            str3 = "";
                        }
                        // The intent action from the original intent is passed only on this path.
                        // The packaged-app branches below pass null instead.
                        AppIcon appIcon3 = new AppIcon("com.quabevik.aqua.launcher.buzzhome", id2, label2, null, packageName4, str3, shortcutItem.getOriginalIntent().getAction(), AppIconCustomize.NONE);
                        // Attaches the THEME_1 preset resources through the app's IconManager
                        // before the icon is shared, so the icon has artwork even without an icon
                        // URI.
                        PresetResources applyTo = PresetResources.THEME_1;
                        IconManager iconManager = LauncherApplication.AppRuntime.getInstance().getIconManager();
                        Resources resources = this$02.getResources();
                        Intrinsics.checkNotNullExpressionValue(resources, "resources");
                        applyTo.applyTo(iconManager, resources, appIcon3);
                        Objects.requireNonNull(ThemeMaterials.Companion);
                        ThemeMaterials.Companion.getHolder().getAppIcons().add(appIcon3);
                        return;
                    }
                    FakeItemData fakeData = shortcutItem.getFakeData();
                    Bitmap icon;
                    Icon.MyIcon myIcon;
                    // A fake-data bitmap is registered as a preset resource, and the URI returned
                    // for it becomes the icon source.
                    if (fakeData != null && (icon = fakeData.getIcon()) != null) {
                        Uri presetUri = LauncherApplication.AppRuntime.getInstance().getIconManager().addPresetResource(icon);
                        myIcon = new Icon.MyIcon(presetUri);
                    } else {
                        myIcon = null;
                    }
                    AppItemMapping.Companion companion = AppItemMapping.Companion;
                    AppItemMapping fromShortcutItem = companion.fromShortcutItem(shortcutItem);
                    int id = fromShortcutItem != null ? fromShortcutItem.getId() : -1;
                    Uri uri;
                    // With no fake bitmap URI, the shortcut's custom icon is used only when it is
                    // a MyIcon. Any other icon type leaves uri null.
                    if ((myIcon != null ? myIcon.getUri() : null) == null) {
                        Icon customIcon = shortcutItem.getCustomIcon();
                        myIcon = customIcon instanceof Icon.MyIcon ? (Icon.MyIcon) customIcon : null;
                        uri = myIcon != null ? myIcon.getUri() : null;
                    } else {
                        uri = myIcon.getUri();
                    }
                    // May stay null, in which case AppIcon is built without an icon URI.
                    String iconUri = uri != null ? uri.toString() : null;
                    AppIcon appIcon;
                    // Mail shortcuts are replaced by a fixed mapping whose package, label and
                    // activity class are hard-coded, whatever the shortcut holds.
                    if (companion.isMailApp(shortcutItem)) {
                        AppItemMapping appItemMapping = AppItemMapping.YAHOO_MAIL;
                        String packageName1 = appItemMapping.getPackageName();
                        String packageName2 = appItemMapping.getPackageName();
                        appIcon = new AppIcon(packageName1, id, "Y!メール", iconUri, packageName2, "YMailStartActivity", null, AppIconCustomize.NONE);
                    } else {
                        // Non-null here, because reaching this branch needs a non-blank package,
                        // which needs a component name.
                        String packageName3 = shortcutItem.getComponentName().getPackageName();
                        Intrinsics.checkNotNullExpressionValue(packageName3, "item.componentName.packageName");
                        String label = shortcutItem.getCustomTitle() != null ? shortcutItem.getCustomTitle() : shortcutItem.getOriginalTitle();
                        Intrinsics.checkNotNullExpressionValue(label, "item.customTitle ?: item.originalTitle");
                        ComponentName componentName5 = shortcutItem.getComponentName();
                        String str;
                        if (componentName5 == null || (str = componentName5.getPackageName()) == null) {
                            str = "";
                        }
                        ComponentName componentName6 = shortcutItem.getComponentName();
                        String str2;
                        if (componentName6 == null || (str2 = componentName6.getClassName()) == null) {
                            str2 = "";
                        }
                        appIcon = new AppIcon(packageName3, id, label, iconUri, str, str2, null, AppIconCustomize.NONE);
                    }
                    Objects.requireNonNull(ThemeMaterials.Companion);
                    ThemeMaterials.Companion.getHolder().getAppIcons().add(appIcon);
                    // The view model gets the holder's preset resources after each added icon, so
                    // it is refreshed once per packaged shortcut during the walk.
                    PresetResources presetResources = ThemeMaterials.Companion.getHolder().getPresetResources();
                    Intrinsics.checkNotNullParameter(presetResources, "presetResources");
                    viewModel.setPresets(presetResources);
                    return;
                }
                return;
        }
    }

    @Override // com.quabevik.aqua.launcher.app.view.folder.FolderDetailView.OnDismissListener
    public final void onDismiss() {
        AllAppsView this$0 = (AllAppsView) this.target;
        IconLabelView iconLabelView = (IconLabelView) this.extra;
        // Undoes what openFolder wired: the folder view stops being a drop target and scroll
        // listener. The folder icon is then redrawn.
        this$0.dragController.removeDropTarget(this$0.folderDetailView);
        this$0.dragController.removeHorizontalScrollListener(this$0.folderDetailView);
        this$0.updateFolderIcon(iconLabelView);
    }

    @Override // callback3.Callback.Listener
    public final void onResult(com.google.firebase.inject.Provider result) {
        // Passes one result to first and then to second. Nesting adapters chains any number of
        // listeners. If first throws, second is not called.
        Callback.Listener first = (Callback.Listener) this.target;
        Callback.Listener second = (Callback.Listener) this.extra;
        first.onResult(result);
        second.onResult(result);
    }

    @Override // app.permission.PermissionHelper.PermissionResultCallback
    public final void onResult(boolean z) {
        switch (this.kind) {
            case 8:
                // If permission is granted, the gallery view is built on rootView. If it is
                // denied, the hosting activity is finished when the fragment is still attached,
                // and nothing happens when getActivity returns null.
                GalleryImagesFragment this$0 = (GalleryImagesFragment) this.target;
                View rootView = (View) this.extra;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                Intrinsics.checkNotNullParameter(rootView, "$rootView");
                if (z) {
                    this$0.setupView(rootView);
                    return;
                }
                Activity activity = this$0.getActivity();
                if (activity != null) {
                    activity.finish();
                }
                return;
            default:
                // Only a granted permission logs the add-new click and runs the adapter's
                // wallpaper callback. A denial is silently ignored.
                View itemView = (View) this.target;
                EmptyTelnoDexAdapter this$02 = (EmptyTelnoDexAdapter) this.extra;
                Intrinsics.checkNotNullParameter(this$02, "this$0");
                if (z) {
                    UltTracker.logClickWithDefaults(itemView.getContext(), UltConst.PageType.WALLPAPER, UltConst.Sec.IMG, UltConst.Slk.ADD_NEW, null, 16);
                    this$02.getOnWallpaperClick().invoke();
                    return;
                }
                return;
        }
    }

    @Override // app.function.ValueConsumer
    public final void accept(Object obj) {
        // Loads one chunk of workspace items. The chunk is the only argument that is not captured.
        AppDataStore this$0 = (AppDataStore) this.target;
        Workspace ws = (Workspace) this.extra;
        ItemChunk itemChunk = (ItemChunk) obj;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(ws, "$workspace");
        // A null chunk is ignored, so the consumer can be called once more with no data without
        // failing.
        if (itemChunk != null) {
            // payload must hold a LoadSession, otherwise this cast throws. The chunk is dispatched
            // to the session callbacks before its folders are loaded into ws.
            LoadSession session = (LoadSession) this$0.payload;
            itemChunk.dispatch(itemChunk.getContainer(), session.callbacks);
            this$0.loadWorkspace(itemChunk.getFolders(), ws);
        }
    }
}
