package com.quabevik.aqua.launcher.app;

import android.view.View;

import com.quabevik.aqua.launcher.app.view.DesktopView;
import com.quabevik.aqua.launcher.app.view.FooterEditorHomeScreenView;
import com.quabevik.aqua.launcher.buzzhome.R;

/**
 * Keeps the shrunk desktop of the home screen editor fitted above the editor footer when the
 * display options change while editing (WorkspaceEditView). The shrinking itself is the panel
 * controller's (PanelSelectionController.animateDesktopScale, as beginPanelTransition uses it).
 */
public class FooterPreviewController {
    private final PanelSelectionController panelController;

    public FooterPreviewController(PanelSelectionController panelController) {
        this.panelController = panelController;
    }

    /**
     * Fits the desktop again above the footer with footerHeight as its top margin, where
     * beginPanelTransition gives the header's height; giving the holder's height that place is my
     * choice. mode (HomeActivity.footerPreviewMode) and extra (null from its only caller)
     * are kept as passed: what they select isn't known in this tree, so nothing is done with them.
     */
    public void updatePreview(DesktopView desktopView, FooterEditorHomeScreenView footer, int mode, int footerHeight, Object extra) {
        // Only a desktop that is shrunk for editing (isAnimating) is fitted again.
        if (desktopView == null || !panelController.isAnimating || panelController.workspace == null) return;
        View dockView = panelController.workspace.findViewById(R.id.dock_bg);
        if (dockView == null) return;
        panelController.animateDesktopScale(desktopView, footer, dockView, footerHeight, false);
    }
}
