/*
 * Lists the locally saved widgets. It reuses the ServiceListFragment paging setup but supplies its
 * own adapter and loading callback. That callback builds one list: an "add new" entry followed by
 * one row per record in the metadata DB. The adapter maps the two item classes to two view types.
 * Each row binds its name and its preview and edit clicks, and loads its preview through the
 * shared ImageDownloadTaskSet keyed by the widget uri; the load is cancelled when the row is
 * recycled.
 */
package com.quabevik.appwidget;

import android.content.Context;
import android.graphics.Bitmap;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.widget2.WidgetMetaData;
import com.quabevik.appwidget.database.WidgetMetaDataDB;
import com.quabevik.common.ui.PageableListItem;
import com.quabevik.common.ui.PageableListItemAdatper;
import com.quabevik.common.ui.PageableListLoadingCallback;

import java.util.ArrayList;
import java.util.List;

public class LocalWidgetListFragment extends ServiceListFragment {
    /**
     * View type ids; any item that is not an AddNewWidgetItem is drawn as a widget row.
     */
    final static private int TYPE_ITEM_ADDNEW = 1;
    final static private int TYPE_ITEM_ROW = 2;


    /**
     * The adapter is sized from the callback's total page count, and its factory makes a fresh
     * loading callback each time the adapter asks for one.
     */
    protected PageableListItemAdatper createItemAdatper(List<PageableListItem> itemList, PageableListLoadingCallback listLoadingCallback) {
        PageableListItemAdatper adapter = new PageableListItemAdatper(getActivity(), itemList, listLoadingCallback.getTotalPageCount(), new PageableListItemAdatper.ViewTypeMapper() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return (viewType == TYPE_ITEM_ADDNEW) ? AddNewWidgetItem.onCreateViewHolder(parent.getContext(), parent) : LocalWidgetItem.onCreateViewHolder(parent.getContext(), parent);
            }

            @Override
            public int getItemViewType(PageableListItem item) {
                return (item instanceof AddNewWidgetItem) ? TYPE_ITEM_ADDNEW : TYPE_ITEM_ROW;
            }
        });
        adapter.setPageableLoadingCallbackFactory(new PageableListItemAdatper.LoadingCallbackFactory() {
            @Override
            public PageableListLoadingCallback onCreateLoadingCallback() {
                return createListLoadingCallback();
            }
        });
        return adapter;
    }

    @Override
    protected PageableListLoadingCallback createListLoadingCallback() {
        return new LoadingCallbackImpl();
    }


    class LoadingCallbackImpl extends PageableListLoadingCallback {
        @Override
        public List<PageableListItem> getItemList() {
            // The add-new entry always comes first, so even an empty DB gives a one-item list.
            List<PageableListItem> itemList = new ArrayList<>();

            // Tapping it asks the host activity, which must be an AppWidgetConfigureActivity, to
            // start editing a new widget.
            AddNewWidgetItem addNewWidgetItem = new AddNewWidgetItem(getItemContext(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AppWidgetConfigureActivity)getActivity()).editNewWidgetConfigData();
                }
            });
            itemList.add(addNewWidgetItem);

            WidgetMetaDataDB widgetMetaDataDB = WidgetGlobal.getInstance(getActivity()).getWidgetMetaDataDB();
            List<WidgetMetaData> widgetMetaDataList = widgetMetaDataDB.findAll();
            for(WidgetMetaData widgetMetaData : widgetMetaDataList) {
                LocalWidgetItem localWidgetItem = new LocalWidgetItem(getItemContext(), getImageLoadTaskSet(), widgetMetaData);
                itemList.add(localWidgetItem);
            }
            return itemList;
        }
    }

    public static class AddNewWidgetItem extends PageableListItem {
        private View.OnClickListener itemClickListener;

        public static RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.add_new_widget_list_item, parent, false);
            return new ItemViewHolder(itemView);
        }

        public AddNewWidgetItem(ItemContext itemContext, View.OnClickListener itemClickListener) {
            super(itemContext);
            this.itemClickListener = itemClickListener;
        }

        @Override
        public void onSetupView(RecyclerView.ViewHolder viewHolder) {
            viewHolder.itemView.setOnClickListener(itemClickListener);
        }

        public static class ItemViewHolder extends RecyclerView.ViewHolder {

            public ItemViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    public static class LocalWidgetItem extends PageableListItem {
        private WidgetMetaData widgetMetaData;
        private ImageDownloadTaskSet imageLoadTaskSet;

        public static RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.main_list_item, parent, false);
            return new ItemViewHolder(itemView);
        }

        public LocalWidgetItem(ItemContext itemContext, ImageDownloadTaskSet imageLoadTaskSet, WidgetMetaData widgetMetaData) {
            super(itemContext);
            this.widgetMetaData = widgetMetaData;
            this.imageLoadTaskSet = imageLoadTaskSet;
        }

        @Override
        public void onSetupView(final RecyclerView.ViewHolder _holder) {
            final ItemViewHolder holder = (ItemViewHolder)_holder;
            // The item context must be a WidgetItemContext; a preview tap selects the widget and
            // the edit button opens it, both passing its uri.
            final WidgetItemContext itemContext = (WidgetItemContext)getItemContext();
            final String widgetUri = widgetMetaData.uri;


            holder.previewImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemContext.getItemCallback().onItemSelect(widgetUri);
                }
            });

            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemContext.getItemCallback().onEditWidget(widgetUri);
                }
            });
            holder.name.setText(widgetMetaData.name);


            // Holders are reused, so the previous row's image, any running animation and faded
            // alpha are reset before the new preview loads.
            holder.previewImage.setImageDrawable(null);
            holder.previewImage.animate().cancel();
            holder.previewImage.setAlpha(1f);

            // The uri serves both as the task key and as the image source; a second bind for the
            // same uri throws unless onMovedToScrapHeap cancelled the first load.
            imageLoadTaskSet.loadImage(widgetUri, widgetUri, new ImageDownloadTaskSet.OnDownloadImageListener() {
                @Override
                public void onDownloadCompleted(Bitmap bitmap) {
                    holder.previewImage.setVisibility(View.VISIBLE);
                    holder.previewImage.setImageBitmap(bitmap);

                    holder.progress.setVisibility(View.GONE);
                }

                @Override
                public void onDownloadFailed(Throwable throwable) {

                }
            });

        }

        @Override
        public void onMovedToScrapHeap(RecyclerView.ViewHolder viewHolder) {
            super.onMovedToScrapHeap(viewHolder);
            imageLoadTaskSet.cancelLoadImage(widgetMetaData.uri);
        }

        public static class ItemViewHolder extends RecyclerView.ViewHolder {

            private ImageView previewImage;
            private TextView name;
            private View progress;
            private View editButton;

            public ItemViewHolder(View itemView) {
                super(itemView);
                previewImage = (ImageView)itemView.findViewById(R.id.preview);
                name = (TextView)itemView.findViewById(R.id.textName);
                progress = itemView.findViewById(R.id.progress);
                editButton = itemView.findViewById(R.id.edit_button);
            }
        }
    }

}
