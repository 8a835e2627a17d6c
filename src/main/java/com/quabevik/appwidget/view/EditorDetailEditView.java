package com.quabevik.appwidget.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.quabevik.appwidget.object.WidgetData;
import com.quabevik.aqua.launcher.buzzhome.R;

/**
 * Panel with a single edit button routed through ViewClickDispatcher. It stores the bound data and host
 * for that sender. reset and the focus listener are no-ops because nothing here tracks focus.
 */
public class EditorDetailEditView extends ScrollView implements FocusableWidgetView {

    public TimeTickImageView host;
    public WidgetData widgetData;

    public final Context context;

    public final Handler handler = new Handler();
    
    public static final int DEFAULT_MODE = 0;

    public EditorDetailEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        
        // The inflated layout must contain btnEdit, or this call throws.
        findViewById(R.id.btnEdit).setOnClickListener(new ViewClickDispatcher(this, 3));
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
