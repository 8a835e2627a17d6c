/*
 * Wraps a no-argument Kotlin function as a click listener that calls it on every click.
 */
package com.quabevik.aqua.launcher.app.iconedit.util;

import android.view.View;

import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.preview.PreviewViewHolder;
import jp.co.weltalin.android.kisekae.appwidget.view.detail.DetailViewHolder;

public final class ActionClickListener implements View.OnClickListener {

    public final int actionType;
    public final kotlin.jvm.functions.Function0 action;

    public ActionClickListener(kotlin.jvm.functions.Function0 action, int actionType) {
        this.actionType = actionType;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        // Every branch null-checks action and then invokes it. actionType only changes the name
        // reported when action is null: 0 reports onRetry, 1 reports onCrop, and any other value
        // reports action.
        switch (actionType) {
            case 0: {
                kotlin.jvm.functions.Function0 action = this.action;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(action, "$onRetry");
                action.invoke();
                return;
            }
            case 1: {
                kotlin.jvm.functions.Function0 action = this.action;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(action, "$onCrop");
                action.invoke();
                return;
            }
            default: {
                kotlin.jvm.functions.Function0 action = this.action;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(action, "$action");
                action.invoke();
                return;
            }
        }
    }
}
