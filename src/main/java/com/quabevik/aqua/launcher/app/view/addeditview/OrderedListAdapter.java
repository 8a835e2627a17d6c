/*
 * Base adapter that shows only the entries flagged selected, in the order of the working list
 * items2. setItems stores the full list in originalItems and copies it into items2 and snapshot.
 * notifyDataSetChanged rebuilds items2 with the inherited items list in front and entries with an
 * order at that index. getItem and getCount walk items2 counting selected entries, and
 * RemovalSession saves items2 when it is created.
 */
package com.quabevik.aqua.launcher.app.view.addeditview;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.view.appdrawer.service.AppPairDictionary;
import com.quabevik.aqua.launcher.app.view.appdrawer.service.TextConstants;

import app.addeditview.support.AppListAdapter;
import app.addeditview.support.ItemOrderComparator;
import app.addeditview.support.ListEntry;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.EmptyDisposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class OrderedListAdapter<T> extends AppListAdapter<ListEntry<T>> {

    public static final char[] CONSONANTS = new char[]{
            0x3131, 0x3132, 0x3134, 0x3137, 0x3138, 0x3139,
            0x3141, 0x3142, 0x3143, 0x3145, 0x3146, 0x3147,
            0x3148, 0x3149, 0x314a, 0x314b, 0x314c, 0x314d,
            0x314e};

    public List<ListEntry<T>> originalItems;
    public List<ListEntry<T>> snapshot;
    public List<ListEntry<T>> items2;
    public String keyword = "";

    public Disposable disposable = EmptyDisposable.INSTANCE;

    public interface RemovalListener {
    }

    // shifts hiragana to the matching katakana and strips whitespace
    public static String normalizeQuery(OrderedListAdapter orderedListAdapter, String str) {
        // Each char in 0x3041–0x309F is raised by 96 through the hex round trip, e.g. 0x3042
        // becomes 0x30A2. replace swaps every copy of that char at once and keeps the length, so
        // the loop bounds stay valid.
        int length = str.length();
        for (int i = 0; i < length; i++) {
            char charAt = str.charAt(i);
            if (charAt >= 0x3041 && charAt <= 0x309f) {
                int code = charAt & 0xffff;
                str = str.replace(charAt, (char) Integer.parseInt(Integer.toString(Integer.parseInt(Integer.toHexString(code), 16) + 96, 16), 16));
            }
        }
        return str.replaceAll("\\s", "");
    }

    public class RemovalSession {

        public final OrderedListAdapter<T> outer = OrderedListAdapter.this;
        public String label;
        public RemovalListener listener;
        public AppPairDictionary resourceLoader = new AppPairDictionary(LauncherApplication.getInstance2().getAssets(), new TextConstants());
        public List<RemovedEntry> removedEntries = new ArrayList<>();
        public List<ListEntry<T>> savedItems;

        public RemovalSession(String label, RemovalListener removalListener) {
            this.listener = removalListener;
            this.label = label;
            // savedItems is a copy of items2 taken at session start, so later changes to items2
            // don't alter it.
            this.savedItems = new ArrayList<>(items2);
        }

        public class RemovedEntry {

            public final ListEntry<T> item;
            public final int index;

            public RemovedEntry(ListEntry<T> item, int index) {
                this.item = item;
                this.index = index;
            }
        }

        // puts the removed entries back at the front; only they stay visible
        public final void restoreItems() {
            // originalItems is edited in place; items2 picks the change up only on the next
            // notifyDataSetChanged.
            int i = 0;
            for (RemovedEntry removedEntry : removedEntries) {
                ListEntry<T> entry = removedEntry.item;
                entry.selected = true;
                originalItems.remove(entry);
            }
            Iterator<ListEntry<T>> it = originalItems.iterator();
            while (it.hasNext()) {
                it.next().selected = false;
            }
            for (RemovedEntry removedEntry2 : removedEntries) {
                originalItems.add(i, removedEntry2.item);
                i++;
            }
        }
    }

    @Override
    public ListEntry<T> getItem(int position) {
        // Maps a visible position to the position-th selected entry of items2: selectIndex counts
        // selected entries and index counts all of them. With flags false, true, true, position 1
        // returns items2.get(2); an out-of-range position returns null.
        int selectIndex = -1;
        int index = -1;
        for (ListEntry<T> entry : items2) {
            if (entry.selected)
                ++selectIndex;
            index++;
            if (position == selectIndex)
                return items2.get(index);
        }
        return null;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (ListEntry<T> entry : items2) {
            count += entry.selected ? 1 : 0;
        }
        return count;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void setItems(List<ListEntry<T>> list) {
        originalItems = list;
        // originalItems keeps the caller's list object itself while items2 and snapshot are
        // separate copies, so later edits to that list reach originalItems only.
        items2 = new ArrayList(list);
        snapshot = new ArrayList(list);
    }

    @Override
    public void notifyDataSetChanged() {
        items2.clear();
        items2.addAll(originalItems);
        // Checked entries are moved ahead of the rest, keeping the order they have in items.
        items2.removeAll(items);
        items2.addAll(0, items);
        ArrayList<ListEntry<T>> arrayList = new ArrayList<>();
        Iterator<ListEntry<T>> it = items2.iterator();
        while (it.hasNext()) {
            ListEntry<T> next = it.next();
            // Entries whose order is not -1 are taken out, sorted with ItemOrderComparator and
            // reinserted at index order; each order must not exceed the list size at its
            // insertion, or add throws IndexOutOfBoundsException.
            if (next.order != -1) {
                arrayList.add(next);
            }
        }
        Collections.sort(arrayList, ItemOrderComparator.INSTANCE);
        items2.removeAll(arrayList);
        for (ListEntry<T> entry : arrayList) {
            items2.add(entry.order, entry);
        }
        super.notifyDataSetChanged();
    }

}
