/*
 * Reacts to check changes in either kind of item adapter on a page. Each change hides the
 * keyboard, then decides whether the page's OK button is enabled. The button stays enabled when
 * the page allows no item to be checked; otherwise it needs a non-empty list from the adapter.
 */
package app.addeditview.support;

import android.view.inputmethod.InputMethodManager;

import com.quabevik.aqua.launcher.app.view.addeditview.AddAppAdapter;
import com.quabevik.aqua.launcher.app.view.addeditview.ItemCheckAdapter;
import com.quabevik.aqua.launcher.app.view.addeditview.PagerContainerChildView;
import com.quabevik.aqua.launcher.model.AbsItem;

import java.util.List;

public final class ItemsChangeListener implements ItemCheckAdapter.CheckChangeListener, AddAppAdapter.ItemCheckChangedListener {

    public final PagerContainerChildView view;

    public ItemsChangeListener(PagerContainerChildView view) {
        this.view = view;
    }

    @Override
    public final void onCheckChanged(ItemCheckAdapter itemCheckAdapter) {
        PagerContainerChildView pagerContainerChild = this.view;
        int i = PagerContainerChildView.defaultFlag;
        ((InputMethodManager) pagerContainerChild.getContext().getSystemService("input_method")).hideSoftInputFromWindow(pagerContainerChild.searchInput.getWindowToken(), 0);
        List<ListEntry<AbsItem>> selectedItems = itemCheckAdapter.items;
        // For example, with allowNoItemChecked false, an empty items list disables the button and
        // a single entry enables it.
        if (pagerContainerChild.allowNoItemChecked) {
            pagerContainerChild.okButton.setEnabled(true);
        } else {
            pagerContainerChild.okButton.setEnabled(!selectedItems.isEmpty());
        }
    }

    /** The same for the older page's adapter, whose checked items are its own list. */
    @Override
    public void onItemCheckChanged(AddAppAdapter adapter) {
        ((InputMethodManager) view.getContext().getSystemService("input_method")).hideSoftInputFromWindow(view.searchInput.getWindowToken(), 0);
        // This is the same rule in one expression, where allowNoItemChecked being true makes the
        // list irrelevant.
        view.okButton.setEnabled(view.allowNoItemChecked || !adapter.getCheckedItems().isEmpty());
    }
}
