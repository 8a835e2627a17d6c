/*
 * Shows a grid of bezel choices for the widget editor: an import entry, a transparent entry and
 * nine bezel images, each cell with a preview picture and a label. onFinishInflate installs an
 * adapter over BEZEL_ITEM.LIST and an item click listener. The panel keeps no state that depends
 * on the focus, so reset does nothing. The widget model, the canvas and the external request host
 * are stored in public fields as the host hands them over.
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

public class EditorDetailBezelView extends GridView implements FocusableWidgetView, ExternalRequestHost.ExternalRequestAware {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Each entry pairs a preview drawable with a label string; note that the constructor takes the
     * image first, then the name.
     */
    public enum BEZEL_ITEM {
        BEZEL_ADD(R.drawable.add, R.string.importing_image),
        BEZEL_REMOVE(R.drawable.transparent_bg, R.string.set_transparent),
        BEZEL_REMOVE_REAL(R.drawable.empty, R.string.set_transparent),
        BEZEL0(R.drawable.bezel1, R.string.bezel1),
        BEZEL1(R.drawable.bezel2, R.string.bezel2),
        BEZEL2(R.drawable.bezel3, R.string.bezel3),
        BEZEL3(R.drawable.bezel4, R.string.bezel4),
        BEZEL4(R.drawable.bezel5, R.string.bezel5),
        BEZEL5(R.drawable.bezel6, R.string.bezel6),
        BEZEL6(R.drawable.bezel7, R.string.bezel7),
        BEZEL7(R.drawable.bezel8, R.string.bezel8),
        BEZEL8(R.drawable.bezel9, R.string.bezel9);


        /**
         * Sets the order of the grid: position 0 is BEZEL_ADD, 1 is BEZEL_REMOVE and 2 to 10 are
         * BEZEL0 to BEZEL8. BEZEL_REMOVE_REAL is not in this array, so it never appears as a cell.
         */
        public static final BEZEL_ITEM[] LIST = {
                BEZEL_ADD,
                BEZEL_REMOVE,
                BEZEL0, BEZEL1, BEZEL2, BEZEL3, BEZEL4, BEZEL5, BEZEL6, BEZEL7, BEZEL8,
        };

        public final int nameResId;
        public final int imageResId;

        private BEZEL_ITEM(int imageResId, int nameResId) {
            this.imageResId = imageResId;
            this.nameResId = nameResId;
        }
    }

    public WidgetData widgetData;
    public TimeTickImageView widgetCanvas;

    public EditorDetailBezelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindWidgetData(WidgetData widgetData, TimeTickImageView widgetCanvas) {
        this.widgetData = widgetData;
        this.widgetCanvas = widgetCanvas;
    }

    @Override
    public void setOnChangeFocusWidgetDataListener(FocusChangeListener listener) {
        // nothing to do
    }

    @Override
    public void reset() {
        // nothing to do
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        final ArrayAdapter<BEZEL_ITEM> adapter = new BezelAdapter(getContext());
        setAdapter(adapter);

        setOnItemClickListener(new BezelItemClickListener(this, 0));
    }

    public class BezelAdapter extends ArrayAdapter<BEZEL_ITEM> {
        public BezelAdapter(Context context) {
            // Resource id 0 is passed because getView inflates its own cell layout and never uses
            // the adapter's resource.
            super(context, 0, BEZEL_ITEM.LIST);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // Recycled cells are reused as they are; only a fresh cell inflates the layout.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.style_grid_item, parent, false);
            }

            final BEZEL_ITEM item = getItem(position);
            // The cell's tag carries its enum entry, so the item can be recovered from the view
            // alone.
            view.setTag(item);

            ImageView preview = (ImageView) view.findViewById(R.id.preview);
            // The preview is decoded through ImageHelper on every bind, including for recycled
            // cells.
            preview.setImageBitmap(ImageHelper.decodeSampledResource(preview, item.imageResId, 2));

            TextView textName = (TextView) view.findViewById(R.id.textName);
            textName.setText(item.nameResId);

            return view;
        }
    }

    public ExternalRequestHost externalRequestCallback;

    @Override
    public void setExternalRequestCallback(ExternalRequestHost callback) {
        externalRequestCallback = callback;
    }

}
