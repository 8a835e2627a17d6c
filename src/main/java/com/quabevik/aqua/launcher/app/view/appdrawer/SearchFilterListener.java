/*
 * Shows or hides the search result list when a filter pass finishes, based on how many results it
 * produced.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import com.quabevik.aqua.launcher.buzzhome.R;

import kotlin.jvm.internal.Intrinsics;

public final class SearchFilterListener implements Filter.FilterListener {
    public final AppSearchPanel panel;

    @Override
    public final void onFilterComplete(int count) {
        AppSearchPanel searchPanel = this.panel;
        Intrinsics.checkNotNullParameter(searchPanel, "this$0");
        ViewGroup resultList;

        // With at least one result, the list is shown and the suggest list is anchored below it,
        // offset by the margin5 dimension in pixels; zero results only hide the list.
        if (count > 0) {
            resultList = searchPanel.searchResultList;
            if (resultList != null) {
                resultList.setVisibility(View.VISIBLE);
            }
            searchPanel.anchorSuggestListBelow(searchPanel.searchResultList, searchPanel.getResources().getDimensionPixelSize(R.dimen.margin5));
        } else {
            resultList = searchPanel.searchResultList;
            if (resultList != null) {
                resultList.setVisibility(View.GONE);
            }
        }
    }

    public SearchFilterListener(AppSearchPanel panel) {
        this.panel = panel;
    }
}
