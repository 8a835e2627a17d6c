package com.quabevik.aqua.launcher.app.view.addeditview;

/**
 * Wraps an item with the name it is matched by and flags for whether it matched (isFind) and may
 * be matched at all (isSearchable). An optional forced order can be set too.
 */
public class SearchItem<T> {

    private final T item;
    private String appName;
    private boolean isFind = true;
    private boolean isSearchable = true;
    /**
     * A sentinel meaning no forced order. Any other value is whatever setForcedOrder stored.
     */
    public static int ORDER_NOT_FORCED = -1;
    private int forcedOrder = ORDER_NOT_FORCED;

    public SearchItem(final String appName, final T item, final boolean isFind, final boolean isSearchable) {
        this.appName = appName;
        this.item = item;
        this.isFind = isFind;
        this.isSearchable = isSearchable;
    }

    /**
     * Defaults: no name, isFind true, isSearchable true, no forced order.
     */
    public SearchItem(final T item) {
        this(null, item);
    }

    public SearchItem(final String appName, final T item) {
        this(appName, item, true);
    }

    public SearchItem(final String appName, final T item, final boolean isFind) {
        this(appName, item, isFind, true);
    }

    /**
     * @return the appName
     */
    public String getAppName() {
        return appName;
    }

    /**
     * @param appName the appName to set
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * @return the item
     */
    public T getItem() {
        return item;
    }

    /**
     * @return the isFind
     */
    public boolean isFind() {
        return isFind;
    }

    /**
     * @param isFind the isFind to set
     */
    public void setFind(boolean isFind) {
        this.isFind = isFind;
    }

    /**
     * @return the isSearchable
     */
    public boolean isSearchable() {
        return isSearchable;
    }

    /**
     * @param searchable the isSearchable to set
     */
    public void setSearchable(boolean searchable) {
        isSearchable = searchable;
    }

    /**
     * @return the forcedOrder
     */
    public int getForcedOrder() {
        return forcedOrder;
    }

    /**
     * @param forcedOrder the forcedOrder to set
     */
    public void setForcedOrder(int forcedOrder) {
        this.forcedOrder = forcedOrder;
    }
}
