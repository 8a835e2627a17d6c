/*
 * Shows a grid of eight shape-style thumbnails, each with its name, filled from
 * SHAPE_STYLE_ITEM.LIST through StyleItemAdapter. bindWidgetData only stores the data and preview
 * references, while reset and the item click handler do nothing, so tapping a style leaves the
 * widget data unchanged.
 */
package com.quabevik.appwidget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevik.appwidget.ImageHelper;
import com.quabevik.appwidget.object.WidgetData;
import com.quabevik.aqua.launcher.buzzhome.R;

public class EditorDetailStyleView extends GridView implements FocusableWidgetView
{
	public static final int DEFAULT_STYLE = 0;
    public static enum SHAPE_STYLE_ITEM {
        STYLE0(R.drawable.style0, R.string.style_item_0),
        STYLE1(R.drawable.style1, R.string.style_item_1),
        STYLE2(R.drawable.style2, R.string.style_item_2),
        STYLE3(R.drawable.style3, R.string.style_item_3),
        STYLE4(R.drawable.style4, R.string.style_item_4),
        STYLE5(R.drawable.style5, R.string.style_item_5),
        STYLE6(R.drawable.style6, R.string.style_item_6),
        STYLE7(R.drawable.style7, R.string.style_item_7);

        private SHAPE_STYLE_ITEM(int imageResId, int nameResId)
        {
            this.imageResId = imageResId;
            this.nameResId = nameResId;
        }

        public final int imageResId;
        public final int nameResId;

        /**
         * The entries follow the declaration order, and adapter positions index into this array.
         */
        static final public SHAPE_STYLE_ITEM[] LIST =
        {
                STYLE0, STYLE1, STYLE2, STYLE3,
                STYLE4, STYLE5, STYLE6, STYLE7
        };
    }

    public TimeTickImageView previewView;
	public WidgetData widgetData;

	public EditorDetailStyleView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

    /**
     * The resource id 0 is never inflated, because getView inflates its own row layout instead of
     * using ArrayAdapter's default view.
     */
    public class StyleItemAdapter extends ArrayAdapter<SHAPE_STYLE_ITEM>
	{
		public StyleItemAdapter(Context context)
		{
			super(context, 0, SHAPE_STYLE_ITEM.LIST);	
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent)
		{
			// Recycled rows are reused as they are, but the thumbnail is decoded again on every
			// bind because the row may now show another position.
			if (contentView == null) {
				contentView = LayoutInflater.from(getContext()).inflate(R.layout.style_grid_item, parent, false);
			}

            SHAPE_STYLE_ITEM item = getItem(position);
            // The item is stored as a tag so that any code holding the row view can read back its
            // style.
            contentView.setTag(item);

			ImageView thumbView = (ImageView) contentView.findViewById(R.id.preview);
            thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Bitmap bitmap = ImageHelper.decodeSampledResource(thumbView, item.imageResId, 2);
            thumbView.setImageBitmap(bitmap);
			
			TextView textView = (TextView) contentView.findViewById(R.id.textName);
            textView.setText(item.nameResId);

			return contentView;
		}
	}
	
	@Override
	public void setOnChangeFocusWidgetDataListener(FocusChangeListener listener)
	{
	}

	@Override
	public void reset()
	{

	}

	@Override
	public void bindWidgetData(WidgetData widgetData, TimeTickImageView previewView)
	{
		this.widgetData = widgetData;
		this.previewView = previewView;
	}
	
	@Override
	public void onFinishInflate() 
	{
		super.onFinishInflate();
		
		setAdapter(new StyleItemAdapter(getContext()));
		
		OnItemClickListener onItemClickListener = new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
			}
		};
		
		setOnItemClickListener(onItemClickListener);
	}
}
