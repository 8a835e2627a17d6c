/*
 * Gathers matchable item objects during a ModelTreeUtil walk. Kind APPLICATIONS sends each visited
 * item to AllApps.collectFolders, and any other kind sends it to Workspace.collectMatchableItem;
 * both append to the list the caller supplied.
 */
package com.quabevik.aqua.launcher.model;

import java.util.List;

public final class ItemCollectorListener implements ModelTreeUtil.OnTraverseListener {

	public static final int APPLICATIONS = 0;
	public static final int WORKSPACE = 1;
	
	public final int kind;
	public final List items;
	
	public ItemCollectorListener(List items, int kind) {
		this.kind = kind;
		this.items = items;
	}
	
	@Override
	public final void onTravel(ModelTreeUtil.TraverseContext traverseContext, AbsItem item) {
		switch(kind) {
		    case APPLICATIONS :
		    	AllApps.collectFolders(items, traverseContext, item);
		    	break;
		    // Any kind value besides APPLICATIONS lands here, not only WORKSPACE.
		    default :
		    	Workspace.collectMatchableItem(items, traverseContext, item);
		    	break;
		}
		return;
	}
}
