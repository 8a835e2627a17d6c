/*
 * Comparator shared through three static instances. Each casts both arguments to the one type its
 * mode orders, so mixed types or the wrong instance throw ClassCastException. Ties return 0 in
 * every mode.
 */
package com.quabevik.aqua.launcher.app.view;

import com.quabevik.aqua.launcher.app.view.addeditview.OrderedListAdapter;
import com.quabevik.aqua.launcher.app.view.appdrawer.AppDrawerSearchAdapter;

import java.util.Comparator;

/**
 * Mode picks the ordering: 0 by distance, 1 by index, any other value by search score. The
 * constants below follow this. (The decompiled class also held Crashlytics' report-file comparator,
 * merged in by R8; the library keeps its own, so it is not kept here.)
 */
public final class SortComparator implements Comparator<Object> {
    public static final SortComparator BY_ID;
    public static final SortComparator BY_INDEX;
    public static final SortComparator BY_ORDER;
    public final int mode;
    
    @Override
    public final int compare(final Object o, final Object o2) {
        final int mode = this.mode;
        // Shared -1 result for the index and score comparisons.
        final int n = -1;
        switch (mode) {
            case 0: {
                final WorkspaceBlurLayerView.PanelDistance panelDistance = (WorkspaceBlurLayerView.PanelDistance) o;
                final WorkspaceBlurLayerView.PanelDistance panelDistance2 = (WorkspaceBlurLayerView.PanelDistance) o2;
                // Subtraction reverses the order: distances 5 and 3 give 3 - 5 = -2, so the larger
                // distance sorts first.
                return panelDistance2.distance - panelDistance.distance;
            }
            case 1: {
                final OrderedListAdapter.RemovalSession.RemovedEntry removedEntry = (OrderedListAdapter.RemovalSession.RemovedEntry) o;
                final OrderedListAdapter.RemovalSession.RemovedEntry removedEntry2 = (OrderedListAdapter.RemovalSession.RemovedEntry) o2;
                final int index = removedEntry.index;
                final int index2 = removedEntry2.index;
                int n3;
                // Ascending by index: indexes 2 and 7 give -1, while 7 and 2 give 1.
                if (index == index2) {
                    n3 = 0;
                }
                else {
                    n3 = n;
                    if (index >= index2) {
                        n3 = 1;
                    }
                }
                return n3;
            }
            default: {
                final AppDrawerSearchAdapter.SearchResult entry = (AppDrawerSearchAdapter.SearchResult) o;
                final AppDrawerSearchAdapter.SearchResult entry2 = (AppDrawerSearchAdapter.SearchResult) o2;
                final int id = entry.getScore();
                final int id2 = entry2.getScore();
                int n2;
                // Ascending by score, compared like the index case: scores 40 and 10 give 1, so
                // the lower score sorts first.
                if (id == id2) {
                    n2 = 0;
                }
                else {
                    n2 = n;
                    if (id >= id2) {
                        n2 = 1;
                    }
                }
                return n2;
            }
        }
    }
    
    static {
        // BY_ORDER uses mode 0 and BY_INDEX mode 1. BY_ID uses mode 2, which falls to the score
        // comparison.
        BY_ORDER = new SortComparator(0);
        BY_INDEX = new SortComparator(1);
        BY_ID = new SortComparator(2);
    }
    
    public SortComparator(final int mode) {
        super();
        this.mode = mode;
    }
}
