/*
 * Header editing panel whose one button hands its clicks to a ButtonClickListener created with
 * this view and the number 2. bindWidgetData stores the widget data and the host, while reset and
 * the focus listener do nothing.
 */
package com.quabevik.appwidget.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ScrollView;

import app.ui.click.ButtonClickListener;
import com.quabevik.appwidget.object.WidgetData;
import com.quabevik.aqua.launcher.buzzhome.R;

public class EditorDetailEditHeaderView extends ScrollView implements FocusableWidgetView {

    public TimeTickImageView host;
    public WidgetData widgetData;

    /**
     * Context passed to the constructor, kept so it can be read directly.
     */
    public final Context context;

    public final Handler handler = new Handler();
    
    public static final int DEFAULT_MODE = 0;

    public EditorDetailEditHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        
        // Must run after super.onFinishInflate so that the child button can be found.
        findViewById(R.id.btnEditHeader).setOnClickListener(new ButtonClickListener(this, 2));
    }

    @Override
    public void bindWidgetData(WidgetData widgetData, TimeTickImageView host) {
        this.widgetData = widgetData;
        this.host = host;
    }

    @Override
    public void setOnChangeFocusWidgetDataListener(FocusChangeListener listener) {
    }

    @Override
    public void reset() {
    }
}
