package com.quabevik.aqua.launcher.app;

import app.launcher.pageeffect.PageEffectFactory;
import android.content.Context;

import com.quabevik.aqua.launcher.app.view.DesktopPanelsPreview;
import com.quabevik.aqua.launcher.app.view.workspaceedit.WorkspaceEditView;
import com.quabevik.common.util.PrefsHelper;

import app.launcher.pageeffect.PageEffect;

import app.referrer.ReferrerFetcher;

public final class HomeActivityCallbacks implements PrefsHelper.OnPrefsChangeListener, DesktopPanelsPreview.ShowAnimationListener,
        WorkspaceEditView.SeasonEffectCallback, WorkspaceEditView.TransitionEffectCallback {

    public HomeActivityCallbacks(HomeActivity activity) {
        this.activity = activity;
    }

    /**
     * Reacts only to the install referrer key: starts a fetch with the stored value, then
     * unregisters the activity's installReferrerListener.
     */
    @Override
    public void onPrefsChange(Context context, final PrefsHelper.Key key) {
        if (key == LauncherPrefsKeys.ReferrerPrefs.installReferrer) {
            final HomeActivity act = this.activity;
            String referrer = LauncherPrefsKeys.ReferrerPrefs.installReferrer.getValue(act);
            ReferrerFetcher packageVerifiedTask = new ReferrerFetcher(act, referrer, new FirstRunListener(act));
            packageVerifiedTask.fetchReferrer();
            PrefsHelper.removeOnPrefsChangeListener(context, act.installReferrerListener);
        }
    }

    public final HomeActivity activity;

    /**
     * Applies the effect to the activity first, then stores the integer id derived from it by
     * PageEffectFactory.idOf, since the preference holds an Integer, not the effect.
     */
    public void onLayoutChanged(PageEffect effect) {
        this.activity.setDesktopTransition(effect);
        int transitionId = PageEffectFactory.idOf(effect);
        LauncherPrefsKeys.desktopTransitionEffect.setValue(this.activity, Integer.valueOf(transitionId));
    }

    /** The workspace editor's transition list applies and stores the chosen effect the same way. */
    public void applyTransitionEffect(PageEffect effect) {
        onLayoutChanged(effect);
    }
}
