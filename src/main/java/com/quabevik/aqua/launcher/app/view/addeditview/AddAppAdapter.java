/*
 * Feeds app, folder and shortcut items into a searchable, checkable grid adapter. prepared wraps
 * each item in a SearchItem carrying its title and hands the list to initData. When a folder is
 * given, the folder's app and shortcut children are first moved to the front and passed to
 * addCheckedAllItem. getView binds an icon, a label and a checkbox, and the checkbox is visible
 * only in multi-select mode. Clicks toggle the checked state through onItemCheck and then notify
 * the registered listeners. An optional AddAppViewDelegator can supply its own views, add extra
 * view types and consume clicks before the default handling runs.
 */
package com.quabevik.aqua.launcher.app.view.addeditview;

import android.content.ComponentName;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import app.folder.FolderIconDrawable;
import com.quabevik.aqua.launcher.app.view.folder.FolderChildrenAdapter;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.ApplicationData;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.util.LauncherUtils;
import com.quabevik.aqua.launcher.view.FixedGridAdapterView;
import com.quabevik.aqua.launcher.view.IconLabelView;
import com.quabevik.aqua.launcher.view.ScaledBitmapDrawable;

import java.util.ArrayList;
import java.util.List;

public class AddAppAdapter extends AddAppSearchAdapter<AbsItem> implements FixedGridAdapterView.OnListItemClickListener {
    
    /**
     * Controls both checkbox visibility and whether a click toggles anything.
     */
    private boolean isMultiSelect;
    private Context context;
    /**
     * When non-null, every call to prepared (construction and setItems) puts this folder's
     * children first and registers them as checked.
     */
    private Folder folder;
    private List<ItemCheckChangedListener> itemCheckChangedListeners;
    private AddAppViewDelegator addAppViewDelegator;
    /**
     * When true, the total checked count is capped at 100.
     */
    private boolean isCheckedLimit;
    
    public AddAppAdapter(Context context, List<? extends AbsItem> appItems, boolean isMultiSelect) {
        this(context, null, appItems, isMultiSelect);
    }
    
    public AddAppAdapter(Context context, Folder folder, List<? extends AbsItem> appItems, boolean isMultiSelect) {
        this.context = context;
        this.isMultiSelect = isMultiSelect;
        this.folder = folder;
        
        // Runs last, because prepared reads the folder field and the other fields must already be
        // assigned.
        prepared(appItems);
    }

    private void prepared(List<? extends AbsItem> appItems) {
    	List<SearchItem<AbsItem>> searchItems = new ArrayList<SearchItem<AbsItem>>();
    	// A null list yields an empty list, or only the folder's children when a folder is set.
    	if(appItems != null) {
    		for(AbsItem item : appItems) {
    		    SearchItem<AbsItem> searchItem;
    		    // The title is taken per concrete type. Any other AbsItem uses the title-less
    		    // SearchItem constructor.
    		    if(item instanceof ApplicationItem) {
        		    searchItem = new SearchItem<AbsItem>(((ApplicationItem)item).getTitle(), item);
    		    } else if(item instanceof Folder) {
        		    searchItem = new SearchItem<AbsItem>(((Folder)item).getTitle(), item);
    		    } else if(item instanceof ShortcutItem) {
                    searchItem = new SearchItem<AbsItem>(((ShortcutItem)item).getTitle(), item);
    		    } else {
    		        searchItem = new SearchItem<AbsItem>(item);
    		    }
    			searchItems.add(searchItem);
        	}
    	}
    	
    	// This must run before initData so that the folder entries are part of the data passed on.
    	if(folder != null) prepareChecked(searchItems);
    	
        initData(searchItems);
    }
    
    private void prepareChecked(List<SearchItem<AbsItem>> searchItems) {
        List<SearchItem<AbsItem>> addItems = new ArrayList<SearchItem<AbsItem>>();
    	// Only shortcut and app children are handled, and other child types are skipped. Each
    	// handled child drops at most one matching app entry from the list, and the child itself
    	// is re-added. For example, with the list [A, B, C] and folder children [B2, S], where B2
    	// shares B's component and S matches nothing, the result is [B2, S, A, C].
    	for(int i = 0; i < folder.getChildCount(); i++) {
    		AbsItem item = folder.getChildAt(i);
    		if(item instanceof ShortcutItem) {
    			ShortcutItem shortcutItem = (ShortcutItem)item;
    			removeIfExistInFolder(searchItems, item);
                addItems.add(new SearchItem<AbsItem>(shortcutItem.getTitle(), shortcutItem));
    		} else if(item instanceof ApplicationItem) {
                ApplicationItem applicationItem = (ApplicationItem)item;
                removeIfExistInFolder(searchItems, item);
                addItems.add(new SearchItem<AbsItem>(applicationItem.getTitle(), applicationItem));
            }
    	}
    	
    	if(addItems.size() > 0) {
            // Inserting at index 0 keeps the folder's own order ahead of the remaining items, and
            // the same entries are then registered starting at position 0.
            searchItems.addAll(0, addItems);
            addCheckedAllItem(0, addItems);
        }
	}

    /**
     * Entries that do not hold an ApplicationItem are skipped. Only the first entry with
     * the same component name is removed. A null component name never matches, and null is
     * returned when nothing matches.
     */
    private SearchItem<AbsItem> removeIfExistInFolder(List<SearchItem<AbsItem>> searchItems, AbsItem item) {
        int comparePosition = -1;
        for (int i = 0; i < searchItems.size(); i++) {
            SearchItem<AbsItem> searchItem = searchItems.get(i);
            if(!(searchItem.getItem() instanceof ApplicationItem)) continue;
            ApplicationItem appItem = (ApplicationItem) searchItem.getItem();
            ApplicationData appData = appItem.getApplicationData();
            ComponentName cmpName = null;
            if(item instanceof ShortcutItem) {
                ShortcutItem shortcutItem = (ShortcutItem) item;
                cmpName = shortcutItem.getComponentName();
            } else if(item instanceof ApplicationItem) {
                ApplicationItem applicationItem = (ApplicationItem) item;
                cmpName = applicationItem.getComponentName();
            }
            if(cmpName != null && cmpName.equals(appData.getComponentName())) {
                comparePosition = i;
                break;
            }
        }
        // The removed entry is returned but ignored by prepareChecked, which builds a fresh entry
        // from the folder child.
        return comparePosition >= 0 ? searchItems.remove(comparePosition) : null;
    }
    
    public void setItems(List<? extends AbsItem> items) {
        // Old check state is cleared first. Because folder is unchanged, its children are checked
        // again in prepared.
        clearCheckItem();
        prepared(items);
    }

    public void setOnItemCheckChangedListener(ItemCheckChangedListener l) {
        // The list is created lazily. A listener already present, compared by equals, is not added
        // twice.
        if(itemCheckChangedListeners == null)
            itemCheckChangedListeners = new ArrayList<ItemCheckChangedListener>();
        
        if(itemCheckChangedListeners.indexOf(l) == -1)
            itemCheckChangedListeners.add(l);
    }
    
    public void setAddAppViewDelegator(AddAppViewDelegator addAppViewDelegator) {
        this.addAppViewDelegator = addAppViewDelegator;
    }
    
    public void setIsCheckedLimit(boolean isCheckedLimit) {
        this.isCheckedLimit = isCheckedLimit;
    }
    
    /**
     * Unwraps the checked SearchItems in the order getCheckedItems returns them.
     */
    public List<AbsItem> getConvertCheckedAbsItem() {
        List<SearchItem<AbsItem>> checkItems = getCheckedItems();
        List<AbsItem> absItems = new ArrayList<AbsItem>();
        for(SearchItem<AbsItem> item : checkItems) {
            absItems.add(item.getItem());
        }
        return absItems;
    }
    public List<AbsItem> getConvertAllAbsItem() {
        List<SearchItem<AbsItem>> searchItems = getAllItem();
        List<AbsItem> allItems = new ArrayList<AbsItem>();
        for(SearchItem<AbsItem> item : searchItems) {
            allItems.add(item.getItem());
        }
        return allItems;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is an IconLabelView. Otherwise a fresh layout is
        // inflated and its holder is stored as the tag that the binding code and onItemClick rely
        // on.
        if(convertView == null || !(convertView instanceof IconLabelView)) {
            convertView = LayoutInflater.from(context).inflate(R.layout.add_popup_check_item, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.iconLabel = (IconLabelView)convertView.findViewById(R.id.item_icon);
            viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.item_checkbox);
            convertView.setTag(viewHolder);
        }

        // Resets enabled state on a possibly recycled view before the delegator or the default
        // binding sees it.
        convertView.setEnabled(true);
        
        if(addAppViewDelegator != null) {
            // A non-null result is returned as is, skipping all default binding below.
            View view = addAppViewDelegator.getViewDelegated(position, convertView);
            if(view != null)
                return view;
        }
        
        ViewHolder viewHolder = (ViewHolder)convertView.getTag();
        SearchItem<AbsItem> item = getItem(position);
        AbsItem absItem = item.getItem();
        // Resets visibility, because the folder branch may have left a recycled view invisible.
        viewHolder.iconLabel.setVisibility(View.VISIBLE);
        if(absItem instanceof ApplicationItem) {
            ApplicationItem applicationItem = (ApplicationItem)absItem;
            viewHolder.iconLabel.applyDefaultIconSize();
            // The app icon is assumed to be an ApplicationData.AppIconDrawable, and its bitmap is
            // rewrapped for scaling.
            viewHolder.iconLabel.setIcon(new ScaledBitmapDrawable(((ApplicationData.AppIconDrawable)applicationItem.getIcon()).getBitmap()));
            viewHolder.iconLabel.setText(applicationItem.getTitle());
            viewHolder.iconLabel.setTag(absItem);
        } else if(absItem instanceof Folder) {
            Folder folderItem = (Folder)absItem;
            // A new folder icon is built on every bind from the folder's current children. The
            // default icon size is not applied here.
            FolderIconDrawable folderIcon = new FolderIconDrawable(context);
            folderIcon.updateFolder(folderItem, new FolderChildrenAdapter(context, folderItem));
            viewHolder.iconLabel.setIcon(folderIcon);
            viewHolder.iconLabel.setText(folderItem.getTitle());
            viewHolder.iconLabel.setTag(folderItem);
            // Folders without a valid id are kept as invisible placeholders
            if(folderItem.getId() == -1L)
                viewHolder.iconLabel.setVisibility(View.INVISIBLE);
        } else if(absItem instanceof ShortcutItem) {
            ShortcutItem shortcutItem = (ShortcutItem)absItem;
            viewHolder.iconLabel.applyDefaultIconSize();
            viewHolder.iconLabel.setIcon(shortcutItem.getIcon());
            viewHolder.iconLabel.setText(shortcutItem.getTitle());
            viewHolder.iconLabel.setTag(absItem);
        }
        
        // Check state is rebound on every call because views are recycled. It is set even when the
        // checkbox is hidden.
        viewHolder.checkBox.setChecked(isChecked(item));
        viewHolder.iconLabel.setEnableBadge(false);
        if(isMultiSelect) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }
        
        return convertView;
    }
    @Override
    public void onItemClick(View v, int position) {
        // If the delegator returns true, the click is fully consumed.
        boolean isDelegated = false;
        if(addAppViewDelegator != null) {
            isDelegated = addAppViewDelegator.onItemClickDelegated(v, position);
        }
        
        // In single-select mode a click has no effect here beyond the delegator.
        if(!isDelegated && isMultiSelect) {
            SearchItem<AbsItem> item = getItem(position);
            // Assumes the clicked view carries the ViewHolder set in getView.
            ViewHolder viewHolder = (ViewHolder)v.getTag();
            // At the limit, only unchecked items are refused. For example, with 100 items checked,
            // tapping a checked one still unchecks it and leaves 99, while tapping an unchecked
            // one shows the toast.
            if(isCheckedLimit && getCheckedItems().size() >= 100 && !viewHolder.checkBox.isChecked()) {
                LauncherUtils.showToast(context, R.string.folder_items_exceeds_limit);
            } else {
                onItemCheck(viewHolder.checkBox, item);
                // Every listener gets the adapter after each accepted toggle, not once per batch.
                if(itemCheckChangedListeners != null) {
                    for(ItemCheckChangedListener l : itemCheckChangedListeners) {
                        l.onItemCheckChanged(this);
                    }
                }
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        if(addAppViewDelegator != null) {
            // For example, a base count of 1 plus 2 delegator types gives 3.
            return super.getViewTypeCount() + addAppViewDelegator.getAdditionalViewTypeCount();
        }
        return super.getViewTypeCount();
    }
    
    @Override
    public int getItemViewType(int position) {
        if(addAppViewDelegator != null) {
            // A non-negative delegator type is shifted past the base types, so with a base count
            // of 1, type 0 becomes 1. A negative value falls back to the base type.
            int type = addAppViewDelegator.getAdditionalViewType(position);
            if(type >= 0) {
                return super.getViewTypeCount() + type;
            } else if(type < 0) {
                return super.getItemViewType(position);
            }
        }
        return super.getItemViewType(position);
    }

    public AddAppViewDelegator getAddAppViewDelegator() {
        return addAppViewDelegator;
    }
    
    public interface ItemCheckChangedListener {
        void onItemCheckChanged(AddAppAdapter adapter);
    }
    /**
     * Extends ItemCheckAdapter.ViewProvider with hooks that getView, onItemClick and the view-type
     * methods consult before their own logic.
     */
    public interface AddAppViewDelegator extends ItemCheckAdapter.ViewProvider {
        int getAdditionalViewTypeCount();
        int getAdditionalViewType(int position);
        View getViewDelegated(int position, View convertView);
        boolean onItemClickDelegated(View view, int position);
    }
    public class ViewHolder {
        public CheckBox checkBox;
        public IconLabelView iconLabel;
    }
}
