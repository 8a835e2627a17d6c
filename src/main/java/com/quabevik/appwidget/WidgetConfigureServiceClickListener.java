/*
 * Handles a click on a service entry by asking the configure activity to open the edit screen for
 * that entry's package name. The activity is reached through the fragment that the item context's
 * callbacks expose. Both type branches do the same thing.
 */
package com.quabevik.appwidget;

import android.view.View;

public final class WidgetConfigureServiceClickListener implements View.OnClickListener {
    public final int type;
    public final ServiceListFragment.ItemContext ctx;
    public final String pkgName;

    public WidgetConfigureServiceClickListener(ServiceListFragment.ItemContext ctx, String pkgName, int type) {
        this.type = type;
        this.ctx = ctx;
        this.pkgName = pkgName;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        switch (this.type) {
            // The host activity is cast to AppWidgetConfigureActivity, so the listener throws
            // ClassCastException if the fragment is shown inside any other activity.
            case 0: {
                ServiceListFragment.ItemContext.ItemCallbacks callback = this.ctx.callbacks;
                ((AppWidgetConfigureActivity) callback.getFragment().getActivity()).showEditFragment(this.pkgName);
                return;
            }
            default: {
                ServiceListFragment.ItemContext.ItemCallbacks callback2 = this.ctx.callbacks;
                ((AppWidgetConfigureActivity) callback2.getFragment().getActivity()).showEditFragment(this.pkgName);
                return;
            }
        }
    }
}
