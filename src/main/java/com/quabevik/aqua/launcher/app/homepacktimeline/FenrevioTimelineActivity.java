/*
 * Shows a paged list of previously downloaded fenrevio entries and reacts to taps on them.
 * loadHomepacks fetches page 0 through FenrevioTimelineLoader and rebuilds the adapter in its
 * callback. When signed in, a scroll listener asks for later pages through LoadFenrevioCallback
 * and shows a footer row while waiting; when signed out, a sign-in row is appended instead. One
 * itemClickListener dispatches on the tapped view's tag, or on its identity, to share, detail,
 * page, author, sign-in, finish and dim handling. The activity listens to the application's
 * PhotoCache from onCreate to onDestroy, and cache changes or load failures go through
 * refreshLogin.
 */
package com.quabevik.aqua.launcher.app.homepacktimeline;

import android.animation.Animator;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevik.common.art.ActivityResultTemplateAppCompatActivity;
import app.fenrevio.PhotoCache;
import ads.banner.MiscUtils;
import shorturl.ShortUrlRequest;
import app.text.TextBuilders;
import app.quasalio.UltTracker;
import app.cache.SequentialWorkExecuter;
import app.cache.SequentialWorkExecuter.WorkListener;
import app.cache.SequentialWorkExecuter.WorkState;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity;
import com.quabevik.aqua.launcher.app.view.ListViewHavingPagedView;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.util.ImageExpander;
import com.quabevik.aqua.launcher.view.PopupLayerView;
import com.quabevik.appwidget.ActionClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.ual.ScreenName;

public class FenrevioTimelineActivity extends ActivityResultTemplateAppCompatActivity implements PhotoCache.Listener {
    public static final int DEFAULT_INDEX = 0;

    public ListViewHavingPagedView fenrevioList;
    public FenrevioTimelineAdapter adapter;
    public View progressBar;
    public View dimView;
    public View errorView;
    public View emptyView;
    public PhotoCache accountState;
    /** The user id accountState held at the last check: accountState is the cache itself. */
    public long shownUserId;
    public FenrevioTimelineDetailView detailView;
    public View commonParent;
    /**
     * Page number that the next scroll-triggered request asks for. Each full reload resets it to 1
     * because the reload itself fetches page 0, so later requests go 1, 2, 3 and so on.
     */
    public int nextPage = DEFAULT_INDEX + 1;
    public View finishButton;
    public FenrevioTimelineShareView shareView;
    /**
     * Footer row that sits in the adapter while another page loads; null when the list has none.
     * removeLoadingItem takes it out and resets it.
     */
    public LoadingFooterRow loadingItem;
    /**
     * Set when onScroll starts a page request; while it is true, onScroll starts no further
     * requests.
     */
    public boolean loadingMore;
    /**
     * Sign-in state last applied. Written by refreshLogin and also by each completed load from the
     * result's key_is_login value.
     */
    public boolean loggedIn;
    /**
     * The sign-in row last appended, kept so the next signed-out load can remove it before adding
     * a new one.
     */
    public SignInRowBinder loginPrompt;
    /**
     * True from the start of loadHomepacks until its callback completes or fails; a call made
     * meanwhile returns at once.
     */
    public boolean loading;
    /**
     * Taken from key_total_page_count, or 0 when absent; onScroll compares it with the list's row
     * count.
     */
    public long totalPageCount;
    public ImageExpander imageExpander;

    public enum ContentsAction {
        SHARE, DETAIL, HOMEPACKBUZZ_PAGE, AUTHOR_HOMEPAGE;
    }

    public enum SignAction {
        SIGNIN,
        SIGNUP;

    }

    /**
     * Stores the new cache and rechecks sign-in, so a switch of user while this screen is open
     * reloads the list.
     */
    @Override
    public void onCacheChanged(PhotoCache caches) {
        this.accountState = caches;
        refreshLogin(this.accountState);
    }


    /**
     * Reloads only on a transition: signed out to signed in, signed in to signed out, or still
     * signed in with a user id that differs from the one seen at the last check. Repeated calls with
     * no change do nothing.
     */
    public void refreshLogin(final PhotoCache caches) {
        // The old id is saved before shownUserId is overwritten so that the signed-in branch can
        // compare old against new. Example: old id 5 and cache id 7 trigger a reload. With a null
        // cache the id stays the same, so no reload follows from a user change.
        long lastUserId = shownUserId;
        if (caches != null) {
            shownUserId = caches.getUserId();
        }
        if (LauncherApplication.getInstance2().getHomepackbuzzClient().isLoggedIn()) {
            if (!loggedIn) {
                loggedIn = true;
                loadHomepacks();
            } else {
                if (accountState != null && lastUserId != shownUserId) {
                    loadHomepacks();
                }
            }
        } else {
            if (loggedIn) {
                loggedIn = false;
                loadHomepacks();
            }
        }
    }

    /**
     * Content rows carry an ActionTag holding the item and the action, sign-in rows carry a
     * SignAction, and the remaining views are matched by identity.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Object object = view.getTag();
            if (object instanceof FenrevioItem.ActionTag) {
                final FenrevioItem item = ((FenrevioItem.ActionTag) view.getTag()).item;
                final ContentsAction action = ((FenrevioItem.ActionTag) view.getTag()).action;

                switch (action) {
                    case SHARE:
                        FenrevioTimelineActivity.startShare(FenrevioTimelineActivity.this, item);
                        break;

                    case DETAIL:
                        // DETAIL expects a FrameLayout whose first child is the thumbnail, inside
                        // a FenrevioTimelinePagedView. A tap before the thumbnail has a drawable
                        // is ignored.
                        FrameLayout layout = (FrameLayout) view;
                        final ImageView imageSrc = (ImageView) layout.getChildAt(0);
                        if (imageSrc.getDrawable() == null) {
                            return;
                        }
                        FenrevioTimelinePagedView parent = (FenrevioTimelinePagedView) view.getParent();
                        // The tapped view's position in its pager becomes the detail page. All
                        // screenshots are copied first, so the positions line up.
                        int i = parent.indexOfChild(view);
                        detailView.setChildrenBitmap(parent);
                        ImageView dest = (ImageView) detailView.screenshotContainer.getChildAt(i);
                        detailView.setScreenshotIndex(i);
                        // Posting to dest runs FenrevioTimelineTask on a later pass of the UI
                        // message queue, after this click handler has returned.
                        dest.post(new FenrevioTimelineTask(FenrevioTimelineActivity.this, layout, imageSrc, dest, parent, item, 0));
                        break;

                    case HOMEPACKBUZZ_PAGE:
                        openFenrevioPage(FenrevioTimelineActivity.this, item.fenrevioId);
                        break;

                    case AUTHOR_HOMEPAGE: {
                        FenrevioAuthor author = item.author;
                        if (author != null) {
                            HomepackbuzzActivity.Launcher.showDelayed(FenrevioTimelineActivity.this, detailView, author.getUserName(), null);
                        }
                        break;
                    }
                }


            } else if (object instanceof SignAction) {
                SignAction action = (SignAction) object;
                // Only SIGNIN opens anything; a SIGNUP tag falls through with no effect.
                switch (action) {
                    case SIGNIN:
                        HomepackbuzzActivity.Launcher.openLogin(FenrevioTimelineActivity.this);
                        break;
                }

            } else {
                // target is not content ( e.g. finish button )
                if (view == finishButton) {
                    FenrevioTimelineActivity.this.finish();

                } else if (view == dimView) {
                    hideShareView();
                }
            }

        }
    };

    /**
     * Hides the share panel, closes the soft keyboard attached to its window, then fades the dim.
     * It does nothing when the panel is already hidden, so repeated back presses or dim taps are
     * harmless.
     */
    public final void hideShareView() {
        if (shareView.getVisibility() == View.VISIBLE) {
            shareView.setVisibility(View.INVISIBLE);
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(shareView.getWindowToken(), 0);
            hideDim();
        }
    }

    public final void hideDim() {
        dimView.animate().alpha(0f).setListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener stays on dimView's animator until removed. Clearing it here keeps a
                // later fade-in of dimView from being hidden when that animation ends.
                dimView.animate().setListener(null);
                dimView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        }).start();
    }

    /**
     * Static so the detail view can also start a share. It dims the screen to 0.8 alpha, shows
     * progress, then requests a short URL for the fenrevio. ShortUrlCallback receives the id and
     * icon URLs.
     */
    public static void startShare(FenrevioTimelineActivity activity, FenrevioItem item) {
        activity.dimView.setVisibility(View.VISIBLE);
        MiscUtils.fadeView(activity.dimView, 0.8f);

        activity.progressBar.setVisibility(View.VISIBLE);

        final long fenrevioId = item.fenrevioId;
        final Set<String> myIconUrls = item.myIconUrls;

        SequentialWorkExecuter executer = new SequentialWorkExecuter();
        executer.addWork(new ShortUrlRequest(fenrevioId));
        executer.workListener = new ShortUrlCallback(activity, fenrevioId, myIconUrls);
        executer.execute();
    }

    public static void openFenrevioPage(FenrevioTimelineActivity activity, long fenrevioId) {
        // Builds a relative page path; for example, fenrevioId 42 gives "/fenrevio/42".
        HomepackbuzzActivity.Launcher.showDelayed(activity, activity.detailView, TextBuilders.concatLong("/fenrevio/", fenrevioId), null);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fenrevio_timeline_activity);

        dimView = findViewById(R.id.dim);

        TextView labelView = (TextView) findViewById(jp.co.weltalin.android.customlog.R.id.title);
        labelView.setText(R.string.downloaded_fenrevio_history);

        finishButton = findViewById(R.id.finish);

        shareView = (FenrevioTimelineShareView) findViewById(R.id.share_dl_fenrevio);
        shareView.setActivity(this);

        detailView = (FenrevioTimelineDetailView) findViewById(R.id.carddetail);

        commonParent = findViewById(R.id.common_parent);
        fenrevioList = (ListViewHavingPagedView) findViewById(R.id.fenrevio_list);
        fenrevioList.setOverScrollMode(View.OVER_SCROLL_NEVER);

        progressBar = findViewById(R.id.progressbar);
        PopupLayerView popupLayerView = (PopupLayerView) findViewById(R.id.popuplayer);
        finishButton.setOnClickListener(itemClickListener);

        errorView = findViewById(R.id.error_view);
        emptyView = findViewById(R.id.empty_view);
        errorView.setOnClickListener(new ActionClickListener(this, 11));


        dimView.setOnClickListener(itemClickListener);

        accountState = LauncherApplication.getInstance2().photoCache;
        // Seeds shownUserId with the current user, so the first refreshLogin compares against this
        // user and does not reload unless the user changes.
        shownUserId = accountState.getUserId();
        accountState.addListener(this);
        loadHomepacks();

        UltTracker.logViewForType(this, UltConst.PageType.FENREVIO_TIMELINE);
        ScreenName.DOWNLOAD_HISTORY.sendLog();
    }

    @Override
    public void onDestroy() {
        if (accountState != null) {
            synchronized (accountState) {
                accountState.listeners.remove(this);
            }
            accountState = null;
        }
        super.onDestroy();
        UltTracker.clearSender(UltConst.PageType.FENREVIO_TIMELINE);
    }

    /**
     * Full reload: it hides the list and the error and empty views, shows progress, and fetches
     * page 0. The callback rebuilds the adapter from scratch.
     */
    public final void loadHomepacks() {
        if (loading) {
            return;
        }
        loading = true;
        nextPage = DEFAULT_INDEX + 1;
        progressBar.setVisibility(View.VISIBLE);
        fenrevioList.setVisibility(View.INVISIBLE);
        errorView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.INVISIBLE);

        WorkListener callback = new WorkListener() {
            @Override
            public void onComplete(WorkState result) {
                fenrevioList.setVisibility(View.VISIBLE);
                hideProgress(FenrevioTimelineActivity.this);
                // Every value is read by key from result.results. With a null map, items is null,
                // the page count is 0 and the user counts as signed out.
                List<TimelineRow> items = (List<TimelineRow>) (result.results == null ? null : result.results.get("key_dl_fenrevio_result"));
                Long pageCount = (Long) (result.results == null ? null : result.results.get("key_total_page_count"));
                totalPageCount = pageCount == null ? 0 : pageCount;
                Boolean signedResult = (Boolean) (result.results == null ? null : result.results.get("key_is_login"));
                // A missing key_is_login value counts as signed out.
                boolean signed = signedResult != null && signedResult;

                // A new adapter is built on every load and is given the row classes this list can
                // hold: loading footer, fenrevio item and sign-in row.
                adapter = new FenrevioTimelineAdapter(FenrevioTimelineActivity.this, items, itemClickListener, LoadingFooterRow.class, FenrevioItem.class, SignInRowBinder.class);
                fenrevioList.setRecyclerListener(adapter);
                fenrevioList.setAdapter(adapter);

                loggedIn = signed;
                if (signed) {
                    if (items.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    // Set again on every signed-in load. A signed-out load does not replace it.
                    fenrevioList.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            // A request is due when the last row is in view and totalPageCount
                            // exceeds the row count. Example: 20 rows, first visible 12, 8
                            // visible, totalPageCount 50 gives 12+8 == 20 and 50 > 20, so the next
                            // page is requested.
                            boolean lastItem = totalItemCount > 0 && totalPageCount > totalItemCount && totalItemCount == firstVisibleItem + visibleItemCount;
                            if (lastItem && !loadingMore) {
                                loadingMore = true;

                                // The footer is added only once and stays while loadingItem is
                                // set.
                                if (loadingItem == null) {
                                    loadingItem = new LoadingFooterRow();
                                    adapter.items.add(loadingItem);
                                    adapter.notifyDataSetChanged();
                                }

                                // Passes the current nextPage, then increments it for the
                                // following request.
                                FenrevioTimelineLoader loader = new FenrevioTimelineLoader(FenrevioTimelineActivity.this, nextPage++);
                                loader.loadTimeline(new LoadFenrevioCallback(FenrevioTimelineActivity.this));

                            }

                        }
                    });
                } else {
                    // The previous prompt is removed first, so the list never holds two sign-in
                    // rows.
                    if (loginPrompt != null) {
                        adapter.items.remove(loginPrompt);
                        adapter.notifyDataSetChanged();
                    }
                    loginPrompt = new SignInRowBinder();
                    adapter.items.add(loginPrompt);
                    adapter.notifyDataSetChanged();
                }
                loading = false;
            }

            @Override
            public void onError(Throwable e) {
                fenrevioList.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.VISIBLE);
                hideProgress(FenrevioTimelineActivity.this);
                adapter = new FenrevioTimelineAdapter(FenrevioTimelineActivity.this, new ArrayList<TimelineRow>(), itemClickListener, TimelineRow.class);
                fenrevioList.setAdapter(adapter);
                loading = false;
            }
        };

        FenrevioTimelineLoader loader = new FenrevioTimelineLoader(FenrevioTimelineActivity.this, 0);
        loader.loadTimeline(callback);
    }

    @Override
    public void onBackPressed() {
        // Back closes the share panel first, then collapses the detail view through imageExpander,
        // and only after that leaves the activity.
        if (shareView.getVisibility() == View.VISIBLE) {
            hideShareView();

        } else if (detailView.getVisibility() == View.VISIBLE) {
            imageExpander.expand();

        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onLoadFailed() {
        refreshLogin(accountState);
    }

    public static void hideProgress(FenrevioTimelineActivity hold) {
        hold.progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Takes the footer row out of the list and resets loadingItem, so the next page request adds a
     * fresh one. Does nothing when no footer is shown.
     */
    public static void removeLoadingItem(FenrevioTimelineActivity activity) {
        if (activity.loadingItem != null) {
            activity.adapter.items.remove(activity.loadingItem);
            activity.adapter.notifyDataSetChanged();
            activity.adapter.notifyDataSetChanged();
            activity.loadingItem = null;
        }
    }

    @Override
    public void onLoadStarted() {
    }

    public static interface ActionListener {
    }

    /** An image load of a timeline row that can be cancelled when the row is recycled. */
    public interface ImageLoaderTask {
        void cancel();
    }

    public static interface ResultListener {
    }
}
