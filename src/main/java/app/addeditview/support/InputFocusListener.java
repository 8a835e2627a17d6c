/*
 * Hides the on-screen keyboard when the watched field loses focus, using the window token of the
 * page's search input.
 */
package app.addeditview.support;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.quabevik.aqua.launcher.app.view.addeditview.PagerContainerChildView;

import java.util.Objects;

public final class InputFocusListener implements View.OnFocusChangeListener {

    public final PagerContainerChildView view;

    public InputFocusListener(PagerContainerChildView view) {
        this.view = view;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        PagerContainerChildView pagerContainerChild = this.view;
        int i = PagerContainerChildView.defaultFlag;
        Objects.requireNonNull(pagerContainerChild);
        // Gaining focus does nothing here. The view argument is ignored and the token always comes
        // from searchInput, so flag 0 hides the keyboard however it was opened.
        if (!hasFocus) {
            ((InputMethodManager) pagerContainerChild.getContext().getSystemService("input_method")).hideSoftInputFromWindow(pagerContainerChild.searchInput.getWindowToken(), 0);
        }
    }

}
