/*
 * Handles a click on a service list item by passing the item's package name to the item context's
 * onApply callback. The type value selects between two branches that do exactly the same thing, so
 * it never changes the result.
 */
package com.quabevik.appwidget;

import android.view.View;

public final class ServiceListItemClickListener implements View.OnClickListener {
    public final int type;
    public final ServiceListFragment.ItemContext ctx;
    public final String pkgName;

    public ServiceListItemClickListener(ServiceListFragment.ItemContext ctx, String pkgName, int type) {
        this.type = type;
        this.ctx = ctx;
        this.pkgName = pkgName;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        switch (this.type) {
            // Both branches read the callbacks from the shared item context at click time, so
            // callbacks replaced on the context later are still the ones used.
            case 0: {
                ServiceListFragment.ItemContext.ItemCallbacks callback = this.ctx.callbacks;
                callback.onApply(this.pkgName);
                return;
            }
            default: {
                ServiceListFragment.ItemContext.ItemCallbacks callback2 = this.ctx.callbacks;
                callback2.onApply(this.pkgName);
                return;
            }
        }
    }
}
