/*
 * An item that sits in a grid cell and also holds children, forwarding every ItemContainer call to
 * a private ItemContainerImpl. copyFrom first copies the cell state through CellItem and then the
 * children state through the impl. setId also pushes the new id into the children through
 * updateChildrenContainerId.
 */
package com.quabevik.aqua.launcher.model;

public abstract class CellItemContainer extends CellItem implements ItemContainer {
	
	/**
	 * The impl is given this container as its owner.
	 */
	private final ItemContainerImpl impl = new ItemContainerImpl(this);
	
	@Override
	public AbsItem getChildAt(final int position) {
		return impl.getChildAt(position);
	}

	@Override
	public int indexOfChild(final AbsItem item) {
		return impl.indexOfChild(item);
	}

	@Override
	public int getChildCount() {
		return impl.getChildCount();
	}

	@Override
	public void addChild(final AbsItem item) {
		impl.addChild(item);
	}
	
	@Override
	public void addChildAt(final AbsItem item, final int index) {
		impl.addChildAt(item, index);
	}

	@Override
	public void removeChild(final AbsItem item) {
		impl.removeChild(item);
	}
	
	@Override
	public void removeChildAt(final int index) {
		impl.removeChildAt(index);
	}

	@Override
	public void removeAllChildren() {
		impl.removeAllChildren();
	}

	@Override
	public void onChildVersionUpdated() {
		impl.onChildVersionUpdated();
	}
	
	@Override
	public <T extends AbsItem> Iterable<T> children(Class<T> clazz) {
		return impl.children(clazz);
	}
	
	@Override
	public <T extends AbsItem> Iterable<T> children() {
		return impl.children();
	}
	
	@Override
	public void copyFrom(AbsItem item) {
		super.copyFrom(item);
		// Base and cell state are copied before the children, keeping the same order as the
		// superclass chain.
		impl.copyFrom(item);
	}

	@Override
	public void notifyDescendantAdded(final AbsItem item) {
		impl.notifyDescendantAdded(item);
	}

	@Override
	public void notifyDescendantRemoved(final AbsItem item) {
		impl.notifyDescendantRemoved(item);
	}

	@Override
	public void setId(final long id) {
		super.setId(id);
		// Runs after super.setId so the children pick up the id that has just been assigned.
		impl.updateChildrenContainerId();
	}

	@Override
	public AbsItem findById(final long id) {
		return impl.findById(id);
	}
}
