/*
 * Page adapter over the AllApps panels that fakes the layout during a drag. On insertedItemPage,
 * the slot at insertedItemIndex reads as empty and the items from there on shift one later. On
 * removedItemPage, the dragged item's slot is skipped by reading one further. A value of -1 in
 * either index turns that adjustment off. notifyObservers tells each registered observer the data
 * changed.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.content.Context;
import android.database.DataSetObserver;

import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.view.FixedGridAdapterView;

import java.util.HashSet;
import java.util.Set;

public class DropSlotProvider implements FixedGridAdapterView.PageAdapter {
    public AllApps panelContainer;
    /**
     * A set, so an observer added twice is called once, in no fixed order.
     */
    public Set<DataSetObserver> observers = new HashSet<>();
    /** The dragged item's slot, taken out of its source page. */
    public int removedItemIndex = -1;
    /** The open slot the drop would fill, shown empty on the target page. */
    public int insertedItemIndex = -1;
    public int removedItemPage = -1;
    public int insertedItemPage = -1;
    /** The slot a drop just filled, until the drop animation ends. */
    public int droppedIndex = -1;
    public int itemLayoutResId;
    public Context context;

    public DropSlotProvider(Context context, AllApps panelContainer, int itemLayoutResId) {
        this.context = context;
        this.panelContainer = panelContainer;
        this.itemLayoutResId = itemLayoutResId;
    }

    /**
     * The removed check uses the position already shifted for the insert. Example: both pages 0,
     * inserted 2, removed 5: position 2 reads null, 3 reads item 2, 5 reads item 4, and 6 becomes
     * 5 and then 6, skipping item 5.
     */
    @Override
    public AbsItem getItemAt(int panelIndex, int position) {
        if (panelIndex == insertedItemPage && insertedItemIndex == position) {
            return null;
        }
        if (panelIndex == insertedItemPage && insertedItemIndex != -1 && position >= insertedItemIndex) {
            --position;
        }
        if (panelIndex == removedItemPage && removedItemIndex != -1 && position >= removedItemIndex) {
            ++position;
        }
        // Every child of panelContainer read here must be a Panel.
        Panel panelRef = (Panel) panelContainer.getChildAt(panelIndex);
        AbsItem item = panelRef.getChildAt(position);
        return item;
    }

    public void notifyObservers() {
        for (DataSetObserver observer : observers) {
            observer.onChanged();
        }
    }
}
