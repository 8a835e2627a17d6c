/*
 * Repoints launcher shortcuts at their candidate apps and refreshes them. resolveItems walks the
 * workspace tree to gather shortcuts. When setTargetItem was called, it keeps only those sharing
 * the target's component name. It looks up each shortcut's candidate in the matching result given
 * to setMatchingResult or, without one, in the result DAO. A shortcut whose candidate has cached
 * application data takes that data, loses its fake data and is saved. Each gathered shortcut is
 * registered with the info badge controller unless its candidate's data was missing, and the used
 * DAO entries are deleted afterwards.
 */
package com.quabevik.aqua.launcher.app.obvator;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.infobadge.InfoBadgeViewModelController;
import com.quabevik.aqua.launcher.appmatcher.AppMatcher;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.ApplicationData;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.model.Workspace;
import com.quabevik.aqua.launcher.model.dao.mapper.types.ComponentNameMapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ObvaTorResolver {
    private final Context context;
    /**
     * Null means every shortcut in the workspace is resolved; otherwise only shortcuts whose
     * component name equals this item's are.
     */
    private ShortcutItem targetShortcutItem;
    private final Workspace workspace;
    /**
     * When set, candidates come from its mappings instead of the result DAO.
     */
    private AppMatcher.Result matchingResult;
    /**
     * Fixed at construction; when true, resolveItems ends with a broadcast naming each gathered
     * shortcut so the view can redraw them.
     */
    private boolean updateViewImmediately;

    public ObvaTorResolver(Context context, Workspace workspace, boolean updateViewImmediately) {
        this.context = context;
        this.workspace = workspace;
        this.updateViewImmediately = updateViewImmediately;
    }

    public void resolveItems() {
        final List<ShortcutItem> resolveShortcutList = new ArrayList<ShortcutItem>();
        ModelTreeUtil.traverse(workspace, new ModelTreeUtil.OnTraverseListener() {
            @Override
            public void onTravel(ModelTreeUtil.TraverseContext ctx, AbsItem item) {
                if (item instanceof ShortcutItem) {
                    ShortcutItem otherShortcut = (ShortcutItem) item;
                    ShortcutItem resolvingItem = null;
                    if (targetShortcutItem != null) {
                        if (targetShortcutItem.getComponentName().equals(otherShortcut.getComponentName())) {
                            resolvingItem = otherShortcut;
                        }
                    } else {
                        resolvingItem = otherShortcut;
                    }

                    // Shortcuts without a component name are dropped, which guarantees the origin
                    // name compared after resolving below is non-null.
                    if (resolvingItem != null && resolvingItem.getComponentName() != null) {
                        resolveShortcutList.add(resolvingItem);
                    }
                }
            }
        });

        // Deletions wait until every shortcut is resolved. When no matching result is set,
        // candidates are read from the DAO, so deleting early would leave later shortcuts with the
        // same name without a candidate. The set deletes each origin name whose shortcut was
        // repointed once, however many shortcuts share it.
        Set<ComponentName> removeComponentNames = new HashSet<ComponentName>();
        for (ShortcutItem resolveShortcut : resolveShortcutList) {
            ComponentName originComponentName = resolveShortcut.getComponentName();
            resolveItem(resolveShortcut);
            // Only a name that differs after resolveItem queues the old name for deletion, so an
            // unresolved shortcut keeps its DAO entry for later.
            if (!originComponentName.equals(resolveShortcut.getComponentName())) {
                removeComponentNames.add(originComponentName);
            }
        }

        for (ComponentName candidateComponentName : removeComponentNames) {
            removeCandidateComponentName(candidateComponentName);
        }

        if (updateViewImmediately) {
            final ArrayList<String> componentNames = new ArrayList<String>();
            // Names are read after resolution, so a repointed shortcut is reported under its new
            // name.
            for (ShortcutItem shortcutItem : resolveShortcutList) {
                componentNames.add(ComponentNameMapper.marshall(shortcutItem.getComponentName()));
            }
            Intent intent = new Intent("action_update_workspace_children_view");
            intent.putStringArrayListExtra("extra_key_componentnames_of_update_items", componentNames);
            context.sendBroadcast(intent);
        }
    }

    private void resolveItem(final ShortcutItem targetShortcutItem) {
        ComponentName originComponentName = targetShortcutItem.getComponentName();
        ComponentName candidateComponentName = getCandidateComponentName(originComponentName);
        resolveItem(targetShortcutItem, originComponentName, candidateComponentName);
    }

    private ComponentName getCandidateComponentName(final ComponentName originComponentName) {
        ComponentName candidateComponentName = null;
        if (matchingResult != null) {
            // The first mapping whose unmarshalled source equals the origin wins; with no such
            // mapping the result stays null and the shortcut is left unchanged.
            for (AppMatcher.Mapping mapping : matchingResult.getMappings()) {
                if (ComponentNameMapper.unmarshall(mapping.getFrom()).equals(originComponentName)) {
                    candidateComponentName = ComponentNameMapper.unmarshall(mapping.getTo());
                    break;
                }
            }
        } else {
            candidateComponentName = LauncherApplication.getInstance().getObvaTorResultDao().getCandidateComponentName(originComponentName);
        }
        return candidateComponentName;
    }

    private void resolveItem(final ShortcutItem targetShortcutItem, ComponentName originComponentName, ComponentName candidateComponentName) {
        if (originComponentName != null && candidateComponentName != null) {
            ApplicationData candidateAppData = LauncherApplication.getInstance().getApplicationDataCache().get(candidateComponentName, 1);
            // Missing application data for the candidate returns before the badge registration
            // below, so such a shortcut is neither changed nor re-registered.
            if (candidateAppData == null) {
                return;
            }

            targetShortcutItem.setApplicationData(candidateAppData);
            targetShortcutItem.setFakeData(null);
            // Only the applicationData and fakeData fields are written.
            LauncherApplication.getInstance().getItemDao().save(targetShortcutItem, "applicationData", "fakeData");
        }

        // Also reached when there is no candidate, so unchanged shortcuts are registered as well.
        LauncherApplication.getInstance().getInfoBadgeViewModelController().addItem(InfoBadgeViewModelController.ContainerType.getItemContainerType(targetShortcutItem), targetShortcutItem);
    }

    private void removeCandidateComponentName(final ComponentName originComponentName) {
        if (originComponentName != null) {
            LauncherApplication.getInstance().getObvaTorResultDao().delete(originComponentName);
        }
    }

    /**
     * Call before resolveItems to narrow it; the target's component name is compared with each
     * shortcut's.
     */
    public void setTargetItem(ShortcutItem targetShortcutItem) {
        this.targetShortcutItem = targetShortcutItem;
    }

    /**
     * Set before resolveItems; a null result falls back to the DAO.
     */
    public void setMatchingResult(AppMatcher.Result matchingResult) {
        this.matchingResult = matchingResult;
    }


}
