/*
 * Applies a component matching result to a workspace: each shortcut item gets the application data
 * of its resolved component, badge tracking is refreshed, stored results for resolved components
 * are deleted, and an update broadcast can be sent. The mapping comes from the result list when it
 * is set, otherwise from the stored result DAO.
 */
package app.obvator;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.quabevik.appwidget.view.CallbackAdapter;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.infobadge.ContainerType;
import com.quabevik.aqua.launcher.model.ApplicationData;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.model.Workspace;
import com.quabevik.aqua.launcher.model.dao.mapper.types.ComponentNameMapper;

import app.infobadge.ContainerBadgeTracker;
import app.matching.ComponentEntry;
import app.matching.ComponentEntryList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ObvaTorApplier {

	public final Context context;
	public final Workspace workspace;
	
	/**
	 * When null, resolveComponent consults the stored results instead of an in-memory list.
	 */
	public ComponentEntryList result;
	public boolean notifyUpdate;
	
	public ObvaTorApplier(Context ctx, Workspace workspace, boolean notifyUpdate) {
		this.context = ctx;
		this.workspace = workspace;
		this.notifyUpdate = notifyUpdate;
	}

	/**
	 * Returns the className component of the first entry whose packageName matches, or null when
	 * none do.
	 */
	public final ComponentName resolveComponent(ComponentName oldComponent) {
		if (result != null) {
			for (ComponentEntry entry : result.entries) {
				if (ComponentNameMapper.unmarshall(entry.packageName).equals(oldComponent)) {
					return ComponentNameMapper.unmarshall(entry.className);
				}
			}
			
			return null;
		} else {
			return LauncherApplication.getInstance().getObvaTorResultDao().getCandidateComponentName(oldComponent);
		}
	}

	public void applyChanges() {
		final ArrayList<ShortcutItem> items = new ArrayList<ShortcutItem>();
		// The items list is handed to the adapter during the traversal; the loop below works on
		// whatever it then holds.
		ModelTreeUtil.traverse(workspace, new CallbackAdapter(this, items, 1));
		
		Set<ComponentName> oldComponentNames = new HashSet<ComponentName>();
		for (ShortcutItem item : items) {
			// The set gathers resolved components, not the items' own ones; as a HashSet it drops
			// duplicates, so each is deleted once below.
			oldComponentNames.add(resolveComponent(item.getComponentName()));
			
			ComponentName oldComponent = item.getComponentName();
			ComponentName newComponent = resolveComponent(oldComponent);
			if (oldComponent != null && newComponent != null) {
				ApplicationData newAppData = LauncherApplication.getInstance().getApplicationDataCache().get(newComponent, 1);
				// Skipping here also skips the badge update for this item.
				if (newAppData == null) 
					continue;
				
				item.setApplicationData(newAppData);
				item.setFakeData(null);
				// Only the two changed fields are saved.
				LauncherApplication.getInstance().getItemDao().save(item, "applicationData", "fakeData");
			}

			ContainerBadgeTracker containerBadgeTracker = LauncherApplication.getInstance().containerBadgeTracker;
			containerBadgeTracker.addItem(ContainerType.getItemContainerType(item), item);
			containerBadgeTracker.scheduleRefresh();
		}
		
		for (ComponentName componentName : oldComponentNames) {
			if (componentName != null) {
				LauncherApplication.getInstance().getObvaTorResultDao().delete(componentName);
			}
		}
		
		// Broadcast only when notifyUpdate is set, restricted to the launcher's package;
		// AppMatcher's own path passes false.
		if (notifyUpdate) {
			ArrayList<String> updatedComponentNames = new ArrayList<String>();
			for (final ShortcutItem item : items) {
				updatedComponentNames.add(ComponentNameMapper.marshall(item.getComponentName()));
			}
			Intent intent = new Intent("action_update_workspace_children_view");
			intent.setPackage("com.quabevik.aqua.launcher.buzzhome");
			intent.putStringArrayListExtra("extra_key_componentnames_of_update_items", updatedComponentNames);
			context.sendBroadcast(intent);
		}
	}
	
}
