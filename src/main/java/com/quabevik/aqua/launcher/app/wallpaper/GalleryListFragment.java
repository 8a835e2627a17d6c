/*
 * Lists the media-store image buckets as a three-column grid, one cell per bucket showing its
 * newest image, its name and its image count. getItemList first queries distinct bucket name and
 * id pairs ordered by name. For each pair it runs a second query through getBucketItem to find the
 * newest image and the number of images; buckets that yield null are left out. Each BucketItem's
 * ImageData carries the thumbnail uri, the bucket name and the bucket id, and a tap forwards it
 * with the item to the item context's click listener. If loading fails with a null error, an
 * empty-gallery layout is inflated into the empty container.
 */
package com.quabevik.aqua.launcher.app.wallpaper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.ImageData;

import java.util.ArrayList;
import java.util.List;

public class GalleryListFragment extends WallpaperBrowseListFragment {

    public GalleryListFragment() {
    }

    private RecyclerView recyclerView;
    private View loadingView;
    private ViewGroup emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.wallpaper_browse_gallery_fragment, container, false);
        // consuming every touch on the root keeps touches from passing through to views lying
        // beneath this fragment.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        recyclerView = (RecyclerView) contentView.findViewById(R.id.wallpaper_grid);

        // three bucket cells per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);

        final int spacing = getResources().getDimensionPixelSize(R.dimen.wallpaper_browse_gallery_list_content_padding);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // half the spacing on each side makes the gap between neighbouring columns equal
                // to the full spacing, e.g. 8px spacing gives 4px per side.
                final int offset = spacing / 2;
                int childPos = parent.getChildAdapterPosition(view);

                // views with no adapter position (NO_POSITION, -1) keep zero offsets.
                if(childPos >= 0) {
                    outRect.left = offset;
                    outRect.right = offset;
                }
            }
        });

        loadingView = contentView.findViewById(R.id.wallpaper_page_loading);
        emptyView = (ViewGroup) contentView.findViewById(R.id.wallpaper_page_empty_container);

        return contentView;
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
    protected WallpaperItemAdatper createItemAdatper(List<WallpaperItem> items, PageLoadingCallback loadingCallback) {
        WallpaperItemAdatper itemAdapter = new WallpaperItemAdatper(getActivity(), items, loadingCallback.getTotalPageCount(),
                new WallpaperItemAdatper.ViewTypeMapper() {
                    @Override
                    public int getItemViewType(WallpaperItem item) {
                        return 0;
                    }

                    @Override
                    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                        return BucketItem.onCreateViewHolder(parent.getContext(), parent);
                    }
                });

        return itemAdapter;
    }


    @Override
    protected PageLoadingCallback createListLoadingCallback() {
        return new LoadingCallbackImpl();
    }

    class LoadingCallbackImpl extends PageLoadingCallback {

        @Override
        public List<WallpaperItem> getItemList() {
            ContentResolver contentResolver = GalleryListFragment.this.getActivity().getContentResolver();
            // the distinct=true query parameter asks the provider for unique name/id pairs, so
            // that a bucket does not appear once per image.
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendQueryParameter("distinct", "true").build();
            final String orderBy = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
            // column 0 is the display name and column 1 the bucket id, matching the getString
            // indexes below.
            final String[] projections = {MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID};

            Cursor cursor = null;
            ArrayList<WallpaperItem> bucketList = new ArrayList<WallpaperItem>();

            // try/finally closes the cursor even if a per-bucket query throws; the exception
            // itself still propagates out of getItemList.
            try {
                cursor = contentResolver.query(uri, projections, null, null, orderBy + " ASC");
                if(cursor != null) {
                    while(cursor.moveToNext()) {
                        String dispName = cursor.getString(0);
                        String bucketId = cursor.getString(1);

                        // every bucket costs one more query, so load time grows with the number of
                        // buckets; a null result means the bucket is skipped.
                        BucketItem item = getBucketItem(dispName, bucketId);
                        if(item != null) {
                            bucketList.add(item);
                        }
                    }
                }
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }

            return bucketList;
        }

        /**
         * returns null when the cursor is null, the bucket has no rows, or reading fails;
         * otherwise it returns an item built from the first (newest) row.
         */
        private BucketItem getBucketItem(String displayName, String bucketId) {
            ContentResolver contentResolver = GalleryListFragment.this.getActivity().getContentResolver();
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            final String orderBy = MediaStore.Images.Media.DATE_ADDED;
            final String[] projections = {MediaStore.Images.Media._ID} ;
            String[] selectionArgs = {String.valueOf(bucketId)};

            Cursor cursor = contentResolver.query(uri, projections, MediaStore.Images.Media.BUCKET_ID + "=?",
                    selectionArgs, orderBy + " DESC");
            BucketItem bucketItem = null;
            if(cursor != null) {
                try {
                    // the row count is the number of images in the bucket and becomes the
                    // displayed count, e.g. 57 rows show "57".
                    int itemCount = cursor.getCount();

                    // only the newest image of the bucket is used as its thumbnail
                    while(cursor.moveToNext()) {
                        String mediaId = cursor.getString(0);
                        Uri imageMediaStoreUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(mediaId).build();
                        bucketItem = new BucketItem(GalleryListFragment.this.getItemContext(), bucketId, displayName, imageMediaStoreUri, itemCount);
                        break;
                    }
                } catch (Throwable e) {
                    // a failure yields null, so the caller drops this bucket and keeps the others.
                    return null;
                } finally {
                    cursor.close();
                }
            }
            return bucketItem;
        }
    }

    @Override
    protected void onLoadingComplete(RecyclerView listView, PageLoadingCallback loadingCallback) {
    }

    @Override
    protected void onLoadingFailed(Throwable e, ViewGroup emptyView, PageLoadingCallback loadingCallback) {
        // the empty-gallery layout is inflated only for a null error, and it is attached to
        // emptyView because emptyView is passed as the root; a non-null error leaves emptyView as
        // it is.
        if(e == null) {
            LayoutInflater.from(getActivity()).inflate(R.layout.wallpaper_browse_list_empty_gallery, emptyView);
        }
    }

    /**
     * one grid cell per bucket, holding the bucket's name, its image count and the ImageData of
     * its newest image.
     */
    public static class BucketItem extends WallpaperItem {
        private String displayName;
        private ImageData imageData;
        private int bucketItemCount;
        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getTag() instanceof ImageData) {
                    ImageData imageData = (ImageData) v.getTag();
                    if(imageData != null) {
                        getItemContext().itemImageClicklistener.onItemClicked(v, BucketItem.this, imageData);
                    }
                }
            }
        };


        public static RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
            View itemLayout = LayoutInflater.from(context).inflate(R.layout.wallpaper_browse_item_bucket, parent, false);
            return new ItemViewHolder(itemLayout);
        }

        public BucketItem(ItemContext itemContext, String bucketId, String displayName, Uri firstImageUri, int count) {
            super(itemContext, 0);

            this.displayName = displayName;
            this.bucketItemCount = count;

            imageData = new ImageData();
            // the ImageData holds the newest image's uri, the bucket name as container name and
            // the bucket id as data, so whoever receives the click can tell which bucket was
            // tapped.
            imageData.setUri(firstImageUri.toString());
            imageData.setContainerName(displayName);
            imageData.setData(bucketId);
        }

        @Override
        public void onSetupView(RecyclerView.ViewHolder viewHolder) {
            ItemViewHolder holder = (ItemViewHolder)viewHolder;

            // the count is set as text on every bind, because recycled holders still show the
            // previous bucket's values.
            holder.bucketCountView.setText(String.valueOf(bucketItemCount));
            holder.bucketNameView.setText(displayName);

            fillImageContent(imageData, holder.itemView, holder.imageView, itemClickListener);
        }

        static class ItemViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            private TextView bucketNameView;
            private TextView bucketCountView;

            public ItemViewHolder(View itemView) {
                super(itemView);

                imageView = (ImageView) itemView.findViewById(R.id.thumbnail);
                bucketNameView = (TextView) itemView.findViewById(R.id.bucket_name);
                bucketCountView = (TextView) itemView.findViewById(R.id.bucket_count);
            }
        }
    }
}
