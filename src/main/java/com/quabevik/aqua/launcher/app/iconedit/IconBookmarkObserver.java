/*
 * Reacts to a refresh event for the bookmark list. It puts IconBookmarkFragment into an empty,
 * loading state and starts the bookmark load again from zeroed paging counters. A null event is
 * ignored.
 */
package com.quabevik.aqua.launcher.app.iconedit;

import android.view.View;

import androidx.lifecycle.Observer;

import com.quabevik.aqua.launcher.app.iconedit.service.FenrevioPageLoader;
import com.quabevik.aqua.launcher.app.iconedit.service.IconEditFenrevioLoader;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;

public final class IconBookmarkObserver implements Observer {

    public final IconBookmarkFragment fragment;

    @Override
    public final void onChanged(Object obj) {
        IconBookmarkFragment fragment = this.fragment;
        Unit it = (Unit) obj;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        if (it != null) {
            // Old items are dropped and the adapter is notified at once, so the list is empty
            // while the progress view shows.
            fragment.getItems().clear();
            fragment.getAdapter().notifyDataSetChanged();
            View loginContainer = fragment.getLoginContainer();
            if (loginContainer != null) {
                loginContainer.setVisibility(View.GONE);
            }
            View progressView = fragment.getProgressView();
            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
            }
            FenrevioPageLoader fenrevioPageLoader = fragment.getPagingState();
            // All three counters are zeroed before startLoadItem, so the loader starts from a
            // blank paging state instead of carrying on the previous one.
            fenrevioPageLoader.totalPages = 0;
            fenrevioPageLoader.loadedPageCount = 0;
            fenrevioPageLoader.currentPage = 0;
            IconEditFenrevioLoader iconEditFenrevioLoader = fragment.bookmarkListLoader;
            if (iconEditFenrevioLoader != null) {
                iconEditFenrevioLoader.startLoadItem();
            } else {
                // If bookmarkListLoader was never assigned, this throws
                // UninitializedPropertyAccessException naming it, and no load starts.
                Intrinsics.throwUninitializedPropertyAccessException("bookmarkListLoader");
                throw null;
            }
        }
    }

    public IconBookmarkObserver(IconBookmarkFragment iconBookmarkFragment) {
        this.fragment = iconBookmarkFragment;
    }
}
