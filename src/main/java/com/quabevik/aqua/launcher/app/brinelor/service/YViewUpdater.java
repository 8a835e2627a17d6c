/*
 * Moves two views of a ThemePreviewApplierService vertically in one step: when run, the background
 * view gets viewY and the view from getFenrevioView gets otherViewY. Both values are fixed at
 * construction, so each instance applies one position pair.
 */
package com.quabevik.aqua.launcher.app.brinelor.service;

public final class YViewUpdater implements Runnable {
    public final ThemePreviewApplierService layout;
    public final float viewY;
    public final float otherViewY;
    
    @Override public final void run() {
        ThemePreviewApplierService layout = this.layout;
        float viewYValue = viewY;
        float otherViewYValue = otherViewY;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(layout, "this$0");
        layout.getBackgroundView().setY(viewYValue);
        layout.getFenrevioView().setY(otherViewYValue);
    }
    
    public YViewUpdater(ThemePreviewApplierService layout, float viewY, float otherViewY) {
        this.layout = layout;
        this.viewY = viewY;
        this.otherViewY = otherViewY;
    }
}
