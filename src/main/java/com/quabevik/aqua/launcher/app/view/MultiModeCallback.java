/*
 * Serves two model-tree traversals. Mode 0 copies a desktop panel: it skips the request's original
 * item and gathers folders and the items inside them into a multi-value map. It also clones
 * widgets and shortcuts straight into the copy, recording each original-to-copy widget pair in a
 * map. Any other mode refreshes workspace icons for shortcuts whose component is in a list. It
 * collects the views of those shortcuts' parent folders into a set.
 */
package com.quabevik.aqua.launcher.app.view;

import android.content.ComponentName;
import android.view.View;
import android.view.ViewGroup;

import app.cache.FakeAppUtil;

import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.FakeItemData;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ItemContainer;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.model.dao.mapper.types.ComponentNameMapper;
import com.quabevik.aqua.launcher.view.IconLabelView;
import com.quabevik.aqua.launcher.view.ViewUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Model-tree traversal callback. The mode value decides how owner, payload and extra are cast.
 * Callers must pass objects of the types the chosen path casts to, or a ClassCastException follows.
 * (The decompiled class also carried Firebase transport/Crashlytics lambdas that R8 had merged in;
 * those libraries run their own copies, so they are not kept here.)
 */
public final class MultiModeCallback implements ModelTreeUtil.OnTraverseListener {
    public final int mode;
    public final Object owner;
    public final Object payload;
    public final Object extra;
    
    public MultiModeCallback(final Object owner, final Object payload, final Object extra, final int mode) {
        super();
        this.mode = mode;
        this.owner = owner;
        this.payload = payload;
        this.extra = extra;
    }
    
    @Override
    public void onTravel(final ModelTreeUtil.TraverseContext context, final AbsItem absItem) {
        switch (mode) {
            case 0:
                final DesktopPanelsPreview.PanelCopyRequest panelCopyRequest = (DesktopPanelsPreview.PanelCopyRequest) owner;
                final org.springframework.util.MultiValueMap folderItems = (org.springframework.util.MultiValueMap) payload;
                final Map map = (Map) extra;
                // The request's original item is visited too; it is skipped and nothing is
                // recorded for it.
                if (absItem == panelCopyRequest.original) {
                    return;
                }
                final ItemContainer parent = absItem.getParent();
                // Order matters here. A folder is keyed once with a null value, and the parent
                // check comes before the widget and shortcut checks. So items inside a folder are
                // only grouped under it and never copied directly. If a child is visited before
                // its folder, the folder key already exists and no null entry is added.
                if (absItem instanceof Folder) {
                    if (!folderItems.containsKey(absItem)) {
                        folderItems.add((Folder)absItem, null);
                        break;
                    }
                    break;
                }
                else if (parent instanceof Folder) {
                    folderItems.add((Folder) parent, absItem);
                    break;
                }
                else if (absItem instanceof AppWidgetItem) {
                    final AppWidgetItem appWidgetItem = (AppWidgetItem) absItem;
                    // The copy gets -1 for both its widget id and its item id, so it carries
                    // neither of the original's ids.
                    final AppWidgetItem appWidgetItem2 = appWidgetItem.newCopy();
                    appWidgetItem2.setAppWidgetId(-1);
                    appWidgetItem2.setId(-1L);
                    // Non-fake widgets get fake data naming the provider and, when the page view
                    // exists, a captured image of the view tagged with the original item. If
                    // several children hold a match, the last capture wins. Fake data is attached
                    // only when the page view is found.
                    if (!FakeAppUtil.isFakeItem(appWidgetItem)) {
                        final FakeItemData fakeData = new FakeItemData();
                        fakeData.setAppComponentName(appWidgetItem.getProviderName());
                        final ViewGroup pageView = panelCopyRequest.panelsPreview.panelState.getPanelView(panelCopyRequest.index);
                        if (pageView != null) {
                            for (int i = 0; i < pageView.getChildCount(); ++i) {
                                final View viewWithTag = pageView.getChildAt(i).findViewWithTag((Object)absItem);
                                if (viewWithTag != null) {
                                    fakeData.setIcon(ViewUtils.captureView(viewWithTag));
                                }
                            }
                            appWidgetItem2.setFakeData(fakeData);
                        }
                    }
                    panelCopyRequest.copy.addChild(appWidgetItem2);
                    // Records the original widget against its copy.
                    map.put(appWidgetItem, appWidgetItem2);
                    break;
                }
                else if (absItem instanceof ShortcutItem) {
                    final AbsItem newCopy = absItem.newCopy();
                    newCopy.setId(-1L);
                    panelCopyRequest.copy.addChild(newCopy);
                    break;
                }
                break;
            default:
                // Refresh mode: the payload list holds marshalled component names. A null list or
                // a shortcut without a component does nothing.
                final WorkspaceView.UpdateReceiver updateReceiver = (WorkspaceView.UpdateReceiver) this.owner;
                final List<String> list = (List<String>) this.payload;
                final Set<IconLabelView> set = (Set<IconLabelView>) this.extra;
                if (absItem instanceof ShortcutItem) {
                    final ShortcutItem shortcutItem = (ShortcutItem) absItem;
                    final ComponentName componentName = shortcutItem.getComponentName();
                    if (componentName != null && list != null && list.contains(ComponentNameMapper.marshall(componentName))) {
                        // The view is found by its tag, the shortcut itself, and is refreshed only
                        // when it is an IconLabelView.
                        final View viewWithTag2 = updateReceiver.getWorkspaceView().findViewWithTag(shortcutItem);
                        if (viewWithTag2 instanceof IconLabelView) {
                            WorkspaceView.refreshIcon(updateReceiver.getWorkspaceView().getContext(), (IconLabelView)viewWithTag2);
                        }
                        final ItemContainer parent2 = shortcutItem.getParent();
                        if (parent2 instanceof Folder) {
                            final View viewWithTag3 = updateReceiver.getWorkspaceView().findViewWithTag(parent2);
                            if (viewWithTag3 instanceof IconLabelView) {
                                // The folder's icon is not refreshed here; only its view is added
                                // to the set. The set must be non-null once this point is reached,
                                // and repeated folders collapse into one entry.
                                set.add((IconLabelView)viewWithTag3);
                                break;
                            }
                            break;
                        }
                        break;
                    }
                    break;
                }
                break;
        }
    }
}
