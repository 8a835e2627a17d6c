package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.content.Context;
import android.database.DataSetObserver;

import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.view.FixedGridAdapterView;

import java.util.HashSet;
import java.util.Set;

/**
 * Page adapter over allApps panels that can show one slot vacated and one slot opened, for a drag
 * preview. A value of -1 means no such slot.
 */
public class DropSlotProvider implements FixedGridAdapterView.PageAdapter {
    public AllApps allApps;
    public Set<DataSetObserver> observers = new HashSet<>();
    public int insertPosition = -1;
    public int removePosition = -1;
    public int insertPanel = -1;
    public int removePanel = -1;
    public int lastPanel = -1;
    public int mode;
    public Context context;

    public DropSlotProvider(Context context, AllApps allApps, int mode) {
        this.context = context;
        this.allApps = allApps;
        this.mode = mode;
    }

    @Override
    public AbsItem getItemAt(int panelIndex, int position) {
        if (panelIndex == removePanel && removePosition == position) {
            return null;
        }
        if (panelIndex == removePanel && removePosition != -1 && position >= removePosition) {
            --position;
        }
        if (panelIndex == insertPanel && insertPosition != -1 && position >= insertPosition) {
            ++position;
        }
        Panel panelRef = (Panel) allApps.getChildAt(panelIndex);
        AbsItem item = panelRef.getChildAt(position);
        return item;
    }

    /**
     * Calls onChanged on each registered observer in HashSet order, which is unspecified. An
     * observer added twice is held and called once.
     */
    public void notifyObservers() {
        for (DataSetObserver observer : observers) {
            observer.onChanged();
        }
    }
}
