/*
 * Gives an item container behaviour by forwarding every ItemContainer call to one
 * ItemContainerImpl built around this item. Child storage, lookup and change notices therefore
 * live in that helper. copyFrom copies the item fields first and then lets the helper copy from
 * the same source.
 */
package com.quabevik.aqua.launcher.model;

public abstract class AbsItemContainer extends AbsItem implements ItemContainer {
    /**
     * Initialized before any subclass constructor body runs, which AllApps relies on when its
     * constructor sets its id.
     */
    private final ItemContainerImpl impl = new ItemContainerImpl(this);

    @Override
    public void copyFrom(AbsItem another) {
        super.copyFrom(another);
        impl.copyFrom(another);
    }

    @Override
    public void addChild(AbsItem child) {
        impl.addChild(child);
    }

    @Override
    public void addChildAt(AbsItem child, int index) {
        impl.addChildAt(child, index);
    }

    @Override
    public <T extends AbsItem> Iterable<T> children() {
        return impl.children();
    }

    @Override
    public <T extends AbsItem> Iterable<T> children(Class<T> cls) {
        return impl.children(cls);
    }

    @Override
    public AbsItem findById(long id) {
        return impl.findById(id);
    }

    @Override
    public AbsItem getChildAt(int index) {
        return impl.getChildAt(index);
    }

    @Override
    public int getChildCount() {
        return impl.getChildCount();
    }

    @Override
    public int indexOfChild(AbsItem child) {
        return impl.indexOfChild(child);
    }

    @Override
    public void notifyDescendantAdded(AbsItem descendant) {
        impl.notifyDescendantAdded(descendant);
    }

    @Override
    public void notifyDescendantRemoved(AbsItem descendant) {
        impl.notifyDescendantRemoved(descendant);
    }

    @Override
    public void onChildVersionUpdated() {
        impl.onChildVersionUpdated();
    }

    @Override
    public void removeAllChildren() {
        impl.removeAllChildren();
    }

    @Override
    public void removeChild(AbsItem child) {
        impl.removeChild(child);
    }

    @Override
    public void removeChildAt(int index) {
        impl.removeChildAt(index);
    }

    @Override
    public void setId(long id) {
        // The id is stored before the helper's updateChildrenContainerId runs, so the helper can
        // read the new id through this item.
        super.setId(id);
        impl.updateChildrenContainerId();
    }
}
