/*
 * Visits each item of a launcher model tree and restores or gathers state along the way. Shortcuts
 * that are not inside a folder, and shortcuts returned by a folder's getAllChild, get their custom
 * icons restored through the merger. This uses the workspace's current display options and the
 * shared map of new shortcut items. Widgets from the loader's target packages are matched to their
 * stored bind info, and a non-blank value resolved from its Uri is recorded against the widget.
 * Every folder is also appended to the shared folder-icon list, so the map, list and widget keys
 * grow across calls.
 */
package app.obvatia;

import com.quabevik.aqua.launcher.app.AppSettingsState;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.model.ShortcutItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.shortcut.ShortcutSelection;
import app.widget.loader.DefaultWidgetLoader;
import app.widget2.WidgetBindInfo;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class FakeIconTraverser implements ModelTreeUtil.OnTraverseListener {

    public final FenrevioItemMerger merger;

    public final ShortcutSelection shortcutSelection;

    public final HashMap newShortcutItems;
    public final WorkspaceView workspaceView;

    public final DefaultWidgetLoader widgetOverWriter;
    public final List customFolderIcons;

    /**
     * Holds the collaborators for one traversal. The map, list and loader are mutated by onTravel,
     * so after the walk their contents reflect the visited items.
     */
    public FakeIconTraverser(FenrevioItemMerger fenrevioItemMerger, ShortcutSelection shortcutSelection, HashMap hashMap, WorkspaceView workspaceView, DefaultWidgetLoader defaultWidgetLoader, List list) {
        this.merger = fenrevioItemMerger;
        this.shortcutSelection = shortcutSelection;
        this.newShortcutItems = hashMap;
        this.workspaceView = workspaceView;
        this.widgetOverWriter = defaultWidgetLoader;
        this.customFolderIcons = list;
    }

    @Override
    public final void onTravel(ModelTreeUtil.TraverseContext traverseContext, AbsItem absItem) {
        FenrevioItemMerger fenrevioItemMerger = this.merger;
        ShortcutSelection shortcutSelection = this.shortcutSelection;
        HashMap hashMap = this.newShortcutItems;
        WorkspaceView workspaceView = this.workspaceView;
        DefaultWidgetLoader defaultWidgetLoader = this.widgetOverWriter;
        List list = this.customFolderIcons;
        // Each captured reference is checked on every call, so a null constructor argument makes
        // onTravel throw at the first item visited.
        Intrinsics.checkNotNullParameter(fenrevioItemMerger, "this$0");
        Intrinsics.checkNotNullParameter(shortcutSelection, "$fakeIconCleanerService");
        Intrinsics.checkNotNullParameter(hashMap, "$listNewShortcutItem");
        Intrinsics.checkNotNullParameter(workspaceView, "$workspaceView");
        Intrinsics.checkNotNullParameter(defaultWidgetLoader, "$widgetOverWriter");
        Intrinsics.checkNotNullParameter(list, "$customFolderIcons");
        // Shortcuts inside a folder are skipped here so that folder children are restored only
        // through the folder branch below.
        if ((absItem instanceof ShortcutItem) && !(absItem.getParent() instanceof Folder)) {
            ShortcutItem shortcutItem = (ShortcutItem) absItem;
            AppSettingsState displayOptions = workspaceView.getDisplayOptions();
            Intrinsics.checkNotNullExpressionValue(displayOptions, "workspaceView.displayOptions");
            fenrevioItemMerger.restoreCustomIcon(shortcutItem, shortcutSelection, hashMap, displayOptions);
        }
        if (absItem instanceof AppWidgetItem) {
            AppWidgetItem appWidgetItem = (AppWidgetItem) absItem;
            Intrinsics.checkNotNullParameter(appWidgetItem, "item");
            // Only widgets whose provider package is in the loader's static target set are
            // considered.
            if (DefaultWidgetLoader.targetPackages.contains(appWidgetItem.getProviderName().getPackageName())) {
                WidgetBindInfo widgetBindInfo = defaultWidgetLoader.bindInfoRepository.findByAppWidgetId(appWidgetItem.getAppWidgetId());
                // Without stored bind info the resolver is given a null Uri. A blank result
                // records nothing, so this step never puts blank values into widgetKeys.
                String widgetUri = widgetBindInfo != null ? widgetBindInfo.uri : null;
                String value = defaultWidgetLoader.valueResolver.resolveValue(widgetUri);
                if (!StringsKt.isBlank(value)) {
                    defaultWidgetLoader.widgetKeys.put(appWidgetItem, value);
                }
            }
        }
        // The folder is added to the list before its children are examined. Shortcuts are first
        // gathered into a separate list, which filters out other child types before any restore
        // runs.
        if (absItem instanceof Folder) {
            list.add(absItem);
            Iterable allChild = ((Folder) absItem).getAllChild();
            Intrinsics.checkNotNullExpressionValue(allChild, "item.allChild");
            ArrayList arrayList = new ArrayList();
            Iterator it = allChild.iterator();
            while (it.hasNext()) {
                AbsItem absItem2 = (AbsItem) it.next();
                ShortcutItem shortcutItem2 = absItem2 instanceof ShortcutItem ? (ShortcutItem) absItem2 : null;
                if (shortcutItem2 != null) {
                    arrayList.add(shortcutItem2);
                }
            }
            Iterator it2 = arrayList.iterator();
            while (it2.hasNext()) {
                ShortcutItem shortcutItem3 = (ShortcutItem) it2.next();
                AppSettingsState displayOptions2 = workspaceView.getDisplayOptions();
                Intrinsics.checkNotNullExpressionValue(displayOptions2, "workspaceView.displayOptions");
                fenrevioItemMerger.restoreCustomIcon(shortcutItem3, shortcutSelection, hashMap, displayOptions2);
            }
        }
    }
}
