/*
 * Builds a popup from a layout inflated into the given root view, and hides it by sliding it down
 * by its own height while fading a dim layer to zero. initPopup must run before hidePopup, since
 * it sets popupView, popupContainer and dimLayer, and sets popupHeight after the first layout
 * pass.
 */
package com.quabevik.aqua.launcher.app.settings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.quabevik.aqua.launcher.app.floatinglauncher.AddFloatingAppPopupView;
import com.quabevik.aqua.launcher.buzzhome.R;

import app.ui.click.ButtonClickListener;
import app.widget.WidgetPicker;
import ads.banner.MiscUtils;

public class AddAppPopupController {
    public AddFloatingAppPopupView popupView;
    public View popupContainer;
    public int popupHeight;
    public View dimLayer;
    public boolean loading = false;

    public void hidePopup() {
        // The listener is cleared before the cancel so that an earlier end action does not fire
        // when the running animation is stopped.
        popupView.animate().setListener(null).cancel();
        popupView.animate().translationY(popupHeight).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The container is hidden only when the slide ends, so the popup stays visible
                // while it moves.
                popupContainer.setVisibility(View.INVISIBLE);
            }
        }).start();
        MiscUtils.fadeView(dimLayer, 0);
    }


    public void initPopup(Context context, WidgetPicker externalFragmentCallbac, ViewGroup popupRootView) {
        LayoutInflater.from(context).inflate(R.layout.tabbased_add_app_shortcut_popup, popupRootView);
        popupContainer = popupRootView.findViewById(R.id.popup_container);
        popupContainer.setVisibility(View.INVISIBLE);
        popupContainer.setOnClickListener(new ButtonClickListener(this, 17));
        popupView = (AddFloatingAppPopupView) popupRootView.findViewById(R.id.add_app_popupview);

        popupView.setActivityResultTemplate(externalFragmentCallbac);

        popupView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The height is known only after layout. The view is then moved down by that
                // height to start out of sight, and the listener removes itself so this runs once.
                popupHeight = popupView.getHeight();
                popupView.setTranslationY(popupHeight);
                popupView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        dimLayer = popupRootView.findViewById(R.id.dim_layer);
        dimLayer.setAlpha(0);

        popupView.setAdapterItemCallback(new androidx.room.c0_2(this, 22));

        popupView.setAddAppViewDelegator(new AddAppViewDelegate(this));

    }
}
