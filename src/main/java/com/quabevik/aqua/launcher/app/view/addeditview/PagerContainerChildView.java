/*
 * Drives one pager page that shows a loadable item grid with an optional search box and OK and
 * cancel buttons. The pager's show and hide callbacks resume and pause the grid's loading, and
 * deactivation hides the keyboard. Typed text reaches filterItems once reload has enabled
 * searching: an emptied query restores the adapter's full snapshot, reselects every entry and
 * restarts the grid load from page 0, while a new keyword pauses loading and starts a background
 * filtering job whose result comes back on the main thread. Views and listeners are wired in
 * onFinishInflate, so the other methods assume inflation has finished.
 */
package com.quabevik.aqua.launcher.app.view.addeditview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.room.c0_2;

import app.ui.click.ButtonClickListener;

import com.quabevik.appwidget.view.KeyDismissListener;
import com.quabevik.appwidget.view.ViewClickDispatcher;
import com.quabevik.aqua.launcher.app.settings.SettingsCallbackRouter;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.view.PagedView;

import app.deviceid.TaskRunnable;

import app.ui.listeners.EditorActionListener;

import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleDoOnDispose;

import java.util.Iterator;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import app.addeditview.support.InputFocusListener;
import app.addeditview.support.ItemsChangeListener;
import app.addeditview.support.ListEntry;
import app.addeditview.support.SearchTextWatcher;

public class PagerContainerChildView extends RelativeLayout implements PagerContainerPopupView.ScrollableChild, PagerContainerPopupView.PageChild {
    public static final int defaultFlag;
    public View cancelButton;
    public OnClickListener cancelClickListener;
    public ChildViewFactory.ButtonListener buttonClickListener;
    public PagerContainerPopupView.LoadCompleteListener childLoadCompleteListener;
    public LoadBalanceFixedGridAdapterView gridView;
    /**
     * Run on every non-null query before filtering, even when the keyword has not changed.
     */
    public Runnable inputActionRunnable;
    /**
     * Cleared by the first filter pass once searching has started.
     */
    public boolean firstSearch = true;
    public View okButton;
    public EditText searchInput;
    public View searchArea;
    public View searchClearButton;
    public View searchResultArea;
    public TextView searchResultMessage;
    /**
     * False until reload runs; filterItems does nothing before then, so earlier text is applied
     * only when reload finds it non-blank.
     */
    public boolean searchStarted = false;
    public boolean allowNoItemChecked = false;

    static {
        defaultFlag = 0;
    }

    public PagerContainerChildView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
    }

    @Override
    public boolean canScroll(int direction) {
        PagedView pagedView = this.gridView.getPagedView();
        int currentPage = pagedView.getCurrentPage();
        // Blocks direction 1 on the last page and direction 0 on the first; e.g. with 3 pages,
        // page 2 refuses 1 and page 0 refuses 0, and any other direction value is always allowed.
        return (currentPage < pagedView.getChildCount() - 1 || direction != 1) && (currentPage != 0 || direction != 0);
    }

    @Override
    public void reload() {
        // Enabling search first is needed, since filterItems ignores calls while searchStarted is
        // false.
        this.searchStarted = true;
        // Blank text such as only spaces is skipped, leaving the current grid as it is.
        if (this.searchInput != null && !TextUtils.isEmpty(this.searchInput.getText().toString().trim())) {
            filterItems(this.searchInput.getText().toString());
        }
    }

    @Override
    public void onPageHidden() {
        this.gridView.stopLoading();
    }

    @Override
    public void onPageShown() {
        // false resumes a paused load instead of restarting it from scratch.
        this.gridView.startLoading(false);
    }

    @Override
    public void setActive(boolean active) {
        // Only deactivation acts: the keyboard is hidden from the search box's window, and
        // activation does not show it.
        if (!active && this.searchInput != null) {
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.searchInput.getWindowToken(), 0);
        }
    }

    public void filterItems(String query) {
        String trimmedQuery;
        if (this.searchStarted) {
            if (this.firstSearch) {
                this.firstSearch = false;
            }
            // Any other adapter type makes filtering a no-op.
            if (this.gridView.getListAdapter() instanceof OrderedListAdapter) {
                OrderedListAdapter orderedListAdapter = (OrderedListAdapter) this.gridView.getListAdapter();
                if (query != null) {
                    // All whitespace is removed, not just the ends, so "a b" and "ab" count as the
                    // same keyword.
                    trimmedQuery = query.replaceAll("\\s", "");
                    Runnable runnable = this.inputActionRunnable;
                    if (runnable != null) {
                        runnable.run();
                    }
                } else {
                    trimmedQuery = query;
                }
                // Case is ignored, so with keyword ab a query of "A B" does no work; a null query
                // never matches and takes the reset branch below.
                if (!orderedListAdapter.keyword.equalsIgnoreCase(trimmedQuery)) {
                    // An emptied or whitespace-only query cancels the running filter job, restores
                    // the full snapshot, marks every entry selected and restarts the grid load
                    // from the first page.
                    if (TextUtils.isEmpty(trimmedQuery)) {
                        orderedListAdapter.disposable.dispose();
                        orderedListAdapter.keyword = "";
                        orderedListAdapter.originalItems.clear();
                        orderedListAdapter.originalItems.addAll(orderedListAdapter.snapshot);
                        Iterator iterator = orderedListAdapter.items2.iterator();
                        while (iterator.hasNext()) {
                            ((ListEntry) iterator.next()).selected = true;
                        }
                        orderedListAdapter.notifyDataSetChanged();
                        this.gridView.showLoadingIndicator();
                        this.gridView.getPagedView().setCurrentPage(0);
                        this.gridView.startLoading(true);
                        this.searchClearButton.setVisibility(View.GONE);
                        this.searchResultArea.setVisibility(View.GONE);
                        return;
                    }
                    if (TextUtils.isEmpty(query)) {
                        this.searchClearButton.setVisibility(View.GONE);
                    } else {
                        this.searchClearButton.setVisibility(View.VISIBLE);
                    }
                    // Pausing the load keeps the polling task from refreshing the grid while the
                    // filter job runs.
                    this.gridView.stopLoading();
                    c0_2 dispatchingListener = new c0_2(this, 25);
                    String replaceAll = query.replaceAll("\\s", "");
                    if (!orderedListAdapter.keyword.equalsIgnoreCase(replaceAll)) {
                        orderedListAdapter.keyword = replaceAll;
                        // Disposing the previous job first means only the latest keyword's result
                        // is delivered.
                        orderedListAdapter.disposable.dispose();
                        // The session gets the query as typed, whitespace included, while keyword
                        // stores the stripped form.
                        OrderedListAdapter.RemovalSession removalSession = orderedListAdapter.new RemovalSession(query, dispatchingListener);
                        orderedListAdapter.originalItems.clear();
                        orderedListAdapter.originalItems.addAll(orderedListAdapter.snapshot);
                        c0_2 dispatchingListener2 = new c0_2(removalSession, 23);
                        SingleCreate singleCreate = new SingleCreate(dispatchingListener2);
                        // The job is built on an io-scheduler thread and its result or error is
                        // delivered on the main thread; the stored disposable lets the next query
                        // cancel it.
                        orderedListAdapter.disposable = new SingleDoOnDispose(singleCreate.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()), new TaskRunnable(removalSession, 2)).subscribe(new com.quabevik.appwidget.ActionDispatcher(removalSession, 24), new SettingsCallbackRouter(removalSession, 4));
                    }
                }
            }
        }
    }

    public View getCancelButton() {
        return this.cancelButton;
    }

    public LoadBalanceFixedGridAdapterView getGridView() {
        return this.gridView;
    }

    public int getLoadStatus() {
        return this.gridView.getLoadStatus();
    }

    public View getOkButton() {
        return this.okButton;
    }

    public ItemsChangeListener getOnItemCheckChangedListener() {
        // Returns a new listener on each call rather than a shared one.
        return new ItemsChangeListener(this);
    }

    @Override
    public void onFinishInflate() {
        // Assumes the inflated layout contains each of these ids, with the search input and clear
        // button inside the search area.
        super.onFinishInflate();
        this.gridView = (LoadBalanceFixedGridAdapterView) findViewById(R.id.grid_adapter_view);
        this.cancelButton = findViewById(R.id.negative_btn);
        this.okButton = findViewById(R.id.positive_btn);
        this.searchResultArea = findViewById(R.id.search_result_area);
        this.searchArea = findViewById(R.id.search_area);
        this.searchResultMessage = (TextView) findViewById(R.id.search_result_message);
        this.searchInput = (EditText) this.searchArea.findViewById(R.id.search_input);
        this.gridView.setOnLoadCompleteListener(new com.quabevik.appwidget.ActionDispatcher(this, 26));
        this.searchInput.addTextChangedListener(new SearchTextWatcher(this));
        this.searchClearButton = this.searchArea.findViewById(R.id.search_clear_btn);
        this.searchInput.setOnKeyListener(new KeyDismissListener(this, 1));
        this.searchInput.setOnEditorActionListener(new EditorActionListener(this, 1));
        this.searchInput.setOnFocusChangeListener(new InputFocusListener(this));
        this.searchClearButton.setOnClickListener(new ViewClickDispatcher(this, 25));
        // One listener object serves both OK and cancel and is also kept in cancelClickListener.
        this.cancelClickListener = new ButtonClickListener(this, 21);
        this.okButton.setOnClickListener(this.cancelClickListener);
        this.cancelButton.setOnClickListener(this.cancelClickListener);
    }

    public void setAllowNoItemChecked(boolean allowNoItemChecked) {
        this.allowNoItemChecked = allowNoItemChecked;
    }

    public void setIsSearchVisible(boolean isVisible) {
        this.searchArea.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setOnButtonClickListener(ChildViewFactory.ButtonListener buttonListener) {
        this.buttonClickListener = buttonListener;
    }

    public void setOnCancelButtonVisibility(int visibility) {
        this.cancelButton.setVisibility(visibility);
    }

    @Override
    public void setOnChildLoadCompleteListener(PagerContainerPopupView.LoadCompleteListener loadCompleteListener) {
        this.childLoadCompleteListener = loadCompleteListener;
    }

    public void setOnInputActionListener(Runnable runnable) {
        this.inputActionRunnable = runnable;
    }

    public void setOnOkButtonVisibility(int visibility) {
        this.okButton.setVisibility(visibility);
    }
}
