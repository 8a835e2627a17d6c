/*
 * Backs a searchable checklist for editing which apps a folder holds. prepareChildren makes one
 * FolderEditableItem per current folder child, marked as in the folder. It follows them with every
 * application not already in the folder, sorted by title and unmarked, and passes all of them with
 * their titles to the AddAppSearchAdapter superclass. Clicking a row toggles its in-folder flag,
 * updates a running checked count and the row's checkbox, and notifies an optional listener. The
 * list from getAllItems is the shape that FolderChildrenArrangeHelper.arrangeItems takes to apply
 * the edit.
 */
package com.quabevik.aqua.launcher.app.view.folder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.quabevik.aqua.launcher.app.view.addeditview.AddAppSearchAdapter;
import com.quabevik.aqua.launcher.app.view.addeditview.SearchItem;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.ApplicationData;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import app.cache.TitleComparator;
import com.quabevik.aqua.launcher.util.FolderUtils;
import com.quabevik.aqua.launcher.view.FixedGridAdapterView;
import com.quabevik.aqua.launcher.view.IconLabelView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FolderEditableChildrenAdapter extends AddAppSearchAdapter<FolderEditableChildrenAdapter.FolderEditableItem>
implements FixedGridAdapterView.OnListItemClickListener {

	private AllApps allApps;
	private Folder folder;
	private LayoutInflater layoutInflater;
	
	private int checkedItemCount;
	private OnItemCheckedStateChangedListener onItemCheckedStateChangedListener;
	private List<FolderEditableItem> editableItems;

	/**
	 * A candidate row: a folder child or application item, plus whether it is currently checked to
	 * be in the folder.
	 */
	public class FolderEditableItem {
		AbsItem item;
		boolean isInFolder = false;
	}
	
	public FolderEditableChildrenAdapter(Context context, Folder folder, AllApps allApps) {
		this.folder = folder;
		this.allApps = allApps;
		this.layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		prepareChildren();
	}

	public void setOnItemCheckedStateChangedListener(OnItemCheckedStateChangedListener listener) {
		this.onItemCheckedStateChangedListener = listener;
	}
	
	/**
	 * Returns the adapter's own list, so flags toggled by clicks are visible to the caller.
	 */
	public List<FolderEditableItem> getAllItems() {
		return editableItems;
	}
	
	public int getCheckedItemCount() {
		return checkedItemCount;
	}

	private void prepareChildren() {
		editableItems = new ArrayList<FolderEditableItem>();
		List<FolderEditableItem> items = editableItems;
		
		for (int i = 0; i < folder.getChildCount(); i++) {
			FolderEditableItem editableItem = new FolderEditableItem();
			editableItem.isInFolder = true;
			editableItem.item = folder.getChildAt(i);
			items.add(editableItem);
		}
		// Starts at the folder's size, because every current child begins checked.
		checkedItemCount = items.size();

		List<ApplicationItem> appItems = allApps.getAllApplicationItems();
		Collections.sort(appItems, new TitleComparator());
		for (ApplicationItem appItem : appItems) {
			// Apps whose component already appears in the folder are left out, so each such
			// component shows once.
			if (isAcceptableItem(appItem)) {
				FolderEditableItem editableItem = new FolderEditableItem();
				editableItem.isInFolder = false;
				editableItem.item = appItem;
				items.add(editableItem);
			}
		}
		
		List<SearchItem<FolderEditableItem>> searchItems = new ArrayList<SearchItem<FolderEditableItem>>();
		for (FolderEditableItem editableItem : items) {
			// Search names come from titles; an item of any other type gets a null name.
			String name = null;
			if (editableItem.item instanceof ApplicationItem) {
				name = ((ApplicationItem)editableItem.item).getTitle();
			} 
			else if (editableItem.item instanceof ShortcutItem) {
				name = ((ShortcutItem)editableItem.item).getTitle();
			}
			
			searchItems.add(new SearchItem<FolderEditableItem>(name, editableItem));
		}
		
		// The superclass holds these SearchItem wrappers and getItem returns them, so callers
		// below unwrap with getItem(position).getItem().
		super.initData(searchItems);
	}
	
	static public interface OnItemCheckedStateChangedListener {
		void onItemCheckedStateChanged(int itemPosition, boolean isChecked);
	}
	
	protected boolean isAcceptableItem(ApplicationItem appItem) {
		return !isInFolder(appItem);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    // Rows are inflated once and reuse a ViewHolder kept in the view's tag, which avoids
	    // findViewById on every bind.
	    if (convertView == null) {
	    	convertView = layoutInflater.inflate(R.layout.folder_children_edit_popup_item, parent, false);
	    	ViewHolder holder = new ViewHolder();
	    	holder.iconLabelView = (IconLabelView)convertView.findViewById(R.id.folder_children_edit_item_icon_and_text);
	    	holder.checkBoxView = (CheckBox)convertView.findViewById(R.id.folder_children_edit_item_checkbox);
	    	convertView.setTag(holder);
	    }
	    
	    ViewHolder viewHolder = (ViewHolder)convertView.getTag();
	    SearchItem<FolderEditableItem> searchItem = getItem(position);
	    FolderEditableItem editableItem = searchItem.getItem();

	    String title = "";
	    Drawable icon = null;
	    if (editableItem.item instanceof ApplicationItem) {
	    	ApplicationItem appItem = (ApplicationItem)editableItem.item;
			title = appItem.getTitle();
			icon = appItem.getIcon();
	    } 
	    else if (editableItem.item instanceof ShortcutItem) {
	    	ShortcutItem shotcutItem = (ShortcutItem)editableItem.item;
			title = shotcutItem.getTitle();
			icon = shotcutItem.getIcon();
	    }

	    viewHolder.iconLabelView.setIcon(icon);
	    viewHolder.iconLabelView.setText(title);
	    // The checkbox is reset from the item flag on each bind, so recycled rows show the right
	    // state.
	    viewHolder.checkBoxView.setChecked(editableItem.isInFolder);

	    return convertView;
	}

	/**
	 * Matches by component name against each child's application data. Children are cast to
	 * ShortcutItem, and a child with no application data never matches.
	 */
	private boolean isInFolder(ApplicationItem testItem) {
	    ApplicationData testData = testItem.getApplicationData();
		boolean found = false;
		for (int i=0;i<folder.getChildCount();i++) {
			AbsItem item = folder.getChildAt(i);
			ShortcutItem shortcutItem = (ShortcutItem)item;
			ApplicationData appData = shortcutItem.getApplicationData();
			if (appData != null && appData.getComponentName().equals(testData.getComponentName())) {
				found = true;
				break;
			}
		}
		return found;
	}

	@Override
	public void onItemClick(View itemView, int position) {
		SearchItem<FolderEditableItem> searchItem = getItem(position);
		FolderEditableItem editableItem = searchItem.getItem();
		
		if (!editableItem.isInFolder) {
			// Checking is refused, with no change of state, when FolderUtils.isOverFolderItem
			// reports true for the current count; unchecking is always allowed.
			if (FolderUtils.isOverFolderItem(checkedItemCount, true)) {
				return;
			}
			
			checkedItemCount++;
		}
		else {
			checkedItemCount--;
		}
		// The flag, count and checkbox all change before the listener fires, so the listener sees
		// the new state.
		editableItem.isInFolder = !editableItem.isInFolder;
		
		// itemView must be a row made by getView, since its tag supplies the ViewHolder.
		ViewHolder viewHolder = (ViewHolder)itemView.getTag();
		viewHolder.checkBoxView.setChecked(editableItem.isInFolder);
		
		if (onItemCheckedStateChangedListener != null)
			onItemCheckedStateChangedListener.onItemCheckedStateChanged(position, editableItem.isInFolder);
	}
	
	private class ViewHolder {
	    IconLabelView iconLabelView;
	    CheckBox checkBoxView;
	}
}
