/*
 * Grid panel listing minute-hand images for the widget editor. After inflation the grid gets an
 * adapter over MINUTE_HAND_ITEM.LIST and a HandItemClickListener. Selection handling lives in that
 * listener, while this class only keeps the widget data, drawing view and host passed in through
 * bindWidgetData and setExternalRequestCallback. Its reset and focus-listener hooks do nothing.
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

public class EditorDetailMinuteHandView extends GridView implements FocusableWidgetView, ExternalRequestHost.ExternalRequestAware {
    public static final int DEFAULT_VALUE = 0;

    public WidgetData widgetData;
    public ExternalRequestHost externalRequestCallback;
    public TimeTickImageView widgetView;

    public EditorDetailMinuteHandView(Context context, AttributeSet attrs) {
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

        setAdapter(new MinuteHandItemAdapter(getContext()));
        setOnItemClickListener(new HandItemClickListener(this, 1));
    }

    @Override
    public void setOnChangeFocusWidgetDataListener(FocusChangeListener listener) {
    }

    @Override
    public void setExternalRequestCallback(ExternalRequestHost externalRequestCallback) {
        this.externalRequestCallback = externalRequestCallback;
    }

    /**
     * Each constant pairs a drawable with its label string. The numbered constants count from zero
     * and their resources from one, so HAND0 shows minute_hand1 and HAND30 shows minute_hand31.
     */
    public enum MINUTE_HAND_ITEM {
        HAND_ADD(R.drawable.add, R.string.importing_image),
        HAND_REMOVE(R.drawable.transparent_bg, R.string.set_transparent),
        /**
         * This empty entry is left out of LIST, so the grid never shows it; it reuses the
         * transparent label of HAND_REMOVE.
         */
        HAND_REMOVE_REAL(R.drawable.empty, R.string.set_transparent),
        HAND0(R.drawable.minute_hand1, R.string.minutehand1),
        HAND1(R.drawable.minute_hand2, R.string.minutehand2),
        HAND2(R.drawable.minute_hand3, R.string.minutehand3),
        HAND3(R.drawable.minute_hand4, R.string.minutehand4),
        HAND4(R.drawable.minute_hand5, R.string.minutehand5),
        HAND5(R.drawable.minute_hand6, R.string.minutehand6),
        HAND6(R.drawable.minute_hand7, R.string.minutehand7),
        HAND7(R.drawable.minute_hand8, R.string.minutehand8),
        HAND8(R.drawable.minute_hand9, R.string.minutehand9),
        HAND9(R.drawable.minute_hand10, R.string.minutehand10),
        HAND10(R.drawable.minute_hand11, R.string.minutehand11),
        HAND11(R.drawable.minute_hand12, R.string.minutehand12),
        HAND12(R.drawable.minute_hand13, R.string.minutehand13),
        HAND13(R.drawable.minute_hand14, R.string.minutehand14),
        HAND14(R.drawable.minute_hand15, R.string.minutehand15),
        HAND15(R.drawable.minute_hand16, R.string.minutehand16),
        HAND16(R.drawable.minute_hand17, R.string.minutehand17),
        HAND17(R.drawable.minute_hand18, R.string.minutehand18),
        HAND18(R.drawable.minute_hand19, R.string.minutehand19),
        HAND19(R.drawable.minute_hand20, R.string.minutehand20),
        HAND20(R.drawable.minute_hand21, R.string.minutehand21),
        HAND21(R.drawable.minute_hand22, R.string.minutehand22),
        HAND22(R.drawable.minute_hand23, R.string.minutehand23),
        HAND23(R.drawable.minute_hand24, R.string.minutehand24),
        HAND24(R.drawable.minute_hand25, R.string.minutehand25),
        HAND25(R.drawable.minute_hand26, R.string.minutehand26),
        HAND26(R.drawable.minute_hand27, R.string.minutehand27),
        HAND27(R.drawable.minute_hand28, R.string.minutehand28),
        HAND28(R.drawable.minute_hand29, R.string.minutehand29),
        HAND29(R.drawable.minute_hand30, R.string.minutehand30),
        HAND30(R.drawable.minute_hand31, R.string.minutehand31),
        ;

        /**
         * The list holds 33 entries in display order. Position 0 adds an image, position 1 sets
         * transparency, and position p from 2 to 32 shows HAND(p-2); for example, position 9 is
         * HAND7 with minute_hand8.
         */
        public static final MINUTE_HAND_ITEM[] LIST = {
                HAND_ADD, HAND_REMOVE,
                HAND0, HAND1, HAND2, HAND3, HAND4, HAND5, HAND6,
                HAND7, HAND8, HAND9, HAND10, HAND11, HAND12, HAND13,
                HAND14, HAND15, HAND16, HAND17, HAND18, HAND19, HAND20,
                HAND21, HAND22, HAND23, HAND24, HAND25, HAND26, HAND27, HAND28, HAND29, HAND30};

        /**
         * These resource ids are read by the adapter for the preview image and the caption.
         */
        public final int imageResId;
        public final int nameResId;

        private MINUTE_HAND_ITEM(int imageResId, int nameResId) {
            this.imageResId = imageResId;
            this.nameResId = nameResId;
        }
    }

    public class MinuteHandItemAdapter extends ArrayAdapter<MINUTE_HAND_ITEM> {
        public MinuteHandItemAdapter(Context context) {
            // getView is overridden and inflates its own layout, so the default row resource
            // passed here is never needed for the grid cells.
            super(context, 0, MINUTE_HAND_ITEM.LIST);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Only a missing view is inflated; recycled cells keep their layout and are refilled
            // below.
            if (view == null)
                view = LayoutInflater.from(getContext()).inflate(R.layout.style_grid_item, parent, false);

            MINUTE_HAND_ITEM item = getItem(position);
            // The tag lets whoever receives the clicked cell read the hand entry directly from the
            // view.
            view.setTag(item);

            ImageView imageView = (ImageView) view.findViewById(R.id.preview);
            // The image is set again on every bind because a recycled cell still carries the
            // previous position's image. Decoding goes through ImageHelper against the ImageView.
            imageView.setImageBitmap(ImageHelper.decodeSampledResource(imageView, item.imageResId, 2));

            TextView textView = (TextView) view.findViewById(R.id.textName);
            // setText with an int takes it as a string resource id, not as a number to print.
            textView.setText(item.nameResId);

            return view;
        }
    }
}
