package com.quabevik.aqua.launcher.app.fenrevio;

import android.view.View;

import com.quabevik.aqua.launcher.app.view.DesktopView;
import com.quabevik.aqua.launcher.app.view.ItemEditView;
import com.quabevik.aqua.launcher.buzzhome.R;

/**
 * The item editor's zoom buttons (kind 2). The zoom-in button shows the desktop at full size
 * behind the editor; the zoom-out button shrinks it back above the editor.
 */
public final class ZoomClickListener implements View.OnClickListener {
    public final Object target;
    public final View zoomInButton;
    public final int kind;

    public ZoomClickListener(Object target, View zoomInButton, int kind) {
        this.target = target;
        this.zoomInButton = zoomInButton;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 2: {
                ItemEditView view = (ItemEditView) target;
                // A closed editor or a running shrink ignores the buttons.
                if (view.targetLabelView == null || view.zoomAnimating)
                    return;
                if (v != zoomInButton) {
                    view.zoomOutDesktop();
                    return;
                }
                view.setZoomButtons(false);
                // The inverse of zoomOutDesktop's end: the layout scale goes back into the view
                // scale, which then grows to 1, so the desktop does not jump.
                DesktopView desktopView = view.workspaceView.getDesktopView();
                float scale = desktopView.getLayoutScale();
                desktopView.setLayoutScale(1f);
                desktopView.setScaleX(scale);
                desktopView.setScaleY(scale);
                desktopView.animate().setStartDelay(0).scaleX(1f).scaleY(1f).setListener(null).start();
                view.workspaceView.findViewById(R.id.dock_bg).animate().setStartDelay(0)
                        .scaleX(1f).scaleY(1f).translationY(0).start();
                return;
            }
        }
    }
}
