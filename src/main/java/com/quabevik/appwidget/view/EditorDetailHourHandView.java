/*
 * Grid of hour hand styles for the focused clock. An adapter over HOUR_HAND_ITEM.LIST inflates one
 * cell per item showing its image and name. A HandItemClickListener built with this view and the
 * number 0 receives the item clicks. bindWidgetData and setExternalRequestCallback store the data,
 * the host and the request callback, while reset and the focus listener do nothing.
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

public class EditorDetailHourHandView extends GridView implements FocusableWidgetView, ExternalRequestHost.ExternalRequestAware {

    public TimeTickImageView host;
    public WidgetData widgetData;

    /**
     * Each constant pairs a preview drawable with a name string. HANDn uses drawable and string
     * number n + 1, so HAND0 is hour_hand1.
     */
    public enum HOUR_HAND_ITEM {
        HAND_ADD(R.drawable.add, R.string.importing_image),
        HAND_REMOVE(R.drawable.transparent_bg, R.string.set_transparent),
        /**
         * Not in LIST, so the grid never shows it. It shares the set_transparent name with
         * HAND_REMOVE but uses the empty drawable.
         */
        HAND_REMOVE_REAL(R.drawable.empty, R.string.set_transparent),
        
        HAND0(R.drawable.hour_hand1, R.string.hourhand1),
        HAND1(R.drawable.hour_hand2, R.string.hourhand2),
        HAND2(R.drawable.hour_hand3, R.string.hourhand3),
        HAND3(R.drawable.hour_hand4, R.string.hourhand4),
        HAND4(R.drawable.hour_hand5, R.string.hourhand5),
        
        HAND5(R.drawable.hour_hand6, R.string.hourhand6),
        HAND6(R.drawable.hour_hand7, R.string.hourhand7),
        HAND7(R.drawable.hour_hand8, R.string.hourhand8),
        HAND8(R.drawable.hour_hand9, R.string.hourhand9),
        HAND9(R.drawable.hour_hand10, R.string.hourhand10),
        
        HAND10(R.drawable.hour_hand11, R.string.hourhand11),
        HAND11(R.drawable.hour_hand12, R.string.hourhand12),
        HAND12(R.drawable.hour_hand13, R.string.hourhand13),
        HAND13(R.drawable.hour_hand14, R.string.hourhand14),
        HAND14(R.drawable.hour_hand15, R.string.hourhand15),
        
        HAND15(R.drawable.hour_hand16, R.string.hourhand16),
        HAND16(R.drawable.hour_hand17, R.string.hourhand17),
        HAND17(R.drawable.hour_hand18, R.string.hourhand18),
        HAND18(R.drawable.hour_hand19, R.string.hourhand19),
        HAND19(R.drawable.hour_hand20, R.string.hourhand20),
        
        HAND20(R.drawable.hour_hand21, R.string.hourhand21),
        HAND21(R.drawable.hour_hand22, R.string.hourhand22),
        HAND22(R.drawable.hour_hand23, R.string.hourhand23),
        HAND23(R.drawable.hour_hand24, R.string.hourhand24),
        HAND24(R.drawable.hour_hand25, R.string.hourhand25),
        
        HAND25(R.drawable.hour_hand26, R.string.hourhand26),
        HAND26(R.drawable.hour_hand27, R.string.hourhand27),
        HAND27(R.drawable.hour_hand28, R.string.hourhand28),
        HAND28(R.drawable.hour_hand29, R.string.hourhand29),
        HAND29(R.drawable.hour_hand30, R.string.hourhand30),

        ;
     
        public final int imageResId;
        public final int nameResId;
        
        /**
         * Order of the grid cells, 32 items in all: the add and transparent entries at positions 0
         * and 1, then HAND0 to HAND29 at positions 2 to 31.
         */
        public static final HOUR_HAND_ITEM[] LIST = {
            HAND_ADD, HAND_REMOVE,
            HAND0, HAND1, HAND2, HAND3, HAND4,
            HAND5, HAND6, HAND7, HAND8, HAND9,
            
            HAND10, HAND11, HAND12, HAND13, HAND14,
            HAND15, HAND16, HAND17, HAND18, HAND19,
            HAND20, HAND21, HAND22, HAND23, HAND24,
            
            HAND25, HAND26, HAND27, HAND28, HAND29
        };
        
        HOUR_HAND_ITEM(int imageResId, int nameResId) {
            this.imageResId = imageResId;
            this.nameResId = nameResId;
        }
    }
    
    public static final int DEFAULT_MODE = 0;

    public EditorDetailHourHandView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindWidgetData(WidgetData widgetData, TimeTickImageView host) {
        this.widgetData = widgetData;
        this.host = host;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        setAdapter(new HourHandAdapter(getContext()));

        setOnItemClickListener(new HandItemClickListener(this, 0));
    }

    public class HourHandAdapter extends ArrayAdapter<HOUR_HAND_ITEM> {
        
        public HourHandAdapter(Context context) {
            // Resource id 0 is enough here because getView inflates its own layout instead of
            // using ArrayAdapter's default view.
            super(context, 0, HOUR_HAND_ITEM.LIST);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled cell when one is given, otherwise inflates style_grid_item without
            // attaching it to the parent.
            View view = (convertView != null) ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.style_grid_item, parent, false);
            
            HOUR_HAND_ITEM item = getItem(position);
            // Tags the cell with its item, so code that holds only the view can tell which entry
            // it shows.
            view.setTag(item);
            
            ImageView preview = (ImageView)view.findViewById(R.id.preview);
            // Decodes the drawable again through ImageHelper on every call; no bitmap is cached
            // here.
            preview.setImageBitmap(ImageHelper.decodeSampledResource(preview, item.imageResId, 2));
            
            TextView name = (TextView)view.findViewById(R.id.textName);
            name.setText(item.nameResId);
            
            return view;
        }
        
    }

    @Override
    public void setOnChangeFocusWidgetDataListener(FocusChangeListener listener) {
    }

    @Override
    public void reset() {
    }

    /**
     * Callback given to setExternalRequestCallback.
     */
    public ExternalRequestHost requestCallback;
    @Override
    public void setExternalRequestCallback(ExternalRequestHost callback) {
        requestCallback = callback;
    }
}
