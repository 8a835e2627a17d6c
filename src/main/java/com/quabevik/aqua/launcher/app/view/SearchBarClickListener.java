/*
 * Forwards a search bar click to the bar's listener. Mode 0 passes the clicked view to
 * onViewClick, and any other mode calls onSearchStart. The listener is read at click time, and
 * when it is null nothing happens.
 */
package com.quabevik.aqua.launcher.app.view;

import android.view.View;

public final class SearchBarClickListener implements View.OnClickListener {
    public final int mode;
    public final SearchBarView owner;
    
    public SearchBarClickListener(final SearchBarView owner, final int mode) {
        super();
        this.mode = mode;
        this.owner = owner;
    }
    
    @Override
    public final void onClick(final View view) {
        switch (mode) {
            case 0:
                final SearchBarView.SearchBarListener listener2 = owner.listener;
                if (listener2 != null) {
                    listener2.onViewClick(view);
                    break;
                }
                break;
            default: {
                final SearchBarView.SearchBarListener listener = owner.listener;
                if (listener != null) {
                    listener.onSearchStart();
                    break;
                }
                break;
            }
        }
    }
}
