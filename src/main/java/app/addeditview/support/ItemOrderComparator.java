/*
 * Sorts ListEntry objects by their order field in ascending order, through the single shared
 * INSTANCE.
 */
package app.addeditview.support;

import com.quabevik.aqua.launcher.app.view.addeditview.OrderedListAdapter;

import java.util.Comparator;

public final class ItemOrderComparator implements Comparator {

    public static final ItemOrderComparator INSTANCE = new ItemOrderComparator();

    @Override
    public final int compare(Object left, Object right) {
        ListEntry lhs = (ListEntry) left;
        ListEntry rhs = (ListEntry) right;
        char[] consonants = OrderedListAdapter.CONSONANTS;
        // Subtraction gives, for example, 2 - 5 = -3, so order 2 comes first; entries still at the
        // default -1 sort before any with order 0 or above.
        return lhs.order - rhs.order;
    }

}
