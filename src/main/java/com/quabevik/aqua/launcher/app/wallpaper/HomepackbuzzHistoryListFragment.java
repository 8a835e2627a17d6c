/*
 * Shows the user's homepack history as a vertical list in which each page merges the download
 * history and the buzz activity into one newest-first list of up to ten entries. The details of
 * those fenrevios are then fetched, and each fenrevio becomes a header item followed by rows of up
 * to three myicon images. LoadingCallbackImpl builds a page through its own
 * MergedPageActivityInfoBuilder, which keeps per-source page counters and leftover entries between
 * calls. Clicking a header inserts or removes its rows in the adapter right after the header's
 * position. A failed load is shown as an empty view, a login prompt or an error view.
 */
package com.quabevik.aqua.launcher.app.wallpaper;

import android.content.Context;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevik.aqua.homepackbuzz.client.api.HomepackbuzzClientApi;
import com.quabevik.aqua.homepackbuzz.client.api.PageRequest;
import com.quabevik.aqua.homepackbuzz.client.api.PageResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.ActivityResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.DetailedFenrevioResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioInfoListResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioInfoResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.MyIconResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.UserResponse;
import com.quabevik.aqua.homepackbuzz.client.error.HttpStatusUnauthorizedException;
import com.quabevik.aqua.homepackbuzz.client.error.ServiceUnavailableException;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.homepacktimeline.FenrevioAuthor;
import com.quabevik.aqua.launcher.app.myicon.showcase.EmptyTab;
import com.quabevik.aqua.launcher.app.homepacktimeline.FenrevioTimelineBitmapLoader;
import app.fenrevio.icons.ImageUris;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.ImageData;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestClientException;

/**
 * Its getters hand the base class the views found in onCreateView, and it supplies the adapter,
 * loading callbacks and failure handling for the history list.
 */
public class HomepackbuzzHistoryListFragment extends WallpaperBrowseListFragment {
    /**
     * These are the adapter's two view types. A fenrevio header uses the first, and every other
     * item is drawn as a group row.
     */
    private static final int TYPE_GROUP_HEADER = 0;
    private static final int TYPE_ITEM_ROW = 1;

    /**
     * These fields stay null until onCreateView has run.
     */
    private RecyclerView recyclerView;
    private View loadingView;
    private ViewGroup emptyView;

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public View getLoadingView() {
        return loadingView;
    }

    @Override
    public ViewGroup getEmptyView() {
        return emptyView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it, because the fragment host attaches the
        // returned view itself.
        View contentView = inflater.inflate(R.layout.wallpaper_browse_homepackbuzz_history_fragment, container, false);
        recyclerView = (RecyclerView)contentView.findViewById(R.id.wallpaper_grid);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // The decoration draws the group separators between rows of the single-column list.
        recyclerView.addItemDecoration(new GroupListLineDecoration(getActivity()));
        recyclerView.setLayoutManager(layoutManager);
        loadingView = contentView.findViewById(R.id.wallpaper_page_loading);
        emptyView = (ViewGroup)contentView.findViewById(R.id.wallpaper_page_empty_container);
        return contentView;
    }

    @Override
    protected WallpaperItemAdatper createItemAdatper(List<WallpaperItem> itemList, PageLoadingCallback listLoadingCallback) {
        // Maps each item to a view type: FenrevioHeaderItem gets a header holder, and any other
        // item is bound through a GroupRowItem holder. The starting total page count is taken from
        // the callback that loaded the first page.
        WallpaperItemAdatper adapter = new WallpaperItemAdatper(getActivity(), itemList, listLoadingCallback.getTotalPageCount(), new WallpaperItemAdatper.ViewTypeMapper() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return viewType == TYPE_GROUP_HEADER ?
                        FenrevioHeaderItem.onCreateViewHolder(parent.getContext(), parent) :
                            GroupRowItem.onCreateViewHolder(parent.getContext(), parent);
            }

            @Override
            public int getItemViewType(WallpaperItem item) {
                return item instanceof FenrevioHeaderItem ? TYPE_GROUP_HEADER : TYPE_ITEM_ROW;
            }
        });

        // Each callback made here owns a fresh MergedPageActivityInfoBuilder with no cached state.
        // So when it is asked for page n, buildPage first rebuilds pages 0 to n-1 so that page n
        // does not repeat entries.
        adapter.setPageableLoadingCallbackFactory(new WallpaperItemAdatper.LoadingCallbackFactory() {
            @Override
            public PageLoadingCallback onCreateLoadingCallback() {
                return createListLoadingCallback();
            }
        });

        return adapter;
    }

    @Override
    protected PageLoadingCallback createListLoadingCallback() {
        // A new instance is returned on every call, so no merge state is shared between callbacks.
        return new LoadingCallbackImpl();
    }

    @Override
    protected void onLoadingComplete(RecyclerView recyclerView, PageLoadingCallback listLoadingCallback) {
        WallpaperItemAdatper fenrevioOwnerItemAdatper = (WallpaperItemAdatper)recyclerView.getAdapter();
        // The endless-scroll listener is attached only once the load has completed.
        recyclerView.addOnScrollListener(fenrevioOwnerItemAdatper.getEndlessListScrollListener());
    }

    @Override
    protected void onLoadingFailed(Throwable e, ViewGroup emptyViewContinaer, PageLoadingCallback listLoadingCallback) {
        final Context context = emptyViewContinaer.getContext();
        // A null error means there was nothing to show, so the empty view for the downloaded-icon
        // tab is used instead of an error view.
        if (e == null) {
            showEmptyIconView(context, emptyViewContinaer, EmptyTab.DOWNLOADED_ICON);
        } else {
            final WallpaperBrowseListFragment.ErrorTap tab = ErrorTap.History;
            final WallpaperBrowseListFragment.ErrorType errorType;
            {
                // Connectivity is checked first, so when the device is offline the exception is
                // never inspected.
                if (!LauncherApplication.isNetworkAvailable(context)) {
                    errorType = ErrorType.NetworkDisconnect;
                } else {
                    // When an upgrade is required, this method returns without showing any view of
                    // its own.
                    if (LauncherApplication.getInstance().checkLauncherUpgradeRequired(e)) {
                        return;
                    }

                    if (e instanceof ServiceUnavailableException) {
                        errorType = ErrorType.ServerChecking;
                    } else if (e instanceof HttpStatusUnauthorizedException) {
                        // An unauthorized response shows a login prompt instead of an error view.
                        showLoginPromotion(context, emptyViewContinaer);
                        return;
                    } else if (e instanceof RestClientException && !(e instanceof ResourceAccessException)) {
                        errorType = ErrorType.ServerNotResponse;
                    } else if (e instanceof ResourceAccessException) {
                        // Socket, timeout and unknown-host causes all count as the server not
                        // responding. Any other cause counts as an unknown error.
                        Throwable cause = e.getCause();
                        if (cause instanceof SocketException) {
                            errorType = ErrorType.ServerNotResponse;
                        } else if (cause instanceof SocketTimeoutException) {
                            errorType = ErrorType.ServerNotResponse;
                        } else if (cause instanceof UnknownHostException) {
                            errorType = ErrorType.ServerNotResponse;
                        } else {
                            errorType = ErrorType.ServerUnknownError;
                        }
                    } else {
                        errorType = ErrorType.ServerUnknownError;
                    }
                }
            }
            // Only branches that set errorType reach this line; the upgrade and login branches
            // have already returned.
            showErrorView(context, emptyViewContinaer, tab, errorType);
        }
    }

    /**
     * One history entry from either source. Entries from both sources are compared by dateCreated
     * and later passed to Calendar.setTimeInMillis, so both sources must give epoch milliseconds.
     */
    static class UserActivityInfo {
        enum Type {
            Download, Buzz
        }
        Type type;
        long fenrevioId;
        long dateCreated;
    }

    /**
     * Produces one page of list items: it merges the two histories, fetches fenrevio details and
     * builds headers and rows from them.
     */
    class LoadingCallbackImpl extends PageLoadingCallback {
        /**
         * Detail fields requested for each fenrevio. The creator, screenshots and myicons are what
         * the rows and headers are built from.
         */
        private static final String PROJECTION = "creator,screenshots,myicons";
        /**
         * The same size is used for each service request and for each merged page.
         */
        private static final int PAGE_COUNT = 10;

        /**
         * Header positions come from the header view's current layout position, and the children
         * go directly after it. Collapsing removes children.size() items at that spot, so it
         * relies on the rows still sitting right after their header, as expanding places them.
         */
        private FenrevioHeaderItem.ChildVisibleUpdateCallback updateCallback = new FenrevioHeaderItem.ChildVisibleUpdateCallback() {
            @Override
            public void onChildExpanded(View headerView, FenrevioHeaderItem headerItem, List<WallpaperItem> children) {
                WallpaperItemAdatper adapter = (WallpaperItemAdatper)recyclerView.getAdapter();
                int headerPosition = recyclerView.getChildLayoutPosition(headerView);
                adapter.appendAt(headerPosition + 1, children);
            }

            @Override
            public void onChildCollapsed(View headerView, FenrevioHeaderItem headerItem, List<WallpaperItem> children) {
                WallpaperItemAdatper adapter = (WallpaperItemAdatper)recyclerView.getAdapter();
                int headerPosition = recyclerView.getChildLayoutPosition(headerView);
                adapter.removeAt(headerPosition + 1, children.size());
            }
        };

        // Merges the download and buzz histories into pages sorted by date, newest first.
        class MergedPageActivityInfoBuilder {

            /**
             * The lhs fields track the download history and the rhs fields track buzz. A value of
             * -1 means no page has been fetched yet, or for lastPage that no merged page has been
             * built.
             */
            int lhsLastPage = -1;
            int rhsLastPage = -1;
            int lastPage = -1;

            /**
             * These caches hold fetched entries that have not yet been placed on a merged page.
             */
            List<UserActivityInfo> lhsCachedList = new ArrayList<UserActivityInfo>();
            List<UserActivityInfo> rhsCachedList = new ArrayList<UserActivityInfo>();
            /**
             * This list is reused and cleared on every buildPage call, so a returned page must be
             * consumed before the next call.
             */
            List<UserActivityInfo> buildList = new ArrayList<UserActivityInfo>();

            /**
             * A negative total means the count is still unknown, which lets the first request
             * through.
             */
            private int downloadTotalPageCount = -1;
            private int buzzTotalPageCount = -1;

            private long downloadTotalElements = 0;
            private long buzzTotalElements = 0;

            public List<UserActivityInfo> buildPage(int page) {
                // Backfills skipped pages. For example, a fresh builder asked for page 2 (lastPage
                // -1) builds pages 0 and 1 first. Their entries are then consumed and the service
                // page counters have advanced before page 2 is built.
                if (page > 0 && lastPage + 1 < page) {
                    for (int i=lastPage + 1; i<page; i++)
                        buildPage(i);
                }

                List<UserActivityInfo> activityList = null;
                List<UserActivityInfo> buzzList = null;
                // At most one service page per source is fetched per call, and only when that
                // source's cache is below PAGE_COUNT and more pages exist. For example, with 4
                // downloads and 12 buzz entries cached, only the download history is fetched. Each
                // source therefore offers at least PAGE_COUNT entries to the merge unless it has
                // run out.
                if (lhsCachedList.size() < PAGE_COUNT && canLoadDownloadList(lhsLastPage + 1)) {
                    lhsLastPage++;
                    activityList = loadDownloadListFromService(lhsLastPage);
                }

                if (rhsCachedList.size() < PAGE_COUNT && canLoadBuzzList(rhsLastPage + 1)) {
                    rhsLastPage++;
                    buzzList = loadBuzzListFromService(rhsLastPage);
                }

                if (activityList != null && !activityList.isEmpty()) {
                    lhsCachedList.addAll(activityList);
                }
                if (buzzList != null && !buzzList.isEmpty()) {
                    rhsCachedList.addAll(buzzList);
                }

                List<UserActivityInfo> sortedList = new ArrayList<UserActivityInfo>(lhsCachedList);
                sortedList.addAll(rhsCachedList);
                // Sorts newest first. Collections.sort is stable, so entries with equal timestamps
                // keep their order, with downloads ahead of buzz entries because downloads were
                // added first.
                Collections.sort(sortedList, new Comparator<UserActivityInfo>() {
                    @Override
                    public int compare(UserActivityInfo lhs, UserActivityInfo rhs) {
                        return lhs.dateCreated > rhs.dateCreated ? -1 : lhs.dateCreated < rhs.dateCreated ? 1 : 0;
                    }
                });

                buildList.clear();
                // Takes up to PAGE_COUNT entries. Each is removed by identity, since equals is not
                // overridden, from whichever cache holds it; the rest stay cached for the next
                // page.
                for (int i=0; i<PAGE_COUNT && i < sortedList.size(); i++) {
                    UserActivityInfo info = sortedList.get(i);
                    lhsCachedList.remove(info);
                    rhsCachedList.remove(info);
                    buildList.add(info);
                }

                // The page is recorded as built even when it came out empty.
                lastPage = page;
                return buildList;
            }

            private boolean canLoadDownloadList(int newPage) {
                // Page indexes start at 0, so with 3 total pages only indexes 0 to 2 can be
                // loaded.
                return downloadTotalPageCount < 0 || newPage < downloadTotalPageCount;
            }

            private boolean canLoadBuzzList(int newPage) {
                return buzzTotalPageCount < 0 || newPage < buzzTotalPageCount;
            }

            /**
             * Fetches one page of downloaded homepacks as Download entries. The totals are
             * overwritten with the latest response's figures.
             */
            public List<UserActivityInfo> loadDownloadListFromService(int pageIndex) {
                List<UserActivityInfo> result = new ArrayList<UserActivityInfo>();
                HomepackbuzzClientApi clientApi = LauncherApplication.getInstance().getHomepackbuzzClient().getApi();
                FenrevioInfoListResponse downloadPageResponse = clientApi.getDownloadedHomepacks(new PageRequest(pageIndex, PAGE_COUNT));

                for (FenrevioInfoResponse fenrevioInfoResponses : downloadPageResponse.getContent()) {
                    long fenrevioId = fenrevioInfoResponses.getFenrevioId();
                    long time = fenrevioInfoResponses.getDateCreated().getTime();
                    UserActivityInfo info = new UserActivityInfo();
                    info.type = UserActivityInfo.Type.Download;
                    info.fenrevioId = fenrevioId;
                    info.dateCreated = time;
                    result.add(info);
                }

                // These totals feed both canLoadDownloadList and the merged page count in
                // getItemList.
                downloadTotalElements = downloadPageResponse.getTotalElements();
                downloadTotalPageCount = downloadPageResponse.getTotalPages();
                return result;
            }

            /**
             * Fetches one page of the user's "buzz" activities as Buzz entries and records that
             * source's totals.
             */
            public List<UserActivityInfo> loadBuzzListFromService(int pageIndex) {
                List<UserActivityInfo> result = new ArrayList<UserActivityInfo>();
                HomepackbuzzClientApi clientApi = LauncherApplication.getInstance().getHomepackbuzzClient().getApi();
                PageResponse<ActivityResponse> activityPageResponse =
                    clientApi.getUserActivities("buzz", new PageRequest(pageIndex, PAGE_COUNT));
                for (ActivityResponse response : activityPageResponse.getContent()) {
                    long fenrevioId = response.getFenrevioId();
                    long time = response.getDateCreated();
                    UserActivityInfo info = new UserActivityInfo();
                    info.type = UserActivityInfo.Type.Buzz;
                    info.fenrevioId = fenrevioId;
                    info.dateCreated = time;
                    result.add(info);
                }

                buzzTotalElements = activityPageResponse.getTotalElements();
                buzzTotalPageCount = activityPageResponse.getTotalPages();
                return result;
            }

            public long getBuzzTotalElements() {
                return buzzTotalElements;
            }

            public long getDownloadTotalElements() {
                return downloadTotalElements;
            }
        }

        private MergedPageActivityInfoBuilder mergedHistoryBuilder = new MergedPageActivityInfoBuilder();

        public LoadingCallbackImpl() {}

        @Override
        public List<WallpaperItem> getItemList() {
            final List<WallpaperItem> itemList = new ArrayList<WallpaperItem>();

            List<UserActivityInfo> mergedActivities = mergedHistoryBuilder.buildPage(getCurPage());
            // The page count is the ceiling of the combined element count over PAGE_COUNT. For
            // example, 23 downloads and 5 buzz entries give 28, so 28 / 10 = 2 with a remainder of
            // 8, which makes 3 pages.
            long totalElement = mergedHistoryBuilder.getBuzzTotalElements() + mergedHistoryBuilder.getDownloadTotalElements();
            int totalPageCount = (int)(totalElement / PAGE_COUNT);
            if (totalElement % PAGE_COUNT != 0)
                totalPageCount++;

            HomepackbuzzClientApi clientApi = LauncherApplication.getInstance().getHomepackbuzzClient().getApi();
            // For an empty page, no detail request is made; the empty list is returned with the
            // total still set.
            if (!mergedActivities.isEmpty()) {
                List<Long> fenrevioIds = new ArrayList<Long>();
                for (UserActivityInfo activity : mergedActivities)
                    fenrevioIds.add(activity.fenrevioId);
                // Responses are paired with mergedActivities by index through itemCount. This
                // relies on the service returning one detail per id, in the order requested.
                List<DetailedFenrevioResponse> fenrevioDetailListRes = clientApi.getDetailedFenrevio(fenrevioIds, PROJECTION);

                int itemCount = 0;
                for (DetailedFenrevioResponse response : fenrevioDetailListRes) {
                    List<WallpaperItem> groupItems = new ArrayList<WallpaperItem>();

                    List<ImageData> bgImageDatas = new ArrayList<ImageData>();
                    long fenrevioId = response.getId();
                    // Only myicons of type 1 are kept, grouped three to a row. For example, 7 such
                    // icons give rows of 3, 3 and 1.
                    for (MyIconResponse myIconResponse : response.getMyicons()) {
                        if (myIconResponse.getType() != 1)
                            continue;

                        ImageData imageData = new ImageData();
                        // The image URI is the myicon base URI with the icon id as its path.
                        imageData.setUri(ImageUris.myIconUri.buildUpon().path("" + myIconResponse.getId()).build().toString());
                        imageData.setWidth(myIconResponse.getWidth());
                        imageData.setHeight(myIconResponse.getHeight());
                        imageData.setDpi(myIconResponse.getDpi());
                        imageData.setType("" + myIconResponse.getType());
                        imageData.setContentType("myicon");
                        imageData.setProhibited(myIconResponse.isProhibited());
                        bgImageDatas.add(imageData);

                        // A full row is emitted as soon as three images are collected, and the
                        // buffer is cleared for the next row.
                        if (bgImageDatas.size() == 3) {
                            ImageData[] imageDataArray = new ImageData[bgImageDatas.size()];
                            WallpaperItem item = new GroupRowItem(HomepackbuzzHistoryListFragment.this.getItemContext(), fenrevioId, bgImageDatas.toArray(imageDataArray));
                            WallpaperItem.updateFenrevioScreenUrls(item, response);
                            groupItems.add(item);
                            bgImageDatas.clear();
                        }
                    }

                    // This emits the last, partial row when the icon count is not a multiple of
                    // three.
                    if (!bgImageDatas.isEmpty()) {
                        ImageData[] imageDataArray = new ImageData[bgImageDatas.size()];
                        WallpaperItem item = new GroupRowItem(HomepackbuzzHistoryListFragment.this.getItemContext(), fenrevioId, bgImageDatas.toArray(imageDataArray));
                        WallpaperItem.updateFenrevioScreenUrls(item, response);
                        groupItems.add(item);
                        bgImageDatas.clear();
                    }

                    // A fenrevio with no type-1 icons gets no header and no rows.
                    if (!groupItems.isEmpty()) {
                        FenrevioAuthor author = null;
                        UserResponse userInfoResponse = response.getCreator();
                        if (userInfoResponse != null) {
                            author = new FenrevioAuthor();
                            author.setPhotoUrl(userInfoResponse.getLoginPhotoUrl());
                            // The full name is passed through Html.fromHtml, so entities and
                            // markup end up as plain text.
                            author.setFullName(Html.fromHtml(userInfoResponse.getFullName()).toString());
                            author.setHomepageUrl(userInfoResponse.getHomepage());
                            author.setUserName(userInfoResponse.getUserName());
                        }

                        // The header takes the matching activity for its date and type line.
                        WallpaperItem headerItem = new FenrevioHeaderItem(HomepackbuzzHistoryListFragment.this.getItemContext(), author, mergedActivities.get(itemCount), groupItems, updateCallback);

                        for (int i=0; i<groupItems.size(); i++) {
                            GroupRowItem item = (GroupRowItem)groupItems.get(i);
                            // A fenrevio with a single row marks that row as both first and last.
                            item.setPositionInGroup(i == 0, i == groupItems.size() - 1);
                        }
                        itemList.add(headerItem);
                        itemList.addAll(groupItems);
                    }
                    // Advances even when the fenrevio produced no rows, so later responses still
                    // match their activity.
                    itemCount++;
                }
            }

            // The total page count is set on every call, including when the page is empty.
            setTotalPageCount(totalPageCount);
            return itemList;
        }
    }

    /**
     * A list header for one fenrevio that shows the author and the date and type of the activity.
     * Clicking it shows or hides the fenrevio's rows through the callback.
     */
    public static class FenrevioHeaderItem extends WallpaperItem {
        public interface ChildVisibleUpdateCallback {
            void onChildExpanded(View headerView, FenrevioHeaderItem headerItem, List<WallpaperItem> children);
            void onChildCollapsed(View headerView, FenrevioHeaderItem headerItem, List<WallpaperItem> children);
        }

        static class ItemViewHolder extends RecyclerView.ViewHolder {
            private ImageView userPhoto;
            private TextView authorName;
            private TextView fenrevioDesc;
            private ImageView expandIndicator;
            private View expandMarker;

            public ItemViewHolder(View itemView) {
                super(itemView);

                userPhoto = (ImageView)itemView.findViewById(R.id.author_photo);
                authorName = (TextView)itemView.findViewById(R.id.author_name);
                fenrevioDesc = (TextView)itemView.findViewById(R.id.fenrevio_desc);
                expandIndicator = (ImageView)itemView.findViewById(R.id.expand_indicator);
                expandMarker = itemView.findViewById(R.id.expand_marker);
            }
        }

        /**
         * This starts as true because getItemList adds the rows right after their header.
         */
        private boolean expanded = true;
        private List<WallpaperItem> childWallpaperItems;
        private ChildVisibleUpdateCallback childVisibleUpdateCallback;

        private FenrevioAuthor author;
        private FenrevioTimelineBitmapLoader authorLoader;
        private UserActivityInfo activityInfo;

        public FenrevioHeaderItem(WallpaperItem.ItemContext itemContext, FenrevioAuthor author, UserActivityInfo activityInfo, List<WallpaperItem> childWallpaperItems, ChildVisibleUpdateCallback callback) {
            super(itemContext, activityInfo.fenrevioId);

            this.childWallpaperItems = childWallpaperItems;
            this.childVisibleUpdateCallback = callback;
            this.activityInfo = activityInfo;
            this.author = author;
            authorLoader = new FenrevioTimelineBitmapLoader();
        }

        public static RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.wallpaper_browse_item_fenrevio_hisotry_header, parent, false);
            return new ItemViewHolder(itemView);
        }

        @Override
        public void onSetupView(final RecyclerView.ViewHolder viewHolder) {
            final ItemViewHolder holder = (ItemViewHolder)viewHolder;
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback is told about the current state before it flips, so collapsing
                    // removes rows that are shown and expanding adds rows that are hidden.
                    if (expanded)
                        childVisibleUpdateCallback.onChildCollapsed(v, FenrevioHeaderItem.this, childWallpaperItems);
                    else
                        childVisibleUpdateCallback.onChildExpanded(v, FenrevioHeaderItem.this, childWallpaperItems);

                    expanded = !expanded;

                    holder.itemView.setSelected(expanded);

                    // A running fade is cancelled first, so a quick second click starts from the
                    // current alpha instead of racing the earlier animation.
                    holder.expandMarker.animate().cancel();
                    holder.expandMarker.animate().alpha(expanded ? 1.0f : 0.0f).start();
                }
            });

            // When a view is rebound, the expanded state is restored without animation, because
            // recycled holders may have been showing another header.
            holder.itemView.setSelected(expanded);

            holder.expandMarker.animate().cancel();
            holder.expandMarker.setAlpha(expanded ? 1.0f : 0.0f);

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(activityInfo.dateCreated);

            Context context = getItemContext().appContext;
            String format = context.getString(R.string.wallpaper_browse_item_fenrevio_header_desc_format);
            String typeString;
            if (activityInfo.type == UserActivityInfo.Type.Download)
                typeString = context.getString(R.string.wallpaper_browse_item_fenrevio_header_type_download);
            else
                typeString = context.getString(R.string.wallpaper_browse_item_fenrevio_header_type_buzz);

            // Calendar.MONTH is zero-based, hence the +1. The format gets year, month, day and the
            // type label, in that order.
            String dateText = String.format(format, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), typeString);
            holder.fenrevioDesc.setText(dateText);

            // The photo is reset to the placeholder at full opacity and tagged with this header's
            // author. This keeps a recycled view from showing the previous header's photo.
            holder.userPhoto.setImageDrawable(getItemContext().getResources().getDrawable(R.drawable.bg_selector_user_photo));
            holder.userPhoto.animate().cancel();
            holder.userPhoto.setAlpha(1.0f);
            holder.userPhoto.setTag(author);

            if (author != null) {
                authorLoader.loadUserPhoto(getItemContext().appContext, author, holder.userPhoto);
                holder.authorName.setText(author.getFullName());
            } else {
                // This label is used when the fenrevio came without a creator.
                holder.authorName.setText("Unknown");
            }
        }

        @Override
        public void onMovedToScrapHeap(RecyclerView.ViewHolder viewHolder) {
            super.onMovedToScrapHeap(viewHolder);
            // The pending photo load is cancelled when the view is recycled.
            authorLoader.clearLoadTask();
        }

    }
}
