/*
 * Wraps an AddFloatingAppPopupView, with its shortcut tab disabled, in a popup on a
 * PopupLayerView. show creates the popup, attaches slide-in and slide-out animations and a
 * menu-key listener, sets a dimmed background and keeps the popup in popupHost. hide and isShown
 * both go through popupHost. setAllApps and setOnItemSelectedListener store their values and
 * forward them if the inner view exists; onFinishInflate forwards the stored ones, so they can be
 * set before or after inflation.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.quabevik.aqua.launcher.app.floatinglauncher.AddFloatingAppPopupView;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.view.PopupLayerView;

public class AddFavoriteAppPopupView extends FrameLayout {
    public static final int DEFAULT_FLAGS = 0;

    public AddFloatingAppPopupView addAppPopup;
    public PopupLayerView.Popup popupHost;
    public AddFloatingAppPopupView.OnItemSelectedListener itemSelectedListener;
    public AllApps allApps;

    public AddFavoriteAppPopupView(Context context, AttributeSet attrs) {
        super(context, attrs, DEFAULT_FLAGS);
    }

    /**
     * Both animators move TRANSLATION_Y by the content height over 250 ms: in from that many
     * pixels down to 0, decelerating, and out the reverse, accelerating. They are created without
     * a target and stored on the popup, which must be a PopupFrame.
     */
    private void setupAnimations(PopupLayerView.Popup popup) {
        Resources resources = getResources();

        int height = resources.getDimensionPixelSize(R.dimen.add_favorite_app_content_height);

        ObjectAnimator inAnimator = ObjectAnimator.ofFloat(null, View.TRANSLATION_Y, height, 0);
        inAnimator.setDuration(250);
        inAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
        PopupLayerView.PopupFrame inFrame = (PopupLayerView.PopupFrame) popup;
        inFrame.inAnimator = inAnimator;
        inAnimator.addListener(inFrame.new ShowAnimationListener((Animator.AnimatorListener) null));

        ObjectAnimator outAnimator = ObjectAnimator.ofFloat(null, View.TRANSLATION_Y, 0, height);
        outAnimator.setInterpolator(new AccelerateInterpolator(1.5f));
        outAnimator.setDuration(250);
        PopupLayerView.PopupFrame outFrame = (PopupLayerView.PopupFrame) popup;
        outFrame.outAnimator = outAnimator;
        outAnimator.addListener(outFrame.new DismissAnimationListener((Animator.AnimatorListener) null));
    }

    /**
     * Valid only after show has set popupHost.
     */
    public void hide() {
        ((PopupLayerView.PopupFrame) this.popupHost).startDismiss();
    }

    public void show(PopupLayerView popupLayerView) {
        PopupLayerView.Popup popup = popupLayerView.createPopup(this);
        setupAnimations(popup);
        // The menu key dismisses the popup when released.
        OnKeyListener menuKeyListener = new MenuKeyListener(popup);
        ((View) popup).setOnKeyListener(menuKeyListener);

        final int backgroundColor = getResources().getColor(R.color.bg_simple_dim_window_background);
        ((PopupLayerView.PopupFrame) popup).setBackgroundColor(backgroundColor);

        // Stored last; hide and isShown read it, so neither works before show.
        this.popupHost = popup;
    }

    @Override
    public boolean isShown() {
        // Reports the popup's state, not this view's own.
        return this.popupHost.isShown();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        addAppPopup = findViewById(R.id.add_app_popupview);
        // Passes on any values set before inflation.
        addAppPopup.setAllApps(allApps);
        addAppPopup.setOnItemSelectedListener(this.itemSelectedListener);
        addAppPopup.setEnableShortcutTab(false);
    }

    public void setAllApps(AllApps allApps) {
        this.allApps = allApps;
        if (addAppPopup != null) {
            this.addAppPopup.setAllApps(allApps);
        }
    }

    public void setOnItemSelectedListener(AddFloatingAppPopupView.OnItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
        if (addAppPopup != null) {
            this.addAppPopup.setOnItemSelectedListener(itemSelectedListener);
        }
    }
}
