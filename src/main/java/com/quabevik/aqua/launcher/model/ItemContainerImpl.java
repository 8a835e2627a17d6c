/*
 * Keeps the ordered child list of one container item and forwards id and parent lookups to that
 * item. Each add or remove renumbers the children from the changed position on, attaches or
 * detaches the child, bumps the container item's version and passes an added or removed notice up
 * the parent chain. The container item must also implement ItemContainer, since every change casts
 * it to that type.
 */
package com.quabevik.aqua.launcher.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class ItemContainerImpl implements ItemContainer {
	/**
	 * Hands out a copy of the child list typed as T without any check, so the caller's T must
	 * match the actual children.
	 */
	public class ChildIterable<T extends AbsItem> implements Iterable<T> {
		private ChildIterable() {}

		// iterates over a snapshot, so children may be removed while iterating
		public Iterator<T> iterator() {
			return new ArrayList<T>((List)childList).iterator();
		}
	}
	
	final private AbsItem containerItem;
	private final List<AbsItem> childList;
	
	public ItemContainerImpl(AbsItem containerItem) {
		this.containerItem = containerItem;
		this.childList = new ArrayList<AbsItem>();
	}
	
	/**
	 * -1 for both container id and order marks an item that belongs to no container.
	 */
	private void detachChild(AbsItem item) {
		item.setParent(null);
		item.setContainerId(-1L);
		item.setOrder(-1);
	}
	
	public void addChild(AbsItem item) {
		addChildAt(item, -1);
	}
	
	/**
	 * Position -1, or any index at or past the end, appends. Otherwise the children from pos
	 * onward are renumbered: with A,B,C at orders 0,1,2, inserting X at 1 gives A=0, X=1, B=2,
	 * C=3. An item still attached elsewhere must be removed from its old container first.
	 */
	public void addChildAt(AbsItem item, int pos) {
		if (item.getParent() != null)
			throw new IllegalStateException("item already has a parent!");
		
		if (pos == -1 || pos >= childList.size()) {
			childList.add(item);
			item.setOrder(childList.size() - 1);
		} else {
			childList.add(pos, item);
			ListIterator<AbsItem> iter = childList.listIterator(pos);
			while (iter.hasNext()) {
				iter.next().setOrder(pos++);
			}
		}
		
		item.setParent((ItemContainer) containerItem);
		item.setContainerId(getId());
		containerItem.updateVersion();
		((ItemContainer) containerItem).notifyDescendantAdded(item);
	}
	
	public <T extends AbsItem> Iterable<T> children() {
		return new ChildIterable<T>();
	}
	
	public <T extends AbsItem> Iterable<T> children(Class<T> clazz) {
		return new ChildIterable<T>();
	}
	
	public void copyFrom(AbsItem from) {
		removeAllChildren();
		
		if (from instanceof ItemContainer) {
			ItemContainer srcContainer = (ItemContainer)from;
			for (AbsItem child : srcContainer.<AbsItem>children()) {
				this.addChild(child.newCopy());
			}
		}
	}
	
	/**
	 * Depth-first: the container item itself matches first, then each child's own findById in list
	 * order; null when nothing matches.
	 */
	public AbsItem findById(long id) {
		if (id == getId()) {
			return containerItem;
		}
		
		for (AbsItem item : childList) {
			AbsItem t = item.findById(id);
			if (t != null)
				return t;
		}
		
		return null;
	}
	
	public AbsItem getChildAt(int index) {
		if (index < 0 || index >= childList.size())
			return null;
		return childList.get(index);
	}
	
	public int getChildCount() {
		return childList.size();
	}
	
	public long getId() {
		return containerItem.getId();
	}
	
	public ItemContainer getParent() {
		return containerItem.getParent();
	}
	
	public int indexOfChild(AbsItem item) {
		return childList.indexOf(item);
	}
	
	public void notifyDescendantAdded(AbsItem item) {
		if (getParent() != null)
			getParent().notifyDescendantAdded(item);
	}
	
	public void notifyDescendantRemoved(AbsItem item) {
		if (getParent() != null)
			getParent().notifyDescendantRemoved(item);
	}
	
	public void onChildVersionUpdated() {
		containerItem.updateVersion();
	}
	
	/**
	 * Each child is detached and announced before the list is cleared; the version is bumped once
	 * for the whole batch.
	 */
	public void removeAllChildren() {
		for (AbsItem item : childList) {
			detachChild(item);
			((ItemContainer) containerItem).notifyDescendantRemoved(item);
		}

		containerItem.updateVersion();
		childList.clear();
	}
	
	public void removeChild(AbsItem item) {
		int pos = childList.indexOf(item);
		if (pos == -1) return;
		
		removeChildAt(pos);
	}
	
	/**
	 * Out-of-range positions are ignored. Later children shift down: removing index 0 from A,B,C
	 * leaves B=0, C=1.
	 */
	public void removeChildAt(int pos) {
		if (pos >= childList.size() || pos < 0) return;
		
		AbsItem child = childList.remove(pos);
		detachChild(child);
		
		ListIterator<AbsItem> iter = childList.listIterator(pos);
		while (iter.hasNext()) {
			iter.next().setOrder(pos++);
		}
		
		containerItem.updateVersion();
		((ItemContainer) containerItem).notifyDescendantRemoved(child);
	}
	
	/**
	 * Only direct children are updated; deeper descendants keep their container ids.
	 */
	public void updateChildrenContainerId() {
		for (AbsItem child : childList) {
			child.setContainerId(containerItem.getId());
		}
	}
}
