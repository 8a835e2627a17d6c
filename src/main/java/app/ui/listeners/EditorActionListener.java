/*
 * Handles the keyboard action key for three editors, chosen by the kind given with the target
 * object. Kind 0 submits a rename dialog on Done. Kind 1 filters a pager view's items on Search
 * and hides the keyboard. Any other kind records a wallpaper search query in a shared history and
 * starts the search. The boolean returned tells the text view whether the action was consumed.
 */
package app.ui.listeners;

import app.util.LauncherUtils;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.room.t_2;

import com.quabevik.aqua.launcher.app.view.addeditview.PagerContainerChildView;
import com.quabevik.aqua.launcher.app.wallpaper.SearchHistoryStore;
import com.quabevik.aqua.launcher.app.wallpaper.WallpaperSearchFragment;
import com.quabevik.common.util.ThreadPoolManager;

import java.util.ArrayList;

public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final int kind;
    public final Object target;
    
    public EditorActionListener(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }
    
    @Override
    public final boolean onEditorAction(final TextView textView, int actionId, final KeyEvent keyEvent) {
        final int kind = this.kind;
        // Starts true; branches that do not act clear it so the editor falls back to its default
        // handling.
        boolean handled = true;
        switch (kind) {
            case 0: {
                final RenameDialog renameDialog = (RenameDialog)this.target;
                // With empty text it returns false and does nothing,
                // matching the disabled OK button.
                if (actionId == EditorInfo.IME_ACTION_DONE && renameDialog.editText.getText().length() != 0) {
                    // The keyboard is hidden before the OK listener runs and before the dialog
                    // closes.
                    LauncherUtils.hideKeyboard(textView.getContext(), renameDialog.editText);
                    final DialogInterface.OnClickListener okListener = renameDialog.okListener;
                    if (okListener != null) {
                        // Done acts like pressing OK before the dialog
                        // is dismissed.
                        okListener.onClick(renameDialog, DialogInterface.BUTTON_POSITIVE);
                    }
                    // Dismissal happens whether or not an OK listener was set.
                    renameDialog.dismiss();
                } else {
                    handled = false;
                }
                return handled;
            }
            case 1: {
                final PagerContainerChildView pagerContainerChildView = (PagerContainerChildView)this.target;
                final int default_FLAG = PagerContainerChildView.defaultFlag;
                // This branch always returns false, so the editor's
                // default handling still runs after filtering.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    pagerContainerChildView.filterItems(pagerContainerChildView.searchInput.getText().toString());
                    ((InputMethodManager)pagerContainerChildView.getContext().getSystemService("input_method")).hideSoftInputFromWindow(pagerContainerChildView.searchInput.getWindowToken(), 0);
                }
                return false;
            }
            default: {
                final WallpaperSearchFragment wallpaperSearchFragment = (WallpaperSearchFragment)this.target;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    final String string = textView.getText().toString();
                    // An empty query records and searches nothing, yet handled stays true, so the
                    // Search key is still consumed.
                    if (!TextUtils.isEmpty(string)) {
                        final SearchHistoryStore instance = SearchHistoryStore.getInstance();
                        // Holding the store's lock makes the await, reorder, trim and copy one
                        // step for any other code that synchronizes on the same instance.
                        synchronized (instance) {
                            instance.awaitLoaded();
                            // Removing before inserting at index 0 moves a repeated query to the
                            // front instead of duplicating it; for example, [b, a] searched with a
                            // becomes [a, b].
                            instance.history.remove(string);
                            instance.history.add(0, string);
                            // Keep only the five most recent queries
                            if (instance.history.size() > 5) {
                                // Deletes from the end down to index 5 so indices 0 to 4 remain; a
                                // size of 7 removes index 6, then index 5.
                                for (int i = instance.history.size(); --i >= 5;) {
                                    instance.history.remove(i);
                                }
                            }
                            // A snapshot, not the live list, goes to the background task, so later
                            // edits under the lock do not change what it receives.
                            final ArrayList history = new ArrayList<>(instance.history);
                            ThreadPoolManager.getGeneralExecutor().execute(new t_2(instance, history, 14));
                        }
                        // The search starts only after the history is updated and the lock is
                        // released.
                        wallpaperSearchFragment.search(string);
                    }
                } else {
                    // Non-search actions are left to the editor's default handling.
                    handled = false;
                }
                return handled;
            }
        }
    }
}
