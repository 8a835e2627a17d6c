package jp.co.weltalin.android.ybrowser;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.quabevik.appwidget.ClockAppWidgetProvider;
import com.quabevik.aqua.launcher.buzzhome.R;

/**
 * The search widget: the clock widget's provider under its own component and search labels. A
 * widget whose data holds a search bar, camera or voice search is placed under this provider.
 */
public class SearchAppWidgetProvider extends ClockAppWidgetProvider {

    @Override
    public String getComparableLabel(Context context) {
        return context.getResources().getString(R.string.widget_tab_name_search);
    }

    @Override
    public String getWidgetLabel(Context context) {
        return context.getResources().getString(R.string.widget_tab_name_search);
    }

    @Override
    public String getAppWidgetName(Context context) {
        return context.getResources().getString(R.string.widget_tab_name_search);
    }

    @Override
    public Drawable getPreviewDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.ic_search);
    }
}
