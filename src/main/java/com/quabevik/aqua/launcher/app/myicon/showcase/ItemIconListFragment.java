/*
 * Base of an icon chooser page. onCreateView reads the fragment arguments into shared fields,
 * inflates the page and starts an ItemListLoader, whose LoadCallback sends a result to showItems
 * or an error to showError. Those two switch visibility among the list, the loading view and the
 * empty container, then pass control to subclass hooks; the subclasses also supply the loading
 * callback and the row adapter. The fields set by setArgumentsParams and loadListItems must exist
 * before reloadItems, loadItems or setSelectionEnabled run. Each new load cancels the previous
 * loader's job, and onDestroy cancels the last one.
 */
package com.quabevik.aqua.launcher.app.myicon.showcase;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.myicon.UsedIcon;
import com.quabevik.aqua.launcher.app.myicon.UsedPanelIcon;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.BackgroundSourceInfo;
import com.quabevik.aqua.launcher.model.ImageData;
import com.quabevik.common.ui.view.ProgressButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;

import app.fenrevio.icons.IconManager;
import app.fenrevio.icons.ImageUris;
import kotlinx.coroutines.Job;

public abstract class ItemIconListFragment extends Fragment {
    public final static int INITIAL_VALUE = 0;
    public ViewGroup emptyContainer;
    public ListView listView;
    public View loadingView;
    /**
     * Stays null until setArgumentsParams runs. Until then isEditMode reports false, and
     * setSelectionEnabled cannot be called.
     */
    public AbsListItem.ListItemContext selectionManager;
    public List<UsedIcon> usedIcons;
    public String originIcon;
    public String customIcon;
    public String customAnimatedIcon;
    public String iconType;
    public IconManager iconRepository;
    public AbsListItem.OnItemImageClickListener adapterCallback;
    /**
     * Holds only the latest loader, because every load replaces it.
     */
    public ItemListLoader loader;

    /**
     * Supplied by the subclass for each load. The same instance goes to the loader and later back
     * to onLoadingComplete or onLoadingFailed.
     */
    public interface ListLoadingCallback {
        Throwable getError();

        List<AbsListItem> getItems();

        void setError(Throwable error);
    }

    /**
     * The loader reports through this. Both load methods route onLoaded to showItems and onError
     * to showError.
     */
    public interface LoadCallback {
        void onLoaded(final List<AbsListItem> iconItemHolders);
        void onError(Throwable error);
    }

    public abstract EditableImageItem getListEditableItem();
    public abstract boolean isSelectable();
    protected abstract void onLoadingFailed(Throwable error,  ViewGroup container, ListLoadingCallback callback);
    protected abstract ListLoadingCallback getItemListLoadingCallback();
    protected abstract void onLoadingComplete(final ListView listView, final ListLoadingCallback callback);
    protected abstract  ListItemAdatper createItemAdatper(List<AbsListItem> items, final ListLoadingCallback callback);

    /**
     * Outside edit mode a tapped icon is the pick: the activity applies it. Edit mode leaves the
     * tap to the subclasses' listeners.
     */
    protected AbsListItem.OnItemImageClickListener createDefaultItemClickListener() {
        return new AbsListItem.OnItemImageClickListener() {
            @Override
            public void onItemClicked(View itemView, AbsListItem item, ImageData imageData) {
                final FragmentActivity activity = getActivity();
                // The activity is null once the fragment is detached, and then the tap is dropped.
                // The host must be an ItemIconSelectActivity.
                if (!isEditMode() && imageData != null && activity != null)
                    ((ItemIconSelectActivity) activity).onSelectIconItem(imageData);
            }
        };
    }

    /**
     * Created once on first request and reused afterwards, including by setArgumentsParams.
     */
    public final AbsListItem.OnItemImageClickListener getAdapterCallback() {
        if (adapterCallback == null)
            adapterCallback = createDefaultItemClickListener();
        return adapterCallback;
    }

    /**
     * Returns a new list, so callers may change it without touching usedIcons. Panel icons whose
     * background source has type 1 are dropped, every other entry is kept in order, and a null
     * usedIcons gives an empty list.
     */
    public List<UsedIcon> getUsedIconsExceptEdited() {
        final List<UsedIcon> filteredUsedIcons = new ArrayList<UsedIcon>();

        if (usedIcons != null) {
            for (final UsedIcon usedIcon : usedIcons) {
                if (usedIcon instanceof UsedPanelIcon) {
                    final BackgroundSourceInfo backgroundSource = ((UsedPanelIcon)usedIcon).getBackgroundSourceInfo();
                    if (backgroundSource != null && backgroundSource.getType() == 1)
                        continue;
                }
                filteredUsedIcons.add(usedIcon);
            }
        }

        return filteredUsedIcons;
    }

    @Override
    public void onDestroyView() {
        // listView is assigned in loadListItems during onCreateView, so it is set by the time the
        // view is destroyed. Clearing the adapter makes the list let go of it along with its
        // items.
        final ListItemAdatper adapter = (ListItemAdatper) listView.getAdapter();
        if (adapter != null) {
            listView.setAdapter(null);
        }

        super.onDestroyView();
    }

    /**
     * Does nothing while the fragment is detached. Otherwise the host must be an
     * ItemIconSelectActivity.
     */
    public void updateActionBarStateByCurFragment() {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            ((ItemIconSelectActivity) activity).updateEditMenuForCurrent();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (loader != null) {
            final Job job = loader.job;
            if (job != null) {
                // Only the most recently created loader is held, since loadItems and loadListItems
                // each replace it.
                job.cancel((CancellationException) null);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static void showItems(ItemIconListFragment fragment, final List<AbsListItem> items, final View loadingView, final ListView listView, final View emptyContainer, final ListLoadingCallback callback) {
        ListItemAdatper adapter = fragment.createItemAdatper(items, callback);
        listView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        emptyContainer.setVisibility(View.GONE);
        listView.setAdapter(adapter);
        // Registered as the recycler listener too, so its onMovedToScrapHeap releases the item of
        // each row that scrolls off.
        listView.setRecyclerListener(adapter);
        fragment.onLoadingComplete(listView, callback);
    }

    /**
     * Clears the adapter and shows the empty container before the hook runs. That way
     * onLoadingFailed can fill the container, for example through showErrorView.
     */
    public static void showError(ItemIconListFragment fragment, final Throwable error, View loadingView, ListView listView, ViewGroup emptyContainer, final ListLoadingCallback callback) {
        listView.setAdapter(null);
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        emptyContainer.setVisibility(View.VISIBLE);
        fragment.onLoadingFailed(error, emptyContainer, callback);
    }

    /**
     * getArguments must be non-null here, or the first bundle access fails.
     */
    protected void setArgumentsParams() {

        final Bundle bundle = getArguments();

        try {
            // If the stored value is not an ArrayList, the cast fails and the exception is
            // swallowed. usedIcons then stays null and is replaced below by an empty list.
            usedIcons = (ArrayList<UsedIcon>) bundle.getSerializable("arg_used_icons");
        } catch (ClassCastException e) {
        }

        if (usedIcons == null)
            usedIcons = new ArrayList<UsedIcon>();

        originIcon = bundle.getString("arg_cur_origin_icon");
        customIcon = bundle.getString("arg_cur_custom_icon");
        customAnimatedIcon = bundle.getString("arg_cur_custom_animated_icon");
        // The chooser shows item icons unless a page is given another type (panel backgrounds).
        iconType = bundle.getString("arg_icon_type", ImageUris.presetType);

        iconRepository = LauncherApplication.getInstance().getIconManager();
        // The lazily created click listener is shared through this context. Later calls to
        // getAdapterCallback return the same instance.
        selectionManager = new AbsListItem.ListItemContext(getActivity(), iconRepository, iconType, getAdapterCallback());
        selectionManager.setUsedIcons(usedIcons);
    }

    public void setSelectionEnabled(boolean selectionEnabled) {
        selectionManager.setEditMode(selectionEnabled);
        // The rows draw their checks by the mode.
        if (listView != null && listView.getAdapter() instanceof ListItemAdatper)
            ((ListItemAdatper) listView.getAdapter()).notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return selectionManager != null && selectionManager.isEditMode();
    }

    public ListView getListView() {
        return listView;
    }

    public String getIconType() {
        return iconType;
    }

    public IconManager getIconManager() {
        return iconRepository;
    }

    public AbsListItem.ListItemContext getItemContext() {
        return selectionManager;
    }

    public String getCurOriginIconUri() {
        return originIcon;
    }

    public String getCurCustomIconUri() {
        return customIcon;
    }

    /**
     * Needs the views captured by loadListItems. Whatever empty or error view was showing is
     * removed, and list and empty container become INVISIBLE, so they keep their layout space
     * while only the loading view shows.
     */
    public void reloadItems() {

        emptyContainer.removeAllViews();
        listView.setVisibility(View.INVISIBLE);
        emptyContainer.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);

        loadItems();
    }

    /**
     * Unlike loadListItems, these callbacks read the view fields at the moment results arrive, not
     * values captured when the load starts.
     */
    public void loadItems() {

        final ListLoadingCallback callback = getItemListLoadingCallback();
        // The check runs before any cancel, so a null callback throws and leaves the previous load
        // running.
        if (callback == null)
            throw new IllegalArgumentException("ListLoadingCallback can't not be null!!");

        // The old job is cancelled before the field is overwritten. After that it could no longer
        // be reached here or from onDestroy.
        if (loader != null && loader.job != null)
            loader.job.cancel((CancellationException) null);

        loader = new ItemListLoader(callback, new LoadCallback() {

            @Override
            public void onLoaded(List<AbsListItem> iconItemHolders) {
                showItems(ItemIconListFragment.this, iconItemHolders, loadingView, listView, emptyContainer, callback);
            }

            @Override
            public void onError(Throwable error) {
                showError(ItemIconListFragment.this, error, loadingView, listView, emptyContainer, callback);
            }
        });

        loader.startLoadItem();
    }

    /**
     * Finds the three page views, stores them in the fields and shows only the loading view. The
     * callbacks capture the local references, so they always update this inflated page.
     */
    protected void loadListItems(View view) {

        final View loadingView = view.findViewById(R.id.itemicon_page_loading);
        loadingView.setVisibility(View.VISIBLE);
        this.loadingView = loadingView;

        final ListView listView = (ListView)view.findViewById(R.id.itemicon_page_list);
        listView.setVisibility(View.INVISIBLE);
        this.listView = listView;

        final ViewGroup emptyContainer = (ViewGroup) view.findViewById(R.id.itemicon_page_empty_container);
        emptyContainer.setVisibility(View.INVISIBLE);
        this.emptyContainer = emptyContainer;

        final ListLoadingCallback callback = getItemListLoadingCallback();
        if (callback == null)
            throw new IllegalArgumentException("ListLoadingCallback can't not be null!!");

        if (loader != null && loader.job != null)
            loader.job.cancel((CancellationException) null);

        loader = new ItemListLoader(callback, new LoadCallback() {

            @Override
            public void onLoaded(List<AbsListItem> iconItemHolders) {
                showItems(ItemIconListFragment.this, iconItemHolders, loadingView, listView, emptyContainer, callback);
            }

            @Override
            public void onError(Throwable error) {
                showError(ItemIconListFragment.this, error, loadingView, listView, emptyContainer, callback);
            }
        });

        loader.startLoadItem();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Arguments are read first because loadListItems starts loading immediately.
        setArgumentsParams();

        final View view = inflater.inflate(R.layout.itemicon_page, container, false);

        loadListItems(view);

        return view;
    }

    /**
     * A titleResId of 0, as for LocalIcon and UsedIcon, means showErrorView shows no title.
     */
    public enum ErrorTap {
        LocalIcon(0),
        UsedIcon(0),
        RecommandedIcon(R.string.itemicon_network_connection_error_msg_recommand_title),
        DownloadedIcon(R.string.itemicon_network_connection_error_msg_download_title),
        BuzzedIcon(R.string.itemicon_network_connection_error_msg_buzz_title);

        final public int titleResId;

        private ErrorTap(int titleResId) {
            this.titleResId = titleResId;
        }
    }

    /**
     * 아이콘 목록을 불러오다가 에러발생하는 경우에 에러설명과 재진하기버탄을 보여준다.
     */
    public enum ErrorType {
        NetworkDisconnect(R.drawable.noti_icon_1, R.string.itemicon_network_connection_error_msg, R.string.itemicon_network_error_retry_button_title),
        /**
         * A button text id of 0 means showErrorView shows no retry button for this type.
         */
        ServerChecking(R.drawable.noti_icon_2, R.string.error_msg_service_unavailable, 0),
        ServerNotResponse(R.drawable.noti_icon_3, R.string.error_msg_server_not_response, R.string.itemicon_error_retry_button_title),
        ServerUnknownError(R.drawable.noti_icon_3, R.string.error_msg_unknown, R.string.itemicon_error_retry_button_title);

        final public int imageResId;
        final public int errorMessageResId;
        final public int buttonTextResId;

        private ErrorType(final int imageResId, final int errorMessageResId, final int buttonTextResId) {
            this.imageResId = imageResId;
            this.errorMessageResId = errorMessageResId;
            this.buttonTextResId = buttonTextResId;
        }
    }

    /**
     * Shows the empty container with list and loading view hidden. The tab's layout is inflated
     * and attached into container, which may differ from emptyContainer. A layout id of 0 changes
     * visibility only and adds no content.
     */
    public void showEmptyTab(final Context context, final ViewGroup container, final EmptyTab emptyTab) {
        if (emptyContainer != null)
            emptyContainer.removeAllViews();

        if (listView != null)
            listView.setVisibility(View.INVISIBLE);

        if (this.emptyContainer != null)
            emptyContainer.setVisibility(View.VISIBLE);

        if (this.loadingView != null)
            this.loadingView.setVisibility(View.INVISIBLE);

        if (emptyTab.getLayoutResId() != 0) {
            LayoutInflater.from(context).inflate(emptyTab.getLayoutResId(), container);

            final TextView buttonView = (TextView) container.findViewById(R.id.itemicon_homepackbuzz_button);
            // Layouts without this button are shown as they are, with no click handling.
            if (buttonView == null)
                return;
            buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host must be an ItemIconSelectActivity while the button can be tapped.
                    emptyTab.sendUltClickedFenrevioBuzz(context);
                    ((ItemIconSelectActivity) getActivity()).showHomepackbuzz(null);
                }
            });
        }
    }

    /**
     * The resources come from errorType and errorTab, with two overrides: ServerChecking drops the
     * title and LocalIcon drops the retry button. Each id that ends up 0 hides its view. For
     * example, DownloadedIcon with ServerNotResponse shows image, download title, message and
     * retry button. LocalIcon with NetworkDisconnect shows only image and message.
     */
    public void showErrorView(final Context context, final ViewGroup container, final ErrorTap errorTab, final ErrorType errorType) {
        if (emptyContainer != null)
            emptyContainer.removeAllViews();

        if (listView != null)
            listView.setVisibility(View.INVISIBLE);

        if (this.emptyContainer != null)
            emptyContainer.setVisibility(View.VISIBLE);

        if (this.loadingView != null)
            this.loadingView.setVisibility(View.INVISIBLE);

        int imageResId = errorType.imageResId;
        int titleResId = errorTab.titleResId;
        int messageResId = errorType.errorMessageResId;
        int buttonTitleResId = errorType.buttonTextResId;

        if(errorType == ErrorType.ServerChecking) {
            titleResId = 0;
        }

        if (errorTab == ErrorTap.LocalIcon) {
            buttonTitleResId = 0;
        }

        final LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is attached to container, and the lookups below search container for the
        // error view's ids.
        inflater.inflate(R.layout.itemicon_list_error_view, container);

        final ImageView imageView = (ImageView) container.findViewById(R.id.itemicon_error_image);
        if (imageResId != 0)
            imageView.setImageResource(imageResId);
        else
            imageView.setVisibility(View.GONE);

        final TextView titleTextView = (TextView) container.findViewById(R.id.itemicon_error_title);
        if (titleResId != 0)
            titleTextView.setText(titleResId);
        else
            titleTextView.setVisibility(View.GONE);

        final TextView messageTextView = (TextView) container.findViewById(R.id.itemicon_error_message);
        if (messageResId != 0)
            messageTextView.setText(messageResId);
        else
            messageTextView.setVisibility(View.GONE);

        final ProgressButton retryButton = (ProgressButton) container.findViewById(R.id.itemicon_retry_button);
        if (buttonTitleResId != 0) {
            retryButton.setText(buttonTitleResId);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // reloadItems empties emptyContainer and shows the loading view, so the
                    // progress shows only until this view is cleared.
                    retryButton.showProgress();
                    reloadItems();
                }
            });
        } else
            retryButton.setVisibility(View.INVISIBLE);
    }

    /**
     * A header row whose text is set again on every bind, since rows are reused.
     */
    public static class HeaderItem extends AbsListItem {
        public final String headerText;

        public HeaderItem(final String headerText) {
            super(null);
            this.headerText = headerText;
        }

        @Override
        public int getItemLayoutResId() {
            return R.layout.itemicon_list_item_header;
        }

        @Override
        public void onSetupView(final View view, final ViewGroup parent) {
            final TextView textView = (TextView) view.findViewById(R.id.itemicon_list_item_header_text);
            textView.setText(headerText);
        }

    }

    /**
     * Binds the same text view id as HeaderItem but inflates a different layout, so the adapter
     * must list it as its own class.
     */
    public static class RootHeaderItem extends AbsListItem {
        public final String headerText;

        public RootHeaderItem(final String headerText) {
            super(null);
            this.headerText = headerText;
        }

        @Override
        public int getItemLayoutResId() {
            return R.layout.itemicon_list_item_rootfolder_new_header;
        }

        @Override
        public void onSetupView(final View view, final ViewGroup parent) {
            final TextView textView = (TextView) view.findViewById(R.id.itemicon_list_item_header_text);
            textView.setText(headerText);
        }
    }

    /**
     * Only supplies a layout; the row has no data to bind.
     */
    public static class FooterItem extends AbsListItem {
        public FooterItem() {
            super(null);
        }

        @Override
        public int getItemLayoutResId() {
            return R.layout.itemicon_list_item_footer;
        }

        @Override
        public void onSetupView(View view, ViewGroup parent) {

        }
    }

    public static class RootFooterItem extends AbsListItem {
        public RootFooterItem() {
            super(null);
        }

        @Override
        public int getItemLayoutResId() {
            return R.layout.itemicon_list_item_rootfolder_new_footer;
        }

        @Override
        public void onSetupView(View view, ViewGroup parent) {

        }
    }

    /**
     * Assigns view types by the position of each item's exact class in itemClasses. Every class
     * that appears in items must be listed, because indexOf matches the class exactly, so a
     * subclass of a listed class does not count.
     */
    public static class ListItemAdatper extends BaseAdapter implements AbsListView.RecyclerListener {
        public List<AbsListItem> items;
        final public List<Class<? extends AbsListItem>> itemClasses;
        final public LayoutInflater inflater;

        @SafeVarargs
        public ListItemAdatper(final Context context, final List<AbsListItem> items,
                    final Class<? extends AbsListItem>... itemClasses) {
            this.itemClasses = Arrays.asList(itemClasses);
            this.items = items;
            this.inflater = LayoutInflater.from(context);
        }

        public AbsListItem getItemAt(final int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(final int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(final int position) {
            final AbsListItem item = items.get(position);
            return item.getItemId();
        }

        @Override
        public int getItemViewType(final int position) {
            final AbsListItem item = items.get(position);
            // With classes (HeaderItem, FooterItem), a HeaderItem row is type 0 and a FooterItem
            // row is type 1.
            return itemClasses.indexOf(item.getClass());
        }

        @Override
        public int getViewTypeCount() {
            return itemClasses.size();
        }

        public static class ViewHolder {
            public AbsListItem item;
        }

        /**
         * ListView passes back only a view of the same type, so a reused view already has the
         * right layout. onSetupView rebinds on every call, and the holder records the item so the
         * scrap callback can reach it.
         */
        @Override
        public View getView(final int position, View view, final ViewGroup parent) {
            final AbsListItem item = items.get(position);
            if (view == null) {
                final int layoutId = item.getItemLayoutResId();
                view = inflater.inflate(layoutId, parent, false);
            }

            ViewHolder viewHolder = (ViewHolder) view.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder();
                view.setTag(viewHolder);
            }
            item.onSetupView(view, parent);

            getItemViewType(position);

            viewHolder.item = item;

            return view;
        }

        /**
         * Rows without a holder or a bound item are ignored. A row is released once per bind,
         * because the item is cleared afterwards.
         */
        @Override
        public void onMovedToScrapHeap(View view) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            if (viewHolder == null)
                return;
            AbsListItem item = viewHolder.item;
            if (item == null)
                return;

            // the item's onMovedToScrapHeap must call through to its super implementation
            item.performMovedToScrapHeap(view);
            // Clearing the item means a later scrap of this view without a rebind will not notify
            // the old item again.
            viewHolder.item = null;
        }
    }
}
