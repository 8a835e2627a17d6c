package com.quabevik.appwidget;

import android.view.View;

/**
 * Click listener that passes the stored package name to the service callback. Both type branches
 * do the same thing.
 */
public final class ServiceListItemTapListener implements View.OnClickListener {
    public final int type;
    public final ServiceListFragment.ItemContext ctx;
    public final String pkgName;

    public ServiceListItemTapListener(ServiceListFragment.ItemContext ctx, String pkgName, int type) {
        this.type = type;
        this.ctx = ctx;
        this.pkgName = pkgName;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        // ctx.callbacks must be a ServiceListFragment.ServiceListCallback, or the click fails with
        // ClassCastException.
        switch (this.type) {
            case 0: {
                ServiceListFragment.ServiceListCallback callback = (ServiceListFragment.ServiceListCallback) this.ctx.callbacks;
                String str = this.pkgName;
                callback.onServiceClicked(str);
                return;
            }
            default: {
                ServiceListFragment.ServiceListCallback callback2 = (ServiceListFragment.ServiceListCallback) this.ctx.callbacks;
                String str2 = this.pkgName;
                callback2.onServiceClicked(str2);
                return;
            }
        }
    }
}
