/*
 * Shows the images of one media-store bucket as a three-column grid of thumbnails, newest first.
 * onCreateView reads the bucket id and name from the fragment arguments, so both must be set
 * before the view is created. The loader returned by createListLoadingCallback queries the media
 * store for that bucket id and wraps each image's content uri in a PhotoItem. createItemAdatper
 * maps every item to a single view type whose holder comes from PhotoItem. A tapped thumbnail
 * whose tag is an ImageData is passed, together with its PhotoItem, to the item context's click
 * listener.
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

public class GalleryBucketFragment extends WallpaperBrowseListFragment {
    /**
     * argument keys that the creator of this fragment must fill; onCreateView reads both, and the
     * loader later queries by the stored id.
     */
    public static final String KEY_BUCKET_ID = "bucket_id";
    public static final String KEY_BUCKET_NAME = "bucket_name";

    private RecyclerView recyclerView;
    private View loadingView;
    private ViewGroup emptyView;
    private String bucketId;

    public GalleryBucketFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.wallpaper_browse_gallery_bucket_fragment, container, false);
        // returning true consumes every touch that reaches the root, so those touches are not
        // passed on to views lying beneath this fragment.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        recyclerView = (RecyclerView) contentView.findViewById(R.id.wallpaper_grid);

        // three columns per row; the item decoration below spaces them horizontally.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);

        final int spacing = getResources().getDimensionPixelSize(R.dimen.wallpaper_browse_gallery_list_content_padding);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // each side gets half the spacing, so two neighbouring cells are separated by the
                // full spacing; e.g. spacing 8px gives 4px per side, 8px between columns and 4px
                // at the outer edges.
                final int offset = spacing / 2;
                int childPos = parent.getChildAdapterPosition(view);

                // getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) for a view with no
                // adapter position, such as one being removed; such views keep zero offsets.
                if(childPos >= 0) {
                    outRect.left = offset;
                    outRect.right = offset;
                }
            }
        });

        loadingView = contentView.findViewById(R.id.wallpaper_page_loading);
        emptyView = (ViewGroup) contentView.findViewById(R.id.wallpaper_page_empty_container);

        // getArguments() must not be null here; bucketId is kept in a field because the loader
        // reads it later, while the name is only needed for the title.
        bucketId = getArguments().getString(KEY_BUCKET_ID);
        String bucketName = getArguments().getString(KEY_BUCKET_NAME);

        TextView titleView = (TextView) contentView.findViewById(R.id.bucket_name);
        titleView.setText(bucketName);
        View backButton = contentView.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the back button pops the fragment back stack instead of finishing the activity.
                getFragmentManager().popBackStack();
            }
        });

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
        // the adapter is given the loader's total page count along with a mapper that yields one
        // view type for every item.
        WallpaperItemAdatper itemAdapter = new WallpaperItemAdatper(getActivity(), items, loadingCallback.getTotalPageCount(),
                new WallpaperItemAdatper.ViewTypeMapper() {
                    @Override
                    public int getItemViewType(WallpaperItem item) {
                        return 0;
                    }

                    @Override
                    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                        return PhotoItem.onCreateViewHolder(parent.getContext(), parent);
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
            ArrayList<WallpaperItem> photoList = new ArrayList<WallpaperItem>();

            // getActivity() must be non-null when the loader runs, because the content resolver
            // comes from it.
            ContentResolver contentResolver = GalleryBucketFragment.this.getActivity().getContentResolver();
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            final String orderBy = MediaStore.Images.Media.DATE_ADDED;
            final String[] projections = {MediaStore.Images.Media._ID} ;
            String[] selectionArgs = {String.valueOf(GalleryBucketFragment.this.bucketId)};

            // only the _ID column is read, rows are filtered by bucket id through the "=?"
            // placeholder, and DATE_ADDED DESC puts the newest image first.
            Cursor cursor = contentResolver.query(uri, projections, MediaStore.Images.Media.BUCKET_ID + "=?",
                    selectionArgs, orderBy + " DESC");

            // a null cursor leaves the list empty, and the empty list is returned.
            if(cursor != null) {
                try {
                    int itemCount = cursor.getCount();

                    while(cursor.moveToNext()) {
                        String mediaId = cursor.getString(0);
                        Uri imageMediaStoreUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(mediaId).build();

                        WallpaperItem item = new PhotoItem(GalleryBucketFragment.this.getItemContext(), imageMediaStoreUri);
                        photoList.add(item);
                    }
                } catch (Throwable e) {
                    // an exception while reading rows returns the items collected so far; the
                    // finally block still closes the cursor.
                    return photoList;
                } finally {
                    cursor.close();
                }
            }

            return photoList;
        }

    }

    @Override
    protected void onLoadingComplete(RecyclerView listView, PageLoadingCallback loadingCallback) {
    }

    /**
     * unlike GalleryListFragment, no empty-state layout is inflated into the empty container here.
     */
    @Override
    protected void onLoadingFailed(Throwable e, ViewGroup emptyView, PageLoadingCallback loadingCallback) {
    }

    /**
     * one grid cell holding a single image; its ImageData carries only the image uri.
     */
    public static class PhotoItem extends WallpaperItem {
        private ImageData imageData;
        private Uri imageUri;
        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getTag() instanceof ImageData) {
                    ImageData imageData = (ImageData) v.getTag();
                    if(imageData != null) {
                        getItemContext().itemImageClicklistener.onItemClicked(v, PhotoItem.this, imageData);
                    }
                }
            }
        };

        /**
         * static factory used by the adapter's view-type mapper, since every cell in this grid has
         * the same layout.
         */
        public static RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
            View itemLayout = LayoutInflater.from(context).inflate(R.layout.wallpaper_browse_item_photo, parent, false);
            return new ItemViewHolder(itemLayout);
        }

        public PhotoItem(ItemContext itemContext, Uri imageUri) {
            super(itemContext, 0);

            this.imageUri = imageUri;

            // the uri is stored as a string in an ImageData, which is what fillImageContent and
            // the click listener receive.
            imageData = new ImageData();
            imageData.setUri(imageUri.toString());
        }

        @Override
        public void onSetupView(RecyclerView.ViewHolder viewHolder) {
            ItemViewHolder holder = (ItemViewHolder)viewHolder;

            fillImageContent(imageData, holder.itemView, holder.imageView, itemClickListener);
        }

        static class ItemViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;

            public ItemViewHolder(View itemView) {
                super(itemView);

                imageView = (ImageView) itemView.findViewById(R.id.thumbnail);
            }
        }
    }

}
