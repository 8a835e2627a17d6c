package com.quabevik.aqua.launcher.app.view;

import com.quabevik.aqua.launcher.app.view.addeditview.OrderedListAdapter;
import com.quabevik.aqua.launcher.app.view.appdrawer.AppDrawerItems;

import crashstore.ReportPersistence;

import java.io.File;
import java.util.Comparator;

/**
 * Mode picks the ordering: 0 by distance, 1 by index, 2 by id, and any other value by file-name
 * prefix. The constants below follow this.
 */
public final class SortComparator implements Comparator<Object> {
    public static final SortComparator BY_FILE_PREFIX;
    public static final SortComparator BY_ID;
    public static final SortComparator BY_INDEX;
    public static final SortComparator BY_ORDER;
    public final int mode;
    
    @Override
    public final int compare(final Object o, final Object o2) {
        final int mode = this.mode;
        final int n = -1;
        switch (mode) {
            case 0: {
                final WorkspaceBlurLayerView.PanelDistance panelDistance = (WorkspaceBlurLayerView.PanelDistance) o;
                final WorkspaceBlurLayerView.PanelDistance panelDistance2 = (WorkspaceBlurLayerView.PanelDistance) o2;
                // Larger distances sort first.
                return panelDistance2.distance - panelDistance.distance;
            }
            case 1: {
                final OrderedListAdapter.RemovalSession.RemovedEntry removedEntry = (OrderedListAdapter.RemovalSession.RemovedEntry) o;
                final OrderedListAdapter.RemovalSession.RemovedEntry removedEntry2 = (OrderedListAdapter.RemovalSession.RemovedEntry) o2;
                final int index = removedEntry.index;
                final int index2 = removedEntry2.index;
                int n3;
                if (index == index2) {
                    n3 = 0;
                }
                else {
                    n3 = n;
                    // Indexes sort ascending; equal indexes compare as 0.
                    if (index >= index2) {
                        n3 = 1;
                    }
                }
                return n3;
            }
            case 2: {
                final AppDrawerItems.Entry entry = (AppDrawerItems.Entry) o;
                final AppDrawerItems.Entry entry2 = (AppDrawerItems.Entry) o2;
                final int id = entry.id;
                final int id2 = entry2.id;
                int n2;
                if (id == id2) {
                    n2 = 0;
                }
                else {
                    n2 = n;
                    // Ids sort ascending; equal ids compare as 0.
                    if (id >= id2) {
                        n2 = 1;
                    }
                }
                return n2;
            }
            default: {
                final File file = (File)o;
                final File file2 = (File)o2;
                final String name = file.getName();
                final int prefixLength = ReportPersistence.PREFIX_LENGTH;
                // Both names must be at least PREFIX_LENGTH long, or substring throws. Names with
                // the same prefix compare equal.
                return name.substring(0, prefixLength).compareTo(file2.getName().substring(0, prefixLength));
            }
        }
    }
    
    static {
        BY_ORDER = new SortComparator(0);
        BY_INDEX = new SortComparator(1);
        BY_ID = new SortComparator(2);
        BY_FILE_PREFIX = new SortComparator(3);
    }
    
    public SortComparator(final int mode) {
        super();
        this.mode = mode;
    }
}
