/*
 * Grid panel offering index images for the widget editor: an add entry, a transparent entry and
 * five bundled index images. After inflation the grid gets an adapter over INDEX_ITEM.LIST and an
 * item click listener. Clicks are handled outside this class, which only keeps the widget data,
 * drawing view and host handed to it through bindWidgetData and setExternalRequestCallback.
 */
package com.quabevik.appwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevik.appwidget.ImageHelper;
import com.quabevik.appwidget.object.WidgetData;
import com.quabevik.aqua.launcher.buzzhome.R;

public class EditorDetailIndexView extends GridView implements FocusableWidgetView, ExternalRequestHost.ExternalRequestAware {
    public static final int DEFAULT_VALUE = 0;

    public WidgetData widgetData;
    public TimeTickImageView widgetView;
    public ExternalRequestHost externalRequestCallback;

    public EditorDetailIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindWidgetData(WidgetData widgetData, TimeTickImageView widgetView) {
        this.widgetData = widgetData;
        this.widgetView = widgetView;
    }

    @Override
    public void reset() {
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        setAdapter(new IndexItemAdapter(getContext()));
        setOnItemClickListener(new SettingsItemClickListener(this, 0));
    }

    @Override
    public void setOnChangeFocusWidgetDataListener(FocusChangeListener listener) {
    }

    @Override
    public void setExternalRequestCallback(ExternalRequestHost externalRequestCallback) {
        this.externalRequestCallback = externalRequestCallback;
    }

    public enum INDEX_ITEM {
        INDEX_ADD(R.drawable.add, R.string.importing_image),
        INDEX_REMOVE(R.drawable.transparent_bg, R.string.set_transparent),
        /**
         * This entry is not in LIST, so the grid never shows it, though it shares its label with
         * INDEX_REMOVE.
         */
        INDEX_REMOVE_REAL(R.drawable.empty, R.string.set_transparent),
        INDEX0(R.drawable.index1, R.string.index1),
        INDEX1(R.drawable.index2, R.string.index2),
        INDEX2(R.drawable.index3, R.string.index3),
        INDEX3(R.drawable.index4, R.string.index4),
        INDEX4(R.drawable.index5, R.string.index5),
        ;

        /**
         * Grid order: position 0 is INDEX_ADD and 1 is INDEX_REMOVE, while positions 2 to 6 map to
         * INDEX0 to INDEX4, that is, drawables index1 to index5.
         */
        public static final INDEX_ITEM[] LIST = {INDEX_ADD, INDEX_REMOVE, INDEX0, INDEX1, INDEX2, INDEX3, INDEX4};

        public final int imageResId;
        public final int nameResId;

        private INDEX_ITEM(int imageResId, int nameResId) {
            this.imageResId = imageResId;
            this.nameResId = nameResId;
        }
    }

    public class IndexItemAdapter extends ArrayAdapter<INDEX_ITEM> {
        public IndexItemAdapter(Context context) {
            super(context, 0, INDEX_ITEM.LIST);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled cell is reused as it is; only a null view inflates a fresh
            // style_grid_item.
            if (view == null)
                view = LayoutInflater.from(getContext()).inflate(R.layout.style_grid_item, parent, false);

            INDEX_ITEM item = getItem(position);
            // The item travels with the cell view, so code given only the view can tell which
            // entry it shows.
            view.setTag(item);

            ImageView imageView = (ImageView) view.findViewById(R.id.preview);
            // The preview is rebound on every call, since a recycled cell still holds the image of
            // its previous position.
            imageView.setImageBitmap(ImageHelper.decodeSampledResource(imageView, item.imageResId, 2));

            TextView textView = (TextView) view.findViewById(R.id.textName);
            textView.setText(item.nameResId);

            return view;
        }
    }
}
