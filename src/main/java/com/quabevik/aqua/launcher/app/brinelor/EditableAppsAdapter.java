/*
 * Builds one entry for each installed app, sorts the entries by title and shows each one as an
 * icon, a label and a checkbox in a fixed grid. Apps found in the already-selected set start
 * selected, are dimmed and locked. Clicking one of them shows a toast instead of changing its
 * state. Clicking any other app flips its selected flag and updates its checkbox in place. Callers
 * read the final choices from getAllItems(), checking isSelected() against isAlreadySelected().
 */
package com.quabevik.aqua.launcher.app.brinelor;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Toast;

import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.ApplicationData;
import com.quabevik.aqua.launcher.util.MultiLangNameComparator;
import com.quabevik.aqua.launcher.view.FixedGridAdapterView;
import com.quabevik.aqua.launcher.view.IconLabelView;
import com.quabevik.common.ui.BuzzToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * onItemClick reads a ViewHolder from the clicked view's tag, so only views built by this
 * adapter's getView may be passed to it.
 */
public class EditableAppsAdapter extends BaseAdapter implements FixedGridAdapterView.OnListItemClickListener {
	
	private Context context;
	/**
	 * Built on the first click on a locked item and reused afterwards, so repeated clicks show the
	 * same toast instance.
	 */
	private BuzzToast alreadyAddedAppsToast;
	
	/**
	 * alreadySelected is fixed when the entry is built; selected starts equal to it and changes
	 * only for entries that were not already selected, so locked entries always stay selected.
	 */
	public class EditableItem {
		ApplicationData appData;
		boolean alreadySelected = false;
		boolean selected = false;
		
		public ApplicationData getApplicationData() {
			return appData;
		}
		
		public boolean isSelected() {
			return selected;
		}
		
		public boolean isAlreadySelected() {
			return alreadySelected;
		}
	}
	
	private List<EditableItem> editableItems;
	private LayoutInflater layoutInflater;
	
	class EdtiableItemTitleComparator implements Comparator<EditableItem> {
	
		private MultiLangNameComparator nameComparator = new MultiLangNameComparator();
		
		@Override
		public int compare(EditableItem lhs, EditableItem rhs) {
			String lhsString = lhs.getApplicationData().getTitle();
			String rhsString = rhs.getApplicationData().getTitle();
			
			// Null titles sort after every non-null title, and two nulls are equal. For example,
			// titles "B", null and "A" end as "A", "B", null, with the non-null order set by
			// MultiLangNameComparator.
			return (lhsString == null && rhsString == null) ? 0 : (lhsString == null && rhsString != null) ? 1 : 
				(lhsString != null && rhsString == null) ? -1 : this.nameComparator.compare(lhsString, rhsString); 
		}
		
	}
	
	/**
	 * Returns the adapter's own list, not a copy, so the caller sees live selected flags.
	 */
	public List<EditableItem> getAllItems() {
		return editableItems;
	}
	
	public EditableAppsAdapter(Context context, Map<ComponentName, ApplicationData> installedApps, Set<ComponentName> alreadySelectedApps) {
		this.context = context;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		prepareItems(installedApps, alreadySelectedApps);
	}
	
	/**
	 * The map's iteration order does not matter, because the list is sorted afterwards;
	 * Collections.sort is stable, so apps with equal titles keep the map's order.
	 */
	private void prepareItems(Map<ComponentName, ApplicationData> installedApps, Set<ComponentName> alreadySelectedApps) {
		
		editableItems = new ArrayList<EditableItem>();
		List<EditableItem> items = editableItems;
		for (ApplicationData appData : installedApps.values()) {
			EditableItem editableItem = new EditableItem();
			// Membership uses ComponentName equality; an app not in the set starts unselected and
			// unlocked.
			editableItem.alreadySelected = alreadySelectedApps.contains(appData.getComponentName());
			editableItem.selected = editableItem.alreadySelected;
			editableItem.appData = appData;
			
			items.add(editableItem);
		}

		Collections.sort(editableItems, new EdtiableItemTitleComparator());
	}
	
	private class ViewHolder {
		IconLabelView iconLabelView;
		CheckBox checkBoxView;
	}

	@Override
	public int getCount() {
		return editableItems.size();
	}

	@Override
	public Object getItem(int position) {
		return editableItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions are usable as ids because the list is neither reordered nor resized after
		// construction.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Inflates and looks up the child views only for a new cell, then caches them in the tag;
		// recycled cells skip findViewById.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.add_user_apps_wizard_grid_item, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.iconLabelView = (IconLabelView) convertView.findViewById(R.id.edit_item_icon_and_text);
			holder.checkBoxView = (CheckBox) convertView.findViewById(R.id.edit_item_checkbox);
			
			holder.iconLabelView.setEnableBuiltInDrawableStateChange(false);
			holder.iconLabelView.setIconScaleMode(IconLabelView.IconScaleMode.CENTER_INSIDE);
			
			convertView.setTag(holder);
		}
		
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		
		EditableItem editableItem = (EditableItem) getItem(position);
		String title = editableItem.appData.getTitle();
		Drawable icon = editableItem.appData.getIcon();
		viewHolder.iconLabelView.setIcon(icon);
		viewHolder.iconLabelView.setText(title);
		
		// Checked state, enabled state and alpha are reset on every bind, because a recycled cell
		// still shows the previous item's values.
		viewHolder.checkBoxView.setChecked(editableItem.isSelected());
		viewHolder.checkBoxView.setEnabled(!editableItem.isAlreadySelected());
		
		if (editableItem.isAlreadySelected()) {
			// Locked apps are drawn at 30% opacity; unlocked apps are set back to full opacity, in
			// case the recycled cell was dimmed.
			viewHolder.iconLabelView.setAlpha(0.30F);
		} else {
			viewHolder.iconLabelView.setAlpha(1.0F);
		}
		
		return convertView;
	}

	@Override
	public void onItemClick(View itemView, int position) {
		EditableItem editableItem = (EditableItem) getItem(position);
		if (editableItem.isAlreadySelected()) {
			if (alreadyAddedAppsToast == null) {
				alreadyAddedAppsToast = BuzzToast.makeText(context, R.string.toast_add_user_apps_wizard_already_added_app, Toast.LENGTH_SHORT);
			}
			alreadyAddedAppsToast.show();
			return;
		}
		// Updates the entry and the visible checkbox directly rather than calling
		// notifyDataSetChanged, so other cells are not rebound.
		editableItem.selected = !editableItem.selected;
		ViewHolder viewHolder = (ViewHolder) itemView.getTag();
		viewHolder.checkBoxView.setChecked(editableItem.selected);
	}

}
