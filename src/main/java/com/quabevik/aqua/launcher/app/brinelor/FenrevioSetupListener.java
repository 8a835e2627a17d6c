/*
 * Handles the end of the fenrevio setup work and starts the next stage of install. On error it
 * reports any throwable and passes the source to handleLoadError with forceApply. On success it
 * dismisses progress and removes the wizard view. It then posts a TutorialIconData, built from
 * entries, the merger's saved dock items and the settings state, as a one-shot show event. Last,
 * it asks MatchingLoader to load with the application context and hands the result to
 * InstallFenrevioAction.
 */
package com.quabevik.aqua.launcher.app.brinelor;

import android.content.Context;

import app.quatalio.MatchingLoader;
import com.quabevik.aqua.launcher.app.AppSettingsState;
import com.quabevik.aqua.launcher.app.fenrevio.FenrevioSource;
import com.quabevik.aqua.launcher.app.fenrevio.works.FenrevioMerger;
import com.quabevik.aqua.launcher.model.FakeItemData;
import com.quabevik.aqua.launcher.model.Workspace;
import com.quabevik.common.util.PrefsHelper;

import java.util.List;
import java.util.Objects;

import logging.ErrorLogger;
import oneshot.SingleUseValue;
import app.brinelor.FenrevioInstallViewModel;
import app.cache.SequentialWorkExecuter;

/**
 * Listener for the fenrevio setup work. On success it removes the wizard view, posts tutorial icon
 * data and starts the matching-item load. That load feeds InstallFenrevioAction and then
 * ReferrerListener.
 */
public class FenrevioSetupListener implements SequentialWorkExecuter.WorkListener {
    public final BrineLorActivity activity;
    public final List entries;
    public final FenrevioMerger worksRequest;
    public final AppSettingsState fenrevioLoader;
    public final FenrevioSource fenrevio;
    public final Workspace workspace;
    public final FakeItemData.SystemAppKind.CachedActivityInfo cachedInfo;
    /**
     * On error this is passed to handleLoadError; on success it decides whether progress is shown
     * again while matching runs.
     */
    public final boolean forceApply;

    public FenrevioSetupListener(BrineLorActivity brineLorActivity, List list, FenrevioMerger fenrevioMerger, AppSettingsState appSettingsState, FenrevioSource fenrevioSource, Workspace workspace, FakeItemData.SystemAppKind.CachedActivityInfo cachedActivityInfo, boolean forceApply) {
        this.activity = brineLorActivity;
        this.entries = list;
        this.worksRequest = fenrevioMerger;
        this.fenrevioLoader = appSettingsState;
        this.fenrevio = fenrevioSource;
        this.workspace = workspace;
        this.cachedInfo = cachedActivityInfo;
        this.forceApply = forceApply;
    }

    @Override
    public void onError(Throwable throwable) {
        // A null throwable is not reported but still goes to handleLoadError.
        if (throwable != null) {
            ErrorLogger.report(throwable);
        }
        BrineLorActivity.handleLoadError(this.activity, this.fenrevio, this.forceApply);
    }

    @Override
    public void onComplete(SequentialWorkExecuter.WorkState workState) {
        BrineLorActivity brineLorActivity = this.activity;
        PrefsHelper.BoolKey boolKey = BrineLorActivity.SKIP_INSTALL_WIZARD_PREF;
        // Progress is dismissed here and shown again below only when forceApply is set.
        brineLorActivity.dismissProgress();
        this.activity.removeWizardView();
        FenrevioInstallViewModel fenrevioInstallViewModel = this.activity.viewModel;
        TutorialIconData tutorialIconData = new TutorialIconData(this.entries, this.worksRequest.savedDockItems, this.fenrevioLoader);
        // Throws NullPointerException if the activity's viewModel is null, before anything is
        // posted or loaded.
        Objects.requireNonNull(fenrevioInstallViewModel);
        fenrevioInstallViewModel.showEvent.postValue(new SingleUseValue(tutorialIconData));
        BrineLorActivity wizardActivity = this.activity;
        FenrevioSource fenrevioSource = this.fenrevio;
        Workspace targetWorkspace = this.workspace;
        FakeItemData.SystemAppKind.CachedActivityInfo cachedActivityInfo = this.cachedInfo;
        if (this.forceApply) {
            // ReferrerListener dismisses this progress once app matching ends, on either outcome.
            wizardActivity.showProgress(false);
        }
        // The application context is used for the load and passed on to InstallFenrevioAction and
        // then ReferrerListener.
        Context applicationContext = wizardActivity.getApplicationContext();
        MatchingLoader.getInstance().load(applicationContext, new InstallFenrevioAction(wizardActivity, fenrevioSource, applicationContext, targetWorkspace), true, cachedActivityInfo);
    }
}
