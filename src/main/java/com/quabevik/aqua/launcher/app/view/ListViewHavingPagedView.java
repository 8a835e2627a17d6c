package com.quabevik.aqua.launcher.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The downloaded-theme timeline's list (fenrevio_timeline_activity), whose rows hold horizontal
 * paged views of screenshots. It is a plain ListView: the list takes vertical drags and leaves
 * horizontal ones to the rows.
 */
public class ListViewHavingPagedView extends ListView {

    public ListViewHavingPagedView(Context context) {
        super(context);
    }

    public ListViewHavingPagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
