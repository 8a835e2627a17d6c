/*
 * Shows a paged list of recommended icons for the app whose icon is being edited, under a header
 * with that app's current icon and title. onCreateView reads the fragment arguments, fills the
 * header, then starts list loading. A loading callback fetches one page of up to PAGE_COUNT icons
 * per getItems call from the remote client API, keyed by the selected icon's fields. It groups
 * them into rows of four and records the server's total page count. The adapter gets a fresh
 * callback seeded with that count, and load failures are mapped to an error view type.
 */
package com.quabevik.aqua.launcher.app.myicon.showcase;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevik.aqua.homepackbuzz.client.api.HomepackbuzzClientApi;
import com.quabevik.aqua.homepackbuzz.client.api.PageRequest;
import com.quabevik.aqua.homepackbuzz.client.api.PageResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.MyIconResponse;
import com.quabevik.aqua.homepackbuzz.client.error.ServiceUnavailableException;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import app.fenrevio.icons.ImageUris;
import com.quabevik.aqua.launcher.app.myicon.SelectedIcon;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.ImageData;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestClientException;

public class RecommandIconListFragment extends ItemIconListFragment {
    /**
     * Page size sent with each recommendation request; a full page of 24 icons fills six rows of
     * four.
     */
    private final static int PAGE_COUNT = 24;

    public static final String ARG_SELECTED_ICON = "arg_selected_icon";
    public static final String ARG_CUR_APP_ORIGIN_TITLE = "arg_cur_app_origin_title";

    private String originAppTitle;
    private String originIconUri;

    private SelectedIcon selectedIcon;

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public EditableImageItem getListEditableItem() {
        return null;
    }

    /**
     * Converts one response page into rows of at most four icons each, in response order; for
     * example 10 icons give rows of 4, 4 and 2, and an empty page gives an empty list.
     */
    private List<NewRecommandedIconRowItems> createRecommandedIconItemRowsList(PageResponse<MyIconResponse> response, AbsListItem.ListItemContext itemContext) {
        List<NewRecommandedIconRowItems> rowItems = new ArrayList<NewRecommandedIconRowItems>();
        List<ImageData> imageDatas = new ArrayList<ImageData>();
        for(MyIconResponse myIconResponse : response.getContent()) {
            ImageData imageData = new ImageData();
            // The URI is the my-icon base URI with its path replaced by the numeric icon id.
            imageData.setUri(ImageUris.myIconUri.buildUpon().path(""+myIconResponse.getId()).build().toString());
            imageData.setWidth(myIconResponse.getWidth());
            imageData.setHeight(myIconResponse.getHeight());
            imageData.setDpi(myIconResponse.getDpi());
            imageData.setType(myIconResponse.getType()+"");
            imageData.setContentType("myicon");
            imageData.setProhibited(myIconResponse.isProhibited());

            imageDatas.add(imageData);
            if (imageDatas.size() >= 4) {
                // The buffer is copied before being handed to the row, because it is cleared and
                // reused for the next row.
                List<ImageData> rowImageDatas = new ArrayList<ImageData>(imageDatas);
                NewRecommandedIconRowItems rowItem = new NewRecommandedIconRowItems(itemContext, rowImageDatas);
                rowItems.add(rowItem);
                imageDatas.clear();
            }
        }
        // Flushes the last row when the icon count is not a multiple of four.
        if (imageDatas.size() > 0) {
            List<ImageData> rowImageDatas = new ArrayList<ImageData>(imageDatas);
            NewRecommandedIconRowItems rowItem = new NewRecommandedIconRowItems(itemContext, rowImageDatas);
            rowItems.add(rowItem);
            imageDatas.clear();
        }
        return rowItems;
    }

    /**
     * Header icon data has width and height -1, meaning unknown size; a null or empty URI gives
     * null, which is passed on to loadIconImage as is.
     */
    private ImageData createImageDataFromUri(String iconUri, String iconType) {
        ImageData imageData = null;
        if (!TextUtils.isEmpty(iconUri)) {
            imageData = new ImageData();
            imageData.setUri(iconUri);
            imageData.setWidth(-1);
            imageData.setHeight(-1);
            imageData.setType(iconType);
        }
        return imageData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Must run first, because the header text and icon below read the title and URI it sets.
        setArgumentsParams();

        View rootView = inflater.inflate(R.layout.itemicon_page_recommend_icons, container, false);
        ImageView iconView = (ImageView)rootView.findViewById(R.id.icon_drawable);
        TextView tv = (TextView)rootView.findViewById(R.id.itemicon_list_item_header_text);
        String iconEditingMsg = tv.getContext().getResources().getString(R.string.item_edit_icon_editing, originAppTitle);
        tv.setText(iconEditingMsg);

        IconThumbnailLoader loader = new IconThumbnailLoader(LauncherApplication.getInstance().getIconManager());
        ImageData imageData = createImageDataFromUri(originIconUri, getIconType());
        loader.loadIconImage(imageData, iconView);

        // The list starts loading only after the header is filled.
        loadListItems(rootView);
        return rootView;
    }

    @Override
    protected void setArgumentsParams() {
        super.setArgumentsParams();

        Bundle bundle = getArguments();
        // The selected icon is required, since every page request reads its fields; without it the
        // fragment fails with IllegalArgumentException.
        selectedIcon = (SelectedIcon)bundle.getParcelable(ARG_SELECTED_ICON);

        if(selectedIcon==null)
            throw new IllegalArgumentException();

        originAppTitle = bundle.getString(ARG_CUR_APP_ORIGIN_TITLE);
        // Original icon URI may be absent, in which case the header icon data is null.
        originIconUri = bundle.getString("arg_cur_origin_icon");
    }

    @Override
    protected ListItemAdatper createItemAdatper(List<AbsListItem> items, ListLoadingCallback loadingCallback) {
        // The cast expects the callback made by getItemListLoadingCallback. The adapter gets a new
        // callback carrying only the total page count, so its page index starts at 0 and it has no
        // stored error.
        ItemListLoadingCallbackImpl listLoadingCallback = (ItemListLoadingCallbackImpl)loadingCallback;
        ItemListLoadingCallbackImpl pageLoadingCallback = new ItemListLoadingCallbackImpl();
        pageLoadingCallback.setTotalPageCount(listLoadingCallback.getTotalPageCount());
        ListItemAdatper adapter = new LoadableListItemAdapter(getActivity(), items, pageLoadingCallback,
                NewRecommandedIconRowItems.class, LoadableListItemAdapter.LoadingListItem.class);
        return adapter;
    }

    @Override
    protected ListLoadingCallback getItemListLoadingCallback() {
        ItemListLoadingCallbackImpl callbackImpl = new ItemListLoadingCallbackImpl();
        // Loading always begins at the first page.
        callbackImpl.setPage(0);
        return callbackImpl;
    }

    @Override
    protected void onLoadingComplete(ListView listView, ListLoadingCallback loadingCallback) {
        // The cast expects the LoadableListItemAdapter built in createItemAdatper; the adapter
        // also handles scroll events, so it is attached only after the first page has loaded.
        LoadableListItemAdapter adapter = (LoadableListItemAdapter)listView.getAdapter();
        listView.setOnScrollListener(adapter);

        updateActionBarStateByCurFragment();
    }

    @Override
    protected void onLoadingFailed(Throwable t, ViewGroup emptyViewContinaer, ListLoadingCallback loadingCallback) {
        Context context = emptyViewContinaer.getContext();
        ErrorTap tap = ErrorTap.RecommandedIcon;
        ErrorType errorType = null;

        // The order of tests matters: a null throwable is an unknown server error, and the offline
        // check comes before any exception type. When an upgrade is required, the method returns
        // without showing an error view or updating the action bar.
        if(t==null) {
            errorType = ErrorType.ServerUnknownError;
        } else if(!LauncherApplication.isNetworkAvailable(context)) {
            errorType = ErrorType.NetworkDisconnect;
        } else if(LauncherApplication.getInstance().checkLauncherUpgradeRequired(t)) {
            return;
        } else if(t instanceof ServiceUnavailableException) {
            errorType = ErrorType.ServerChecking;
        } else if(t instanceof RestClientException && !(t instanceof ResourceAccessException)) {
            errorType = ErrorType.ServerNotResponse;
        } else if(t instanceof ResourceAccessException) {
            Throwable cause = t.getCause();
            // Socket, timeout and unknown-host causes all count as the server not responding; any
            // other cause, including null, is an unknown error.
            if(cause instanceof SocketException)
                errorType = ErrorType.ServerNotResponse;
            else if(cause instanceof SocketTimeoutException)
                errorType = ErrorType.ServerNotResponse;
            else if(cause instanceof UnknownHostException)
                errorType = ErrorType.ServerNotResponse;
            else
                errorType = ErrorType.ServerUnknownError;
        } else {
            errorType = ErrorType.ServerUnknownError;
        }

        showErrorView(context, emptyViewContinaer, tap, errorType);
        updateActionBarStateByCurFragment();
    }

    /**
     * Holds the paging state for one list. setPage picks the page index, and getItems fetches that
     * page and overwrites totalPageCount from the response. The count stays -1 until the first
     * response arrives, and failedCause holds whatever error was last passed to setError.
     */
    class ItemListLoadingCallbackImpl implements LoadableListItemAdapter.PageableLoadingCallback {
        private int loadingPageIndex = 0;
        private int totalPageCount = -1;
        private Throwable failedCause;

        public ItemListLoadingCallbackImpl() {
        }

        @Override
        public List<AbsListItem> getItems() {
            List<AbsListItem> itemList = new ArrayList<AbsListItem>();

            getCurOriginIconUri();
            HomepackbuzzClientApi clientApi = LauncherApplication.getInstance().getHomepackbuzzClient().getApi();

            String componentName = selectedIcon.uriString;
            String intent = selectedIcon.name;
            long backgroundMyiconid = selectedIcon.myiconId;
            long[] myiconIds = selectedIcon.fenrevioIds;
            // The request sends the selected icon's URI string, name, my-icon id and id array,
            // together with the current page index and PAGE_COUNT as the page size.
            PageResponse<MyIconResponse> response = clientApi.getRecommandedMyIcons(componentName, intent, backgroundMyiconid, myiconIds, new PageRequest(loadingPageIndex, PAGE_COUNT));

            AbsListItem.ListItemContext itemContext = getItemContext();
            List<NewRecommandedIconRowItems> rowItems = createRecommandedIconItemRowsList(response, itemContext);
            itemList.addAll(rowItems);

            // Refreshed on every fetch, so the count reflects the latest server response.
            int totalPageCount = response.getTotalPages();
            setTotalPageCount(totalPageCount);

            return itemList;
        }

        @Override
        public void setPage(int page) {
            this.loadingPageIndex = page;
        }

        @Override
        public void setTotalPageCount(int totalPageCount) {
            this.totalPageCount = totalPageCount;
        }

        @Override
        public int getTotalPageCount() {
            return totalPageCount;
        }

        @Override
        public void setError(Throwable t) {
            failedCause = t;
        }

        @Override
        public Throwable getError() {
            return failedCause;
        }
    }
}
