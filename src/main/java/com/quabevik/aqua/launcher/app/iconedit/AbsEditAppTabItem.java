/*
 * Base for the item editor's tabs. It holds the item being edited, the original item, the
 * workspace view and a change listener that subclasses report to. getView inflates the layout from
 * getViewResId once and caches it, so later calls return the same view. The protected title and
 * icon helpers branch on isShortcutItem: a ShortcutItem answers from its own fields, and anything
 * else is cast to Folder. For folders, the fallbacks are the folder string resource and IconUtils'
 * default folder background.
 */
package com.quabevik.aqua.launcher.app.iconedit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.fenrevio.icons.IconUtils;
import com.quabevik.aqua.launcher.app.view.ItemEditView;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.ShortcutItem;

abstract public class AbsEditAppTabItem implements EditAppTabItem {
	private View mainView;
	/**
	 * Kept separate from item; TabItemEtc reads it to decide whether a changed app title should
	 * replace the shown title.
	 */
	private AbsItem originItem;
	public final ItemEditView.ChangeListener changeListener;
	public AbsItem item;
	private WorkspaceView workspaceView;

	public AbsEditAppTabItem(WorkspaceView workspaceView, AbsItem originItem, AbsItem item, ItemEditView.ChangeListener changeListener) {
		this.originItem = originItem;
		this.item = item;
		this.changeListener = changeListener;
		this.workspaceView = workspaceView;
	}
	
	@Override
	public boolean isShortcutItem() {
		// Any item that is not a ShortcutItem is cast to Folder by the helpers below, so any other
		// AbsItem subtype would throw ClassCastException there.
		return (item instanceof ShortcutItem);
	}
	
	@Override
	abstract public CharSequence getTitle(Context context);	
	
	@Override
	public View getView(Context context) {
		// The view is inflated without a parent, and the context is used only on this first call.
		if (mainView == null) {
			mainView = LayoutInflater.from(context).inflate(getViewResId(), null ,false);
		}
		
		return mainView;
	}

	@Override
	public void cancel() {
		// do nothing
	}
	
	protected String getItemTitle(Context context) {
		if (isShortcutItem()) { 
			ShortcutItem item = (ShortcutItem)this.item;
			return item.getTitle();
			
		} else {
			Folder folder = (Folder)this.item;
			return folder.getTitle();
		}
	}
	
	protected String getCustomTitle(Context context) {
		if (isShortcutItem()) { 
			ShortcutItem item = (ShortcutItem)this.item;
			return item.getCustomTitle();
			
		} else {
			// A folder has no separate custom title, so this returns the same value as
			// getItemTitle.
			Folder folder = (Folder)this.item;
			return folder.getTitle();
		}
	}
	
	protected String getOriginTitle(Context context) {
		if (isShortcutItem()) {
			ShortcutItem item = (ShortcutItem)this.item;
			return item.getOriginalTitle();
		} else {
			return context.getResources().getString(R.string.folder);
		}
	}
	
	protected Icon getOriginIcon(Context context) {
		if (isShortcutItem()) {
			ShortcutItem item = (ShortcutItem)this.item;
			return item.getOriginalIcon();
		} else {
			return IconUtils.defaultFolderBgIcon();
		}
	}

	protected Icon getCustomIcon(Context context) {
		if (isShortcutItem()) {
			ShortcutItem item = (ShortcutItem)this.item;
			return item.getCustomIcon();
		} else {
			Folder folder = (Folder)this.item;
			return folder.getBgIcon();
		}
	}

	public AbsItem getOriginItem() {
		return originItem;
	}
	
	public WorkspaceView getWorkspaceView() {
		return workspaceView;
	}
}
