/*
 * Builds the paged widget picker list, with a "create new" row first and then one row for each
 * widget returned by AppWidgetHelper's widget store. The source collects the items, and the
 * adapter's view factory sends them to two layouts by view type. Each widget row wires its apply,
 * preview and edit views to listeners keyed by the widget's uri, marks the row that matches the
 * activity's current uri, and loads its thumbnail asynchronously, with markSuperCalled cancelling
 * a pending load for that uri.
 */
package com.quabevik.appwidget;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.widget.binding.PageableListSource;
import app.widget2.WidgetMetaData;

import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.common.ui.PageableListAdapter;
import com.quabevik.common.ui.PageableListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides the adapter and the page loader that ServiceListFragment uses to fill its list.
 */
public class WidgetPickerFragment extends ServiceListFragment {

    @Override
    public PageableListAdapter createAdapter(List<PageableListItem> items, PageableListSource pageLoader) {
        PageableListAdapter pageableListAdapter = new PageableListAdapter(getActivity(), items, pageLoader.pageCount, new PageableListAdapter.ItemViewFactory() {

            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                // View type 1 is the "create new" row, everything else is a widget row
                if (viewType == 1) {
                    View viewHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_new_widget_list_item, parent, false);
                    return new CreateNewItem.CreateNewViewHolder(viewHolder);
                }
                View widgetView = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_list_item, parent, false);
                return new WidgetItem.WidgetItemViewHolder(widgetView);
            }

            @Override
            public int getItemViewType(PageableListItem item) {
                // Returns 1 for the create-new item and 2 for anything else, which matches
                // createViewHolder, where any type other than 1 gets the widget row layout.
                return item instanceof CreateNewItem ? 1 : 2;
            }
        });
        pageableListAdapter.loaderProvider = new androidx.room.c_2(this, 2);

        return pageableListAdapter;
    }

    @Override
    public PageableListSource getPageLoader() {
        // Every call returns a new source object, so nothing is shared between loads.
        return new WidgetItemSource();
    }

    /**
     * It is declared non-static so getItems can reach the fragment's getActivity() and the
     * inherited itemContext and thumbnailLoader.
     */
    public class WidgetItemSource extends PageableListSource {

        @Override
        public List<PageableListItem> getItems() {
            // The host must be an AppWidgetConfigureActivity; the same instance feeds both the
            // create-new listener and the widget store lookup.
            AppWidgetConfigureActivity activity = (AppWidgetConfigureActivity) getActivity();
            List<PageableListItem> items = new ArrayList<>();

            // The create-new row is always at index 0, and its action id 0 makes
            // ActionClickListener open the edit fragment.
            items.add(new CreateNewItem(itemContext, new ActionClickListener(activity, 0)));

            // Widgets are added in the order the store returns them; an empty store leaves a list
            // holding only the create-new row.
            for (WidgetMetaData info : AppWidgetHelper.getInstance(activity).getWidgetStore().getAll())
                items.add(new WidgetItem(itemContext, thumbnailLoader, info));

            return items;
        }

    }

    public static class CreateNewItem extends PageableListItem {
        /**
         * The listener is attached to the row's create button each time the row is bound.
         */
        public final View.OnClickListener clickListener;

        public CreateNewItem(ItemContext context, View.OnClickListener clickListener) {
            super(context);
            this.clickListener = clickListener;
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder viewHolder) {
            View createNewWidgetButton = viewHolder.itemView.findViewById(R.id.button_create_new);
            // If the layout has no create button, the row is bound but has no click handling.
            if (createNewWidgetButton != null)
                createNewWidgetButton.setOnClickListener(clickListener);
        }

        public static class CreateNewViewHolder extends RecyclerView.ViewHolder {
            public CreateNewViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    public static class WidgetItem extends PageableListItem {
        /**
         * Shared thumbnail loader, used to load the preview when the row is bound and to cancel
         * that load in markSuperCalled.
         */
        public final ThumbnailLoader imageLoader;
        public final WidgetMetaData info;

        public WidgetItem(ItemContext context, ThumbnailLoader imageLoader, WidgetMetaData info) {
            super(context);
            this.info = info;
            this.imageLoader = imageLoader;
        }

        @Override
        public void markSuperCalled(RecyclerView.ViewHolder viewHolder) {
            superCalled = true;
            imageLoader.cancel(this.info.uri);
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder baseViewHolder) {
            // This cast holds only for holders created for view type 2, which getItemViewType
            // gives every item that is not a create-new item.
            WidgetItemViewHolder viewHolder = (WidgetItemViewHolder) baseViewHolder;

            ServiceListFragment.ItemContext itemContext = (ServiceListFragment.ItemContext) this.context;
            String widgetUri = info.uri;
            // All three listeners get the same item context and uri with id 0, and each is a
            // different listener class for its own button.
            viewHolder.applyButton.setOnClickListener(new ServiceListItemTapListener(itemContext, widgetUri, 0));
            viewHolder.previewImage.setOnClickListener(new ServiceListItemClickListener(itemContext, widgetUri, 0));
            viewHolder.editButton.setOnClickListener(new WidgetConfigureServiceClickListener(itemContext, widgetUri, 0));
            viewHolder.nameText.setText(this.info.name);
            // Holders are recycled, so the old image, any running fade and any changed alpha are
            // reset before this widget's thumbnail arrives.
            viewHolder.previewImage.setImageDrawable(null);
            viewHolder.previewImage.animate().cancel();
            viewHolder.previewImage.setAlpha(1f);

            ServiceListFragment.ItemContext.ItemCallbacks handler = itemContext.callbacks;
            // TextUtils.equals is null-safe, so two null values count as a match. The mark shows
            // only when the uri equals the activity's currentServiceUri.
            boolean isCurrent = TextUtils.equals(widgetUri, ((AppWidgetConfigureActivity) handler.getFragment().getActivity()).currentServiceUri);
            viewHolder.currentMark.setVisibility(isCurrent ? View.VISIBLE : View.GONE);

            // On success the preview becomes visible and the progress view is hidden; on error
            // nothing is changed, so the row keeps the state set during binding.
            imageLoader.load(widgetUri, new ThumbnailLoader.LoadCallback() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    viewHolder.previewImage.setVisibility(View.VISIBLE);
                    viewHolder.previewImage.setImageBitmap(bitmap);
                    viewHolder.progressView.setVisibility(View.GONE);
                }

                @Override
                public void onError(Throwable e) {

                }
            });
        }

        /**
         * Looks up every child view once when the holder is created, so binding only reads fields;
         * the progress id comes from the customlog library's R class.
         */
        public static class WidgetItemViewHolder extends RecyclerView.ViewHolder {
            public final View applyButton;
            public final View editButton;
            public final View currentMark;
            public final ImageView previewImage;
            public final TextView nameText;
            public final View progressView;

            public WidgetItemViewHolder(View itemView) {
                super(itemView);
                this.previewImage = itemView.findViewById(R.id.preview);
                this.nameText = itemView.findViewById(R.id.textName);
                this.progressView = itemView.findViewById(jp.co.weltalin.android.customlog.R.id.progress);
                this.editButton = itemView.findViewById(R.id.edit_button);
                this.applyButton = itemView.findViewById(R.id.apply_button);
                this.currentMark = itemView.findViewById(R.id.current_mark);
            }
        }
    }
}
