package com.quabevik.aqua.launcher.view;

import android.view.View;

import com.quabevik.aqua.launcher.app.view.FooterEditorHomeScreenView;

/**
 * The home screen editor's footer views, as HomeActivity keeps them: the footer itself and the view
 * holding it, whose height the footer preview is fitted to (WorkspaceEditView).
 */
public class FooterEditorViews {
    public final FooterEditorHomeScreenView homeScreenView;
    public final View container;

    public FooterEditorViews(FooterEditorHomeScreenView homeScreenView, View container) {
        this.homeScreenView = homeScreenView;
        this.container = container;
    }
}
