package com.quabevik.aqua.launcher.model;

/**
 * An item that holds child items in order (desktop, panel, dock, folder, ...). Implemented by
 * ItemContainerImpl and the container items delegating to it.
 */
public interface ItemContainer {
	long getId();

	ItemContainer getParent();

	AbsItem findById(long id);

	AbsItem getChildAt(int index);

	int getChildCount();

	int indexOfChild(AbsItem child);

	void addChild(AbsItem child);

	void addChildAt(AbsItem child, int index);

	void removeChild(AbsItem child);

	void removeChildAt(int index);

	void removeAllChildren();

	<T extends AbsItem> Iterable<T> children();

	<T extends AbsItem> Iterable<T> children(Class<T> clazz);

	void onChildVersionUpdated();

	void notifyDescendantAdded(AbsItem descendant);

	void notifyDescendantRemoved(AbsItem descendant);
}
