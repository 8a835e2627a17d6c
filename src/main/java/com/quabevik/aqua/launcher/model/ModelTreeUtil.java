/*
 * Links a flat id-to-item map into a tree under a given workspace, and walks or searches that tree
 * afterwards. build visits every map value, and each item is attached to its container, whose own
 * attachment is done first by recursion. traverse walks the tree depth-first through a shared
 * TraverseContext, which a listener can stop at any point. findItemContainer climbs parent links
 * to the nearest ancestor of a requested type.
 */
package com.quabevik.aqua.launcher.model;

import java.util.Map;

public class ModelTreeUtil {

	private static final String TAG = ModelTreeUtil.class.getSimpleName();
	private static final boolean DEBUG = true;

	/**
	 * Attaches one item under the container named by its container id, recursing so that the
	 * container is itself attached before it receives children. Items with a parent already set
	 * are skipped, which lets build call this for every map entry even when some were reached
	 * earlier as containers. A missing, undefined or non-container target throws.
	 */
	private static void _buildModelTree(ItemContainer workspace, AbsItem item, Map<Long, AbsItem> modelMap) {
		if(item==null)
			return;

		if(item.getParent()!=null)
			return;

		long containerId = item.getContainerId();
		if(containerId==workspace.getId()) {
			workspace.addChild(item);
		} else {
			if(containerId==AbsItem.ID_UNDEFINED)
				throw new RuntimeException("container_id is ID_UNDEFINED");

			AbsItem containerItem = modelMap.get(containerId);
			if(containerItem==null)
				throw new RuntimeException("item(has container_id) is null");

			if(containerItem.getParent()==null) {
				_buildModelTree(workspace, modelMap.get(containerId), modelMap);
			}

			if(!(containerItem instanceof ItemContainer))
				throw new RuntimeException("item(has container_id) is not ItemContainer");

			ItemContainer container = (ItemContainer)containerItem;
			container.addChild(item);
		}
	}

	public static void build(ItemContainer workspace, Map<Long, AbsItem> modelMap) {

		// Map iteration order does not matter, because each item's container chain is resolved on
		// demand.
		for(AbsItem item : modelMap.values()) {

			_buildModelTree(workspace, item, modelMap);

		}

	}

	/**
	 * The search starts at the item's parent, so the item itself is never returned even if it
	 * matches clss.
	 */
	public static ItemContainer findItemContainer(AbsItem item, Class<?> clss) {
		return findItemContainer(item.getParent(), clss);
	}

	/**
	 * The listener sees each node before its children. Stopping is checked after each visit and
	 * after each child subtree, so a stop anywhere ends the whole walk.
	 */
	private static void preorderTraverse(TraverseContext context, AbsItem item, OnTraverseListener traverseListener) {
		traverseListener.onTravel(context, item);
		if(context.isStopped())
			return;

		if(item instanceof ItemContainer) {
			ItemContainer container = (ItemContainer) item;
			int childCount=container.getChildCount();
			for (int i = 0; i < childCount; i++) {
				AbsItem child = container.getChildAt(i);
				preorderTraverse(context, child, traverseListener);
				if(context.isStopped())
					return;
			}
		}
	}

	/**
	 * The returned context tells the caller whether the listener stopped the walk early.
	 */
	public static TraverseContext traverse(AbsItem startItem, OnTraverseListener traverseListener) {
		TraverseContext context = new TraverseContext();
		preorderTraverse(context, startItem, traverseListener);
		return context;
	}

	/**
	 * Walks up the parent chain and returns the nearest match, or null once the root is passed.
	 */
	private static ItemContainer findItemContainer(ItemContainer item, Class<?> clss) {
		if(item==null)
			return null;

		if(clss.isInstance(item))
			return item;

		return findItemContainer(item.getParent(), clss);
	}

	/**
	 * Shared by all steps of one traversal so that a listener can end it.
	 */
	public static class TraverseContext {
		private boolean isStopped;

		public boolean isStopped() {
			return isStopped;
		}

		public void stop() {
			isStopped = true;
		}
	}
	public interface OnTraverseListener {
		void onTravel(TraverseContext context, AbsItem item);
	}

}
