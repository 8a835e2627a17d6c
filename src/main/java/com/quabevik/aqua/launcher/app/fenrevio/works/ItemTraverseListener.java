/*
 * Traversal callback that adds items to a caller-owned output list, chosen by mode. Mode 0
 * collects only shortcut items whose intent action equals the help-import action string; every
 * other mode hands each visited item to AllApps.collectPanelChildren with the same list and
 * traversal context.
 */
package com.quabevik.aqua.launcher.app.fenrevio.works;

import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.model.ShortcutItem;

import java.util.List;

public final class ItemTraverseListener implements ModelTreeUtil.OnTraverseListener {
    public final List output;
    public final int mode;

    public ItemTraverseListener(List output, int mode) {
        this.mode = mode;
        this.output = output;
    }

    @Override
    public final void onTravel(ModelTreeUtil.TraverseContext context, AbsItem item) {
        switch(this.mode) {
            case 0:
                List result = this.output;
                // Non-shortcut items and shortcuts without an intent are skipped in mode 0.
                if (!(item instanceof ShortcutItem)) return;

                ShortcutItem sd = (ShortcutItem)item;
                if (sd.getIntent() != null 
                    && "com.quabevik.aqua.launcher.home.intent.action.SHOW_HELP_IMPORT_USED_APP".equals(sd.getIntent().getAction())) {
                	result.add(item);
                }
                return;
            default:
                AllApps.collectPanelChildren(this.output, context, item);
                return;
        }
    }
}
