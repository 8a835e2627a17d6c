/*
 * Base node of a tree of launcher items: each item has an id, a container id, a sort order and a
 * link to its parent container. Changing the order or the container id through the setters bumps a
 * version counter. Each bump is reported to the parent through onChildVersionUpdated, so a
 * container learns when one of its children changed. Subclasses supply newCopy, and containers
 * override findById to search below themselves.
 */
package com.quabevik.aqua.launcher.model;

import com.quabevik.aqua.launcher.model.dao.annotation.Column;
import com.quabevik.aqua.launcher.model.dao.annotation.Entity;

@Entity
public abstract class AbsItem implements Comparable<AbsItem> {
    public static final boolean DEBUG = true;
    public static final String TAG = "AbsItem";

    public static final int ORDER_UNDEFINED = -1;
    public static final int ID_UNDEFINED = -1;

    /**
     * Unique item identifier.
     */
    private long id = ID_UNDEFINED;

    private boolean viewOnly = false;

    @Column
    private long containerId = -1L;

    @Column
    private int order = ORDER_UNDEFINED;

    private ItemContainer parent;
    /**
     * Starts at 0 and only grows. copyFrom carries it over, but the parent link and viewOnly are
     * not copied, so a copy starts detached from any container.
     */
    private long version = 0;

    public void copyFrom(AbsItem another) {
        this.id = another.id;
        this.containerId = another.containerId;
        this.order = another.order;
        this.version = another.version;
    }

    public abstract AbsItem newCopy();

    @Override
    public int compareTo(AbsItem o) {
        // Sorts ascending by order; for example, orders 2 and 5 give -3, so the item with order 2
        // comes first.
        return order - o.order;
    }

    public AbsItem findById(long id) {
        if(this.id == id) {
            return this;
        }
        return null;
    }

    public long getContainerId() {
        return containerId;
    }

    public long getId() {
        return id;
    }

    public int getOrder() {
        return order;
    }

    public ItemContainer getParent() {
        return parent;
    }

    /**
     * Follows parent links up to the top of the tree; each parent in the chain must be an AbsItem
     * for the cast to hold.
     */
    public AbsItem getRoot() {
        AbsItem root = this;
        while(root.getParent() != null) {
            root = (AbsItem)root.getParent();
        }
        return root;
    }

    public long getVersion() {
        return version;
    }

    public boolean isInSamePanel(AbsItem another) {
        // Returns false when either parent is null or is not a Panel, so two loose items never
        // count as sharing a panel.
        if(!(getParent() instanceof Panel)) return false;
        if(!(another.getParent() instanceof Panel)) return false;
        return (getParent() == another.getParent());
    }

    public boolean isViewOnly() {
        return viewOnly;
    }

    public void setContainerId(long containerId) {
        if(this.containerId != containerId) {
            this.containerId = containerId;
            updateVersion();
        }
    }

    /**
     * Unlike setOrder and setContainerId, changing the id does not bump the version.
     */
    public void setId(long id) {
        this.id = id;
    }

    public void setOrder(int order) {
        if(this.order != order) {
            this.order = order;
            updateVersion();
        }
    }

    public void setParent(ItemContainer parent) {
        this.parent = parent;
    }

    public void setViewOnly(boolean viewOnly) {
        this.viewOnly = viewOnly;
    }

    private void notifyVersionUpdated() {
        if(getParent() != null) {
            getParent().onChildVersionUpdated();
        }
    }

    public void updateVersion() {
        version++;
        notifyVersionUpdated();
    }
}
