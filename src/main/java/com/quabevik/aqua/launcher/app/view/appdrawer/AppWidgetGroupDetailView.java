package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.quabevik.aqua.launcher.app.view.AbstractFolderDetailView;

public class AppWidgetGroupDetailView extends AbstractFolderDetailView {
    public static final int DEFAULT_STYLE = 0;

    public AppWidgetGroupDetailView(Context context, AttributeSet attrs) {
        super(context, attrs, DEFAULT_STYLE);
    }

    /**
     * The origin view's tag must be an AppWidgetListEntry. It supplies the title, the child count and
     * the grid's adapter. super.showPopup runs last, after the grid is configured.
     */
    @Override
    public void showPopup(View view, boolean dummy) {
        setOriginView(view);

        DrawerWidgetListAdapter.AppWidgetListEntry picker = (DrawerWidgetListAdapter.AppWidgetListEntry) (view.getTag());
        setTitle(picker.getAppLabel());

        setVisibilityEditView(false);
        setChildCount(picker.getCount());
        setNumRowsByAvaialableHeight(false);
        getGridView().setOnListItemClickListener(new AppWidgetGroupItemClickListener(this));
        getGridView().setListAdapter(picker);
        super.showPopup(view, dummy);
    }
}
