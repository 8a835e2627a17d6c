/*
 * Builds the "my content" wallpaper list: a linear RecyclerView whose rows come from
 * LoadingCallbackImpl.getItemList. That list puts an add-buttons row first, then a My group built
 * from the favorite icon records, then an Etc group queried with a null folder, then one group per
 * user image folder. Each group is a FolderHeaderItem followed by GroupRowItem rows of up to three
 * images. createItemAdatper maps each item class to a view type and maps that type back to the
 * class's view-holder factory. Tapping a header inserts or removes its rows directly below it, so
 * each header's expanded flag must match what the adapter shows.
 */
package com.quabevik.aqua.launcher.app.wallpaper;

import android.content.Context;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import app.fenrevio.icons.ImageUris;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.FavoriteMyIconData;
import com.quabevik.aqua.launcher.model.ImageData;
import com.quabevik.aqua.launcher.model.dao.FavoriteMyIconDao;
import com.quabevik.aqua.launcher.model.dao.ImageDataDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MyContentListFragment extends WallpaperBrowseListFragment {

    /**
     * Set in onCreateView and handed to the base class through the three getters below; they stay
     * null until the view has been created.
     */
    private RecyclerView recyclerView;
    private View loadingView;
    private ViewGroup emptyView;

    /** Told of each image MyWallpaperListFragmentRemoveAction takes off the list. */
    public interface WallpaperRemoveListener {
        void onWallpaperRemoved(ImageData imageData, long itemId);
    }

    public WallpaperRemoveListener removeListener;

    /** The list has no rows left: loads it again, which shows the empty view. */
    public void onListEmpty() {
        refreshListWithLoadingProgress();
    }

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
        View contentView = inflater.inflate(R.layout.wallpaper_browse_mycontent_fragment, container, false);
        // Consume touches so they don't reach views underneath
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        recyclerView = (RecyclerView) contentView.findViewById(R.id.wallpaper_grid);
        // One item per line; each GroupRowItem lays out its own images side by side.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GroupListLineDecoration(getActivity()));
        loadingView = contentView.findViewById(R.id.wallpaper_page_loading);
        emptyView = (ViewGroup) contentView.findViewById(R.id.wallpaper_page_empty_container);
        return contentView;
    }


    @Override
    protected WallpaperItemAdatper createItemAdatper(List<WallpaperItem> items, PageLoadingCallback loadingCallback) {
        // The adapter gets the total page count once, at creation. The two mapper methods must
        // agree: getItemViewType turns an item into a constant, and onCreateViewHolder turns that
        // constant back into the matching class's holder.
        WallpaperItemAdatper adapter = new WallpaperItemAdatper(getActivity(), items, loadingCallback.getTotalPageCount(), new WallpaperItemAdatper.ViewTypeMapper() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // A new item class needs a branch here and in getItemViewType. Without one it
                // falls to TYPE_ITEM_ROW and gets a GroupRowItem holder, and the cast in its
                // onSetupView fails.
                return viewType == TYPE_GROUP_HEADER ? FolderHeaderItem.onCreateViewHolder(parent.getContext(), parent)
                        : viewType == TYPE_ADDBUTTON ? AddButtonItem.onCreateViewHolder(parent.getContext(), parent)
                        : viewType == TYPE_MYFOLDER_HELP ? MyFolderHelpItem.onCreateViewHolder(parent.getContext(), parent)
                        : GroupRowItem.onCreateViewHolder(parent.getContext(), parent);
            }

            @Override
            public int getItemViewType(WallpaperItem item) {
                return item instanceof FolderHeaderItem ? TYPE_GROUP_HEADER
                        : item instanceof AddButtonItem ? TYPE_ADDBUTTON
                        : item instanceof MyFolderHelpItem ? TYPE_MYFOLDER_HELP
                        : TYPE_ITEM_ROW;
            }
        });
        return adapter;
    }

    @Override
    protected PageLoadingCallback createListLoadingCallback() {
        return new MyContentListFragment.LoadingCallbackImpl();
    }

    @Override
    protected void onLoadingComplete(RecyclerView recyclerView, PageLoadingCallback loadingCallback) {
        WallpaperItemAdatper adapter = (WallpaperItemAdatper) recyclerView.getAdapter();
        // The adapter is read back from the RecyclerView, so this must run after the adapter has
        // been set; only then does the endless-scroll listener start watching the list.
        recyclerView.addOnScrollListener(adapter.getEndlessListScrollListener());
    }

    @Override
    protected void onLoadingFailed(Throwable t, ViewGroup emptyViewContinaer, PageLoadingCallback loadingCallback) {
        Context context = emptyViewContinaer.getContext();
        // A null throwable means loading ended with nothing to show, and the container gets the
        // error-or-empty layout with the no-icons message. Any real throwable shows the same
        // LocalIcon and ServerUnknownError view, whatever its kind.
        if(t == null) {
            String msg = getString(R.string.itemicon_select_no_icons_bg);
            if(msg != null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                // Inflated straight into the container, which becomes its parent, so findViewById
                // on the container then finds the text view.
                inflater.inflate(R.layout.itemicon_list_error_or_empty_view, emptyViewContinaer);
                TextView tv = (TextView) emptyViewContinaer.findViewById(R.id.itemicon_error_text);
                tv.setText(msg);
            }
        } else {
            showErrorView(context, emptyViewContinaer, ErrorTap.LocalIcon, ErrorType.ServerUnknownError);
        }
    }

    /**
     * Non-static so it can reach the fragment's recyclerView and activity. getItemList builds the
     * whole list in one call, with no paging of its own.
     */
    class LoadingCallbackImpl extends PageLoadingCallback {

        /**
         * One callback serves every header this instance builds. The header's position is read
         * from the tapped view each time, since earlier inserts and removals shift positions.
         */
        private FolderHeaderItem.FolderHeaderItemCallback folderItemCallback = new FolderHeaderItem.FolderHeaderItemCallback() {
            @Override
            public void onChildExpanded(View headerView, FolderHeaderItem headerItem, List<WallpaperItem> children) {
                WallpaperItemAdatper adapter = (WallpaperItemAdatper) recyclerView.getAdapter();
                // Example: with the header at layout position 4 and three rows, the rows go to
                // positions 5, 6 and 7, directly under it.
                int headerPosition = recyclerView.getChildLayoutPosition(headerView);
                adapter.appendAt(headerPosition + 1, children);
            }

            @Override
            public void onChildCollapsed(View headerView, FolderHeaderItem headerItem, List<WallpaperItem> children) {
                WallpaperItemAdatper adapter = (WallpaperItemAdatper) recyclerView.getAdapter();
                int headerPosition = recyclerView.getChildLayoutPosition(headerView);
                // Removes children.size() items starting just below the header. This is right only
                // while those rows are exactly the ones shown there, which the header's expanded
                // flag tracks.
                adapter.removeAt(headerPosition + 1, children.size());
            }

            @Override
            public void onTrashButtonClicked(View v, FolderHeaderItem item) {
                // Only headers with GroupRowItem children reach the activity. A My group holding
                // just the help item yields no image data, so its trash button does nothing.
                if(!item.getChildrenImageDatas().isEmpty()) {
                    ((WallpaperBrowseActivity) getActivity()).removeMyContent(item);
                }
            }
        };

        @Override
        public List<WallpaperItem> getItemList() {
            // Order of the finished list: the add buttons, the My group, the Etc group, then one
            // group per folder name in the set's iteration order.
            List<WallpaperItem> itemList = new ArrayList<WallpaperItem>();
            // The first listener is for the add-image button and the second for the add-folder
            // button, matching the constructor's argument order.
            AddButtonItem addButtonItem = new AddButtonItem(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WallpaperBrowseActivity activity = (WallpaperBrowseActivity) getActivity();
                    activity.addImageWithPickIntent();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WallpaperBrowseActivity activity = (WallpaperBrowseActivity) getActivity();
                    activity.showBucketSelectDialog();
                }
            });
            itemList.add(addButtonItem);

            loadMyContentItems(itemList);
            loadFolderItems(FolderType.Etc, null, itemList);
            ImageDataDao imageDataDao = getIconManager().dao;
            // Folder names of user-type image records; each gets its own group, and
            // loadFolderItems adds nothing for a folder whose query returns no images.
            Set<String> folders = imageDataDao.getAllFolderNameByContentType(ImageUris.userType, "image");
            for (String folder : folders) {
                loadFolderItems(FolderType.Folder, folder, itemList);
            }

            return itemList;
        }

        /**
         * Looks up each favorite's URI in the image table and cuts the results into rows of three.
         * Unlike loadFolderItems, it always adds a header, falling back to a help row when there
         * are no favorites.
         */
        private void loadMyContentItems(List<WallpaperItem> outItemList) {
            List<WallpaperItem> folderItems = new ArrayList<WallpaperItem>();
            FavoriteMyIconDao favoriteMyIconDao = LauncherApplication.getInstance().getFavoriteMyIconDataDao();
            ImageDataDao imageDataDao = getIconManager().dao;
            List<FavoriteMyIconData> myContentIconList = favoriteMyIconDao.findAll();
            List<ImageData> rowIconList = new ArrayList<ImageData>();
            // The same constant appears in loadFolderItems; both must change together for rows to
            // look alike.
            int numberOfIconsPerRow = 3;
            for (FavoriteMyIconData favoriteData : myContentIconList) {
                ImageData imageData = imageDataDao.findByUri(favoriteData.getUri());
                rowIconList.add(imageData);
                if(rowIconList.size() == numberOfIconsPerRow) {
                    ImageData[] imageDataArray = new ImageData[rowIconList.size()];
                    GroupRowItem item = new GroupRowItem(getItemContext(), 0, rowIconList.toArray(imageDataArray));
                    item.setRemovable(true);
                    rowIconList.clear();
                    folderItems.add(item);
                }
            }
            // The leftover one or two images form a short last row. For example, seven favorites
            // give rows of 3, 3 and 1.
            if(!rowIconList.isEmpty()) {
                ImageData[] imageDataArray = new ImageData[rowIconList.size()];
                GroupRowItem item = new GroupRowItem(getItemContext(), 0, rowIconList.toArray(imageDataArray));
                rowIconList.clear();
                folderItems.add(item);
            }

            if(!folderItems.isEmpty()) {
                FolderHeaderItem rootHeaderItem = new FolderHeaderItem(getItemContext(), folderItems, FolderType.My, null, folderItemCallback);
                // Every row, the short last one included, is marked removable and told whether it
                // is first and/or last in its group. A group with a single row is both.
                for(int i=0; i<folderItems.size(); i++) {
                    GroupRowItem item = (GroupRowItem)folderItems.get(i);
                    item.setRemovable(true);
                    item.setPositionInGroup(i == 0, i == folderItems.size() - 1);
                }
                outItemList.add(rootHeaderItem);
                outItemList.addAll(folderItems);
            } else {
                // With no favorites, the group's only child is a help item whose button opens the
                // recommend screen. It is not a GroupRowItem, so the row loop above is not used on
                // this path.
                folderItems.add(new MyFolderHelpItem(getItemContext(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((WallpaperBrowseActivity)getActivity()).showRecommendFragment();
                    }
                }));
                FolderHeaderItem rootHeaderItem = new FolderHeaderItem(getItemContext(), folderItems, FolderType.My, null, folderItemCallback);
                outItemList.add(rootHeaderItem);
                outItemList.addAll(folderItems);
            }
        }

        /**
         * Uses the same row building as loadMyContentItems, but over images queried by user type,
         * the "image" content type and targetFolder (null for Etc). A query with no results adds
         * no header at all.
         */
        private void loadFolderItems(FolderType folderType, String targetFolder, List<WallpaperItem> outItemList) {
            List<WallpaperItem> folderItems = new ArrayList<WallpaperItem>();
            ImageDataDao imageDataDao = getIconManager().dao;
            List<ImageData> rootFolderIconList = imageDataDao.findByTypesAndFolder(ImageUris.userType, "image", targetFolder);
            List<ImageData> rowIconList = new ArrayList<ImageData>();
            int numberOfIconsPerRow = 3;
            for (ImageData imageData : rootFolderIconList) {
                rowIconList.add(imageData);
                if(rowIconList.size() == numberOfIconsPerRow) {
                    ImageData[] imageDataArray = new ImageData[rowIconList.size()];
                    GroupRowItem item = new GroupRowItem(getItemContext(), 0, rowIconList.toArray(imageDataArray));
                    rowIconList.clear();
                    folderItems.add(item);
                }
            }
            if(!rowIconList.isEmpty()) {
                ImageData[] imageDataArray = new ImageData[rowIconList.size()];
                GroupRowItem item = new GroupRowItem(getItemContext(), 0, rowIconList.toArray(imageDataArray));
                rowIconList.clear();
                folderItems.add(item);
            }

            if(!folderItems.isEmpty()) {
                FolderHeaderItem rootHeaderItem = new FolderHeaderItem(getItemContext(), folderItems, folderType, targetFolder, folderItemCallback);
                for(int i=0; i<folderItems.size(); i++) {
                    GroupRowItem item = (GroupRowItem)folderItems.get(i);
                    item.setRemovable(true);
                    item.setPositionInGroup(i == 0, i == folderItems.size() - 1);
                }
                outItemList.add(rootHeaderItem);
                outItemList.addAll(folderItems);
            }
        }
    }

    enum FolderType {
        My, Etc, Folder
    }

    /**
     * Only their distinctness matters; both methods of the ViewTypeMapper in createItemAdatper
     * share them.
     */
    private static final int TYPE_GROUP_HEADER = 0;
    private static final int TYPE_ITEM_ROW = 1;
    private static final int TYPE_ADDBUTTON = 2;
    private static final int TYPE_MYFOLDER_HELP = 3;

    /**
     * Header of one group: it holds its child rows and an expanded flag. The flag starts true
     * because getItemList places the rows directly after the header, and it lives on the item
     * rather than the holder, so it survives view recycling.
     */
    public static class FolderHeaderItem extends WallpaperItem {

        public interface FolderHeaderItemCallback {

            void onChildExpanded(View headerView, FolderHeaderItem headerItem, List<WallpaperItem> children);

            void onChildCollapsed(View headerView, FolderHeaderItem headerItem, List<WallpaperItem> children);

            void onTrashButtonClicked(View v, FolderHeaderItem item);
        }

        static class ItemViewHolder extends RecyclerView.ViewHolder {

            private ImageView iconView;
            private TextView folderName;
            private TextView folderDesc;
            private ImageView expandIndicator;
            private View trashButton;
            private View expandMarker;

            public ItemViewHolder(View itemView) {
                super(itemView);
                iconView = (ImageView) itemView.findViewById(R.id.folder_icon);
                folderName = (TextView) itemView.findViewById(R.id.folder_name);
                folderDesc = (TextView) itemView.findViewById(R.id.folder_desc);
                expandIndicator = (ImageView) itemView.findViewById(R.id.expand_indicator);
                trashButton = itemView.findViewById(R.id.trash_button);
                expandMarker = itemView.findViewById(R.id.expand_marker);
            }
        }

        public static RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.wallpaper_browse_item_mycontent_header, parent, false);
            return new ItemViewHolder(itemView);
        }

        private List<WallpaperItem> childWallpaperItems;
        private FolderHeaderItemCallback folderItemCallback;
        private boolean expanded = true;
        private FolderType folderType;
        private String folderName;

        public FolderHeaderItem(ItemContext itemContext, List<WallpaperItem> childWallpaperItems, FolderType folderType, String folderName, FolderHeaderItemCallback folderItemCallback) {
            super(itemContext, 0);
            this.childWallpaperItems = childWallpaperItems;
            this.folderItemCallback = folderItemCallback;
            this.folderType =  folderType;
            this.folderName = folderName;
        }

        public FolderType getFolderType() {
            return folderType;
        }

        /**
         * Flattens the image data of GroupRowItem children in row order. Other children, such as
         * the help item, add nothing, so the result can be empty.
         */
        public List<ImageData> getChildrenImageDatas() {
            List<ImageData> childrenDatas = new ArrayList<ImageData>();
            for (WallpaperItem wallpaperItem : childWallpaperItems) {
                if(wallpaperItem instanceof GroupRowItem) {
                    ImageData[] localImageData = ((GroupRowItem) wallpaperItem).getImageDatas();
                    for (ImageData data : localImageData) {
                        childrenDatas.add(data);
                    }
                }
            }
            return childrenDatas;
        }

        @Override
        public void onSetupView(RecyclerView.ViewHolder viewHolder) {
            final ItemViewHolder holder = (ItemViewHolder) viewHolder;
            // Re-set on every bind. It calls the callback with the current state before flipping
            // it, so collapse removes rows that are shown and expand inserts rows that are hidden.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(expanded) {
                        folderItemCallback.onChildCollapsed(v, FolderHeaderItem.this, childWallpaperItems);
                    } else {
                        folderItemCallback.onChildExpanded(v, FolderHeaderItem.this, childWallpaperItems);
                    }
                    expanded = !expanded;
                    holder.itemView.setSelected(expanded);

                    // Cancels a running fade before starting the next, so rapid taps end at the
                    // alpha of the latest state.
                    holder.expandMarker.animate().cancel();
                    holder.expandMarker.animate()
                            .alpha(expanded ? 1.0f : 0.0f)
                            .start();
                }
            });
            holder.itemView.setSelected(expanded);
            // On rebind the alpha is set directly, after cancelling any fade that would otherwise
            // overwrite it later.
            holder.expandMarker.animate().cancel();
            holder.expandMarker.setAlpha(expanded ? 1.0f : 0.0f);

            // My and Etc headers replace the stored name with a string resource. Folder headers
            // keep the folder name given at construction.
            if(folderType == FolderType.Etc) {
                folderName = getItemContext().getString(R.string.wallpaper_browse_mycontent_foldername_etc);
            } else if(folderType == FolderType.My) {
                folderName = getItemContext().getString(R.string.wallpaper_browse_mycontent_foldername_my);
            }

            if(!TextUtils.isEmpty(folderName)) {
                holder.folderName.setVisibility(View.VISIBLE);
                holder.folderName.setText(folderName);
            } else {
                // INVISIBLE rather than GONE keeps the text's space, so the header layout does not
                // shift.
                holder.folderName.setVisibility(View.INVISIBLE);
            }

            int iconResId = 0;
            int descTextResId = 0;
            // Each folder type picks its own icon and description.
            if(folderType == FolderType.My) {
                iconResId = R.drawable.ic_wallpaper_browse_folder_type_my;
                descTextResId = R.string.wallpaper_browse_folder_type_my_desc;
            } else if(folderType == FolderType.Folder) {
                iconResId = R.drawable.ic_wallpaper_browse_folder_type_folder;
                descTextResId = R.string.wallpaper_browse_folder_type_folder_desc;
            } else if(folderType == FolderType.Etc) {
                iconResId = R.drawable.ic_wallpaper_browse_folder_type_etc;
                descTextResId = R.string.wallpaper_browse_folder_type_etc_desc;
            }
            holder.iconView.setImageResource(iconResId);

            String folderDesc = null;
            if(descTextResId != 0) {
                folderDesc = getItemContext().getResources().getString(descTextResId);
            }
            if(!TextUtils.isEmpty(folderDesc)) {
                holder.folderDesc.setVisibility(View.VISIBLE);
                holder.folderDesc.setText(folderDesc);
            } else {
                holder.folderDesc.setVisibility(View.INVISIBLE);
            }
            holder.trashButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    folderItemCallback.onTrashButtonClicked(v, FolderHeaderItem.this);
                }
            });
        }

    }

    /**
     * Row holding the add-image and add-folder buttons. It is built with a null item context, and
     * its onSetupView only binds the two listeners given at construction.
     */
    public static class AddButtonItem extends WallpaperItem {

        static class ItemViewHolder extends RecyclerView.ViewHolder {

            private View addImageButton;
            private View addFolderButton;

            public ItemViewHolder(View itemView) {
                super(itemView);
                addImageButton = itemView.findViewById(R.id.add_image_button);
                addFolderButton = itemView.findViewById(R.id.add_folder_button);
            }
        }

        public static RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.wallpaper_browse_item_addbuttons, parent, false);
            return new ItemViewHolder(itemView);
        }

        private View.OnClickListener addImageButtonClickListener;
        private View.OnClickListener addFolderButtonClickListener;

        public AddButtonItem(View.OnClickListener addImageButtonClickListener, View.OnClickListener addFolderButtonClickListener) {
            super(null, 0L);
            this.addImageButtonClickListener = addImageButtonClickListener;
            this.addFolderButtonClickListener = addFolderButtonClickListener;
        }

        @Override
        public void onSetupView(RecyclerView.ViewHolder viewHolder) {
            ItemViewHolder holder = (ItemViewHolder) viewHolder;
            holder.addImageButton.setOnClickListener(addImageButtonClickListener);
            holder.addFolderButton.setOnClickListener(addFolderButtonClickListener);
        }
    }

    /**
     * Shown as the My group's only child when there are no favorites; its button opens whatever
     * the listener passed in does.
     */
    public static class MyFolderHelpItem extends WallpaperItem {

        static class ItemViewHolder extends RecyclerView.ViewHolder {

            private TextView showRecommendButton;

            public ItemViewHolder(View itemView) {
                super(itemView);
                showRecommendButton = (TextView) itemView.findViewById(R.id.show_recommend_button);
            }
        }

        public static RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.wallpaper_browse_item_mycontent_help, parent, false);
            return new ItemViewHolder(itemView);
        }

        private View.OnClickListener buttonClickListener;

        public MyFolderHelpItem(ItemContext itemContext, View.OnClickListener buttonClickListener) {
            super(itemContext, 0L);
            this.buttonClickListener = buttonClickListener;
        }

        @Override
        public void onSetupView(RecyclerView.ViewHolder viewHolder) {
            ItemViewHolder holder = (ItemViewHolder) viewHolder;
            holder.showRecommendButton.setOnClickListener(buttonClickListener);
            SpannableString content = new SpannableString(getItemContext().getString(R.string.wallpaper_browse_my_folder_help_go_to_recommend_button));
            // The span runs from index 0 to the text's length, so the whole label is underlined.
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            holder.showRecommendButton.setText(content);
        }
    }
}
