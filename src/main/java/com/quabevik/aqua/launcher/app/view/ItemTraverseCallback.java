package com.quabevik.aqua.launcher.app.view;

import android.content.ComponentName;
import android.view.View;

import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.model.dao.mapper.types.ComponentNameMapper;
import com.quabevik.aqua.launcher.view.IconLabelView;

import java.util.List;
import java.util.Set;

/**
 * Runs for each item of the workspace walk in WorkspaceView.UpdateReceiver: a shortcut whose
 * component name (as ComponentNameMapper marshalls it) is in the update list has its icon view
 * put into the set, so the receiver refreshes each such view once.
 */
public final class ItemTraverseCallback implements ModelTreeUtil.OnTraverseListener {
    public final WorkspaceView.UpdateReceiver receiver;
    public final List<String> updateNames;
    public final Set<IconLabelView> views;
    public final int kind;

    public ItemTraverseCallback(WorkspaceView.UpdateReceiver receiver, List<String> updateNames, Set<IconLabelView> views, int kind) {
        this.receiver = receiver;
        this.updateNames = updateNames;
        this.views = views;
        this.kind = kind;
    }

    @Override
    public void onTravel(ModelTreeUtil.TraverseContext context, AbsItem item) {
        if (updateNames == null || !(item instanceof ShortcutItem)) {
            return;
        }
        ComponentName componentName = ((ShortcutItem) item).getComponentName();
        if (componentName == null || !updateNames.contains(ComponentNameMapper.marshall(componentName))) {
            return;
        }
        View view = receiver.getWorkspaceView().findViewWithTag(item);
        if (view instanceof IconLabelView) {
            views.add((IconLabelView) view);
        }
    }
}
