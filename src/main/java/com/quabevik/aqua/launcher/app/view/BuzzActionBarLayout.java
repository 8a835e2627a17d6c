/*
 * Relative layout that inflates a fixed settings action-bar layout into itself and exposes its
 * title, back button and widget area through small setters.
 */
package com.quabevik.aqua.launcher.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabevik.aqua.launcher.buzzhome.R;

public class BuzzActionBarLayout extends RelativeLayout {

    public TextView titleView;
    public View backButton;
    public ViewGroup widgetContainer;

    public BuzzActionBarLayout(Context context) {
        // Delegates with null attributes so the bar can be built in code.
        this(context, null);
    }

    public BuzzActionBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attachToRoot set to true, the inflated views sit under this layout, so the
        // findViewById calls below find them.
        inflater.inflate(R.layout.actionbar_custom_buzz_settings, this, true);

        // The title id comes from the jp.co.weltalin.android.customlog R class, not the app's own R.
        titleView = (TextView) findViewById(jp.co.weltalin.android.customlog.R.id.title);
        backButton = findViewById(R.id.back);
        // The layout must contain views with all three ids; if one is missing, its field is null
        // and the setter that uses it fails.
        widgetContainer = (ViewGroup) findViewById(R.id.widget_container);
    }

    public void setBackButtonVisibility(int visibility) {
        backButton.setVisibility(visibility);
    }

    public void setOnBackButtonListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /** Puts an extra view (a button, a switch) into the bar's widget area. */
    public void addWidgetView(View widget) {
        widgetContainer.addView(widget);
    }
}
