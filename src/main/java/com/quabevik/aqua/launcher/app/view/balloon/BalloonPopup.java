/*
 * Shows content next to an invoker frame on a popup layer through makePopup. The two constructors
 * differ only in whether the context is first wrapped in a theme.
 */
package com.quabevik.aqua.launcher.app.view.balloon;

import android.content.Context;
import android.graphics.Rect;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.quabevik.aqua.launcher.view.PopupLayerView;

import app.popup.BalloonPopupBase;

/**
 * This package's balloon base: app.popup.BalloonPopupBase with a themed context, the popup always
 * pointing its arrow at the invoker, and an optional fade-in.
 */
public class BalloonPopup extends BalloonPopupBase {

    public BalloonPopup(Context context) {
        super(context, 0);
    }

    /**
     * The wrapper makes views built from this context pick up the given theme's attributes.
     */
    public BalloonPopup(Context context, int themeResid) {
        super(new ContextThemeWrapper(context, themeResid), 0);
    }

    public Context getContext() {
        return context;
    }

    protected PopupLayerView.Popup makePopup(PopupLayerView popupLayerView, View contentView, Rect invokerFrame, int direction, boolean animate, PopupLayerView.PopupListener listener) {
        PopupLayerView.Popup popup = show(popupLayerView, contentView, invokerFrame, direction, true, listener);
        // The content is made fully transparent right after show and then fades to opaque with the
        // view animator's default duration. Without animate, the alpha is not touched.
        if (animate) {
            contentView.setAlpha(0f);
            contentView.animate().alpha(1f).start();
        }
        return popup;
    }
}
