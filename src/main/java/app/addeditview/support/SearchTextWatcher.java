/*
 * Re-filters the page's items on each text change by passing the search input's whole current text
 * to filterItems.
 */
package app.addeditview.support;

import android.text.Editable;
import android.text.TextWatcher;

import com.quabevik.aqua.launcher.app.view.addeditview.PagerContainerChildView;

public class SearchTextWatcher implements TextWatcher {

    public final PagerContainerChildView view;

    public SearchTextWatcher(PagerContainerChildView view) {
        this.view = view;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        PagerContainerChildView pagerContainerChildView = this.view;
        // The full text is read from searchInput rather than from the callback's s argument, so
        // the filter sees the field's current contents. The other two callbacks do nothing.
        pagerContainerChildView.filterItems(pagerContainerChildView.searchInput.getText().toString());
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

}
