/*
 * Feeds the pages of the app drawer grid from an AllApps model, where each page is a Panel of app
 * and folder items, and lets a drag reshape what the grid shows without changing the model. The
 * drag code sets the origin page and index of the dragged item and the page and index of the drop
 * slot. getItemCount and getItem then hide the dragged item and insert an empty slot, and getView
 * draws that slot as an invisible cell.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.folder.FolderIconDrawable;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.view.FixedGridAdapterView;
import com.quabevik.aqua.launcher.view.IconLabelView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AllAppsAdapter implements FixedGridAdapterView.PageAdapter {
	
	private Context context;
	private Set<DataSetObserver> observerSet = new HashSet<DataSetObserver>();
	private AllApps allApps;
	/**
	 * Drag state, with -1 meaning unset; indices are positions among a Panel's children and pages
	 * index into the children of allApps.
	 */
	private int dragOriginIndex = -1;
	private int dropIndex = -1;
	private int dragOriginPage = -1;
	private int dropPage = -1;
	/**
	 * Position that getView draws invisible; it is matched against the position only, on whichever
	 * page is being drawn.
	 */
	private int dropPosition = -1;
	private int iconViewResId;
	
	public AllAppsAdapter(Context context, AllApps allApps, int iconViewResId) {
		this.context = context;
		this.allApps = allApps;
		this.iconViewResId = iconViewResId;
	}
	
	@Override
	public int getPageCount() {
		return allApps == null ? 0 : allApps.getChildCount();
	}

	@Override
	public int getItemCount(int pageIndex) {
		Panel panel = (Panel)allApps.getChildAt(pageIndex);
	    int itemCount = panel.getChildCount();
	    // The dragged item leaves its origin page and the drop slot adds one cell to its page, so
	    // a drag within a single page keeps the count unchanged.
	    if (pageIndex == dragOriginPage && this.dragOriginIndex != -1) itemCount--;
	    if (pageIndex == dropPage && this.dropIndex != -1) itemCount++;
		return itemCount;
	}

	@Override
	public AbsItem getItem(int pageIndex, int position) {
		
		// The drop slot has no item behind it; getView turns the null into an invisible cell.
		if (pageIndex == dropPage && dropIndex == position) {
			return null;
		} else {
			int index = position;
			
	        // Map the displayed position back to a model index: first undo the inserted drop slot,
	        // then step over the dragged item. With five items on one page, dragging index 1 and
	        // dropping at 3: position 3 gives null, 4 becomes 3 then 4, 2 becomes 3, and 0 stays
	        // 0, so item 1 is never shown.
	        if (pageIndex == dropPage && this.dropIndex != -1 && position >= dropIndex) {
	        	index--;
	        }
	        if (pageIndex == dragOriginPage && this.dragOriginIndex != -1 && index >= dragOriginIndex) {
	        	index++;
	        }
			Panel panel = (Panel)allApps.getChildAt(pageIndex);
			return panel.getChildAt(index);
		}
	}

	@Override
	public long getItemId(int pageIndex, int position) {
		AbsItem item = this.getItem(pageIndex, position);
		// -1 marks the empty drop slot.
		return item != null ? item.getId() : -1L;
	}

	@Override
	public View getView(int pageIndex, int position, View convertView, ViewGroup parent) {
		AbsItem item = this.getItem(pageIndex, position);
		if (convertView != null) {
			convertView = (IconLabelView)convertView;
		} else {
			convertView = (IconLabelView)LayoutInflater.from(context).inflate(iconViewResId, parent, false);
		}
		
		if (item != null) {
			// Tags the grid parent with the model object that holds the item, so code with only
			// the grid view can read it back.
			parent.setTag(item.getParent());
		}
		
		if (item == null) {
			convertView.setVisibility(View.INVISIBLE);
		} else {
			if (dropPosition == position) {
				convertView.setVisibility(View.INVISIBLE);
			} else {
				convertView.setVisibility(View.VISIBLE);
			}
			if (item instanceof ApplicationItem) {
				ApplicationItem appItem = (ApplicationItem)item;
				
				IconLabelView iconLabelView = (IconLabelView)convertView;
				iconLabelView.setIcon(appItem.getIcon());
				iconLabelView.setText(appItem.getTitle());
				iconLabelView.setTag(appItem);
			} else if (item instanceof Folder) {
				Folder folderItem = (Folder)item;
				IconLabelView iconLabelView = (IconLabelView)convertView;
				FolderIconDrawable folderIcon = new FolderIconDrawable(context);
				folderIcon.attachFolder(folderItem);
				iconLabelView.setIcon(folderIcon);
				iconLabelView.setText(folderItem.getTitle());
				iconLabelView.setTag(folderItem);
			    // A folder whose id is -1 is drawn invisible even though it is in the model.
			    if (folderItem.getId() == -1L) 
			    	iconLabelView.setVisibility(View.INVISIBLE);
			}
		}
		
		// Only visible cells are resized; hidden ones keep the size the recycled view already had.
		if (convertView.getVisibility() == View.VISIBLE) {
			((IconLabelView)convertView).applyDefaultIconSize();
        }
		
	    return convertView;
	}
	
	/**
	 * Copies the model's items on a page and ignores the drag shifts that getItem applies.
	 */
	public List<AbsItem> getItemsPerPage(int pageIndex) {
		List<AbsItem> list = new ArrayList<AbsItem>();
		Panel allAppsPanel = (Panel)allApps.getChildAt(pageIndex);
		
		for(AbsItem item : allAppsPanel.children()) {
			list.add(item);
		}
		return list;
	}

	@Override
	public void notifyDataSetChanged() {
		for(DataSetObserver observer : observerSet) {
			observer.onChanged();
		}
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observerSet.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observerSet.remove(observer);
	}
	
	public void setDropIndex(int dropIndex) {
		this.dropIndex = dropIndex;
	}

	public void setDragOriginIndex(int dragOriginIndex) {
		if (this.dragOriginIndex != dragOriginIndex)
			this.dragOriginIndex = dragOriginIndex;
	}

	public int getDragOriginIndex() {
		return dragOriginIndex;
	}

	public void setDropPage(int dropPage) {
		this.dropPage = dropPage;
	}

	public void setDragOriginPage(int dragOriginPage) {
		this.dragOriginPage = dragOriginPage;
	}

	/**
	 * True whenever the two pages differ, including when only one of them has been set.
	 */
	public boolean isPageChanged() {
		return dragOriginPage != dropPage;
	}

	public int getDragOriginPage() {
		return dragOriginPage;
	}

	public int getDropPage() {
		return dropPage;
	}

	public void setAllApps(AllApps allApps) {
		this.allApps = allApps;
	}

	public void setDropPosition(int position) {
		dropPosition = position;
	}
}
