/*
 * Kotlin callback that runs the controller's onFinish callback and then moves the footer editor to
 * the desktop's current page, returning Unit as Function0 requires.
 */
package com.quabevik.aqua.launcher.app;

import com.quabevik.aqua.launcher.app.view.DesktopView;
import com.quabevik.aqua.launcher.app.view.FooterEditorHomeScreenView;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class PageSyncAction implements Function0 {

    public final PanelSelectionController controller;

    public final FooterEditorHomeScreenView footerView;

    public final DesktopView desktopView;

    public PageSyncAction(PanelSelectionController controller, FooterEditorHomeScreenView footerView, DesktopView desktopView) {
        this.controller = controller;
        this.footerView = footerView;
        this.desktopView = desktopView;
    }

    @Override
    public final Object invoke() {
        this.controller.callbacks.onFinish.invoke();
        // Runs after onFinish, so the footer reads the desktop page as it stands once that
        // callback has finished.
        this.footerView.setCurrentPage(this.desktopView.getCurrentPage());
        return Unit.INSTANCE;
    }
}
