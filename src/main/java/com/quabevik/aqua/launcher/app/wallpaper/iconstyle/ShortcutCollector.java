/*
 * Acts as a model tree traversal callback that fills a list owned by the caller. It adds every
 * folder, plus shortcuts whose parent is not a folder and that either name a component or carry
 * one of three launcher intent actions. Items that FakeAppUtil flags are skipped, except folders,
 * which are added before that check.
 */
package com.quabevik.aqua.launcher.app.wallpaper.iconstyle;

import android.content.Intent;

import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.model.ShortcutItem;

import java.util.ArrayList;

import app.cache.FakeAppUtil;
import kotlin.jvm.internal.Intrinsics;

public final class ShortcutCollector implements ModelTreeUtil.OnTraverseListener {
    public final ArrayList listIcon;

    public ShortcutCollector(ArrayList arrayList) {
        this.listIcon = arrayList;
    }

    @Override // com.quabevik.aqua.launcher.model.ModelTreeUtil.OnTraverseListener
    public final void onTravel(ModelTreeUtil.TraverseContext traverseContext, AbsItem absItem) {
        ArrayList arrayList = this.listIcon;
        Intrinsics.checkNotNullParameter(arrayList, "$listIcon");
        if (absItem instanceof Folder) {
            // Added before the fake-item test, so a folder stays in the list even if isFakeItem
            // would flag it.
            arrayList.add(absItem);
        }
        if (FakeAppUtil.isFakeItem(absItem)) {
            return;
        }
        if ((absItem instanceof ShortcutItem) && !(absItem.getParent() instanceof Folder)) {
            ShortcutItem shortcutItem = (ShortcutItem) absItem;
            // A shortcut with a component name is kept whatever its intent; only shortcuts without
            // one go on to the action check, and a null intent drops them.
            if (shortcutItem.getComponentName() != null) {
                arrayList.add(absItem);
                return;
            }
            Intent originalIntent = shortcutItem.getOriginalIntent();
            if (originalIntent == null) {
                return;
            }
            // Exact string match on the action; any other action, or none, leaves the shortcut out
            // of the list.
            if (Intrinsics.areEqual(originalIntent.getAction(), "com.quabevik.aqua.launcher.home.intent.action.SHOW_APPDRAWER") || Intrinsics.areEqual(originalIntent.getAction(), "com.quabevik.aqua.launcher.home.intent.action.BUZZLAUNCHER_MENU") || Intrinsics.areEqual(originalIntent.getAction(), "com.quabevik.aqua.launcher.home.intent.action.HOMEPACKBUZZ")) {
                arrayList.add(absItem);
            }
        }
    }
}
