/*
 * Dialog dismissal hook whose action depends on mode: it clears a HomeActivity's finishing flag,
 * stops a FenreVioApplyView's pending hide tasks and animations, or forwards to an AllAppsView.
 */
package com.quabevik.aqua.launcher.app;

import android.content.DialogInterface;

import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsView;
import com.quabevik.aqua.launcher.view.FenreVioApplyView;

import jp.co.weltalin.android.ult.UltConst;
import app.quasalio.UltTracker;

/**
 * The target's type depends on mode: a HomeActivity for 0, a FenreVioApplyView for 1, and an
 * AllAppsView for any other value.
 */
public final class DismissListener implements DialogInterface.OnDismissListener {

    /**
     * Fixed at construction; the target is cast on every dismissal to the type the mode needs, so
     * a mismatch throws ClassCastException at that point.
     */
    public final int mode;
    public final Object target;

    public DismissListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (this.mode) {
            // Dismissal resets finishing to false whatever way the dialog was closed.
            case 0:
                ((HomeActivity) this.target).finishing = false;
                break;
            // All three pending runnables are removed from the view's handler so none fires after
            // the dialog is gone; animations are cleared and animator listeners set to null so
            // their end callbacks no longer run on the view.
            case 1:
                ((FenreVioApplyView) this.target).handler.removeCallbacks(((FenreVioApplyView) this.target).getAppendHideTask());
                ((FenreVioApplyView) this.target).handler.removeCallbacks(((FenreVioApplyView) this.target).getOverwriteHideTask());
                ((FenreVioApplyView) this.target).handler.removeCallbacks(((FenreVioApplyView) this.target).delayedTask);

                ((FenreVioApplyView) this.target).clearAnimation();
                ((FenreVioApplyView) this.target).appendAnimationContainer.clearAnimation();
                ((FenreVioApplyView) this.target).appendButton.clearAnimation();
                ((FenreVioApplyView) this.target).appendNewIcon.animate().setListener(null);
                ((FenreVioApplyView) this.target).overwriteOriginIcon.animate().setListener(null);

                // The tracker sender for the download type dialog page is cleared after the view
                // is stopped.
                UltTracker.clearSender(UltConst.PageType.FENREVIO_DOWNLOAD_TYPE_DIALOG);
                break;
            default:
                // The dismissal is passed on to the AllAppsView whose dialog closed.
                AllAppsView allAppsView = (AllAppsView) this.target;
                allAppsView.onPopupDismissed();
                break;
        }
    }
}
