/*
 * A ViewUtils visitor that hands each visited IconLabelView to HomeActivity.playAnimatedIcon with
 * a fixed showDetails flag, and skips every other kind of view.
 */
package com.quabevik.aqua.launcher.app;

import android.view.View;

import com.quabevik.aqua.launcher.view.IconLabelView;
import com.quabevik.aqua.launcher.view.ViewUtils;

import kotlin.jvm.internal.Intrinsics;

public final class IconLabelClickHandler implements ViewUtils.ViewVisitor {
    public final HomeActivity activity;
    /**
     * Passed unchanged to every playAnimatedIcon call this visitor makes.
     */
    public final boolean showDetails;

    @Override
    public final void visit(View itemView) {
        HomeActivity this$0 = this.activity;
        boolean showDetails = this.showDetails;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        if (itemView instanceof IconLabelView) {
            IconLabelView iconLabelView = (IconLabelView) itemView;
            this$0.playAnimatedIcon(iconLabelView, showDetails);
        }
    }

    public IconLabelClickHandler(HomeActivity activity, boolean showDetails) {
        super();
        this.activity = activity;
        this.showDetails = showDetails;
    }
}
