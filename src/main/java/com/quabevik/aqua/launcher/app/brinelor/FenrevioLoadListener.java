/*
 * Reacts to the end of the fenrevio load work run by SequentialWorkExecuter, and both outcomes
 * first dismiss the activity's progress. On success it resets the workspace display mode to 0 and
 * stores an ErrorProcessParameter carrying replaceExisting as the activity's pendingCallback.
 * Unless a FirstDescriptionFragment fills the content area, it then posts a one-shot navigate
 * event on FenrevioInstallViewModel.
 */
package com.quabevik.aqua.launcher.app.brinelor;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.app.fenrevio.FenrevioSource;
import com.quabevik.common.util.PrefsHelper;

import app.error.ErrorProcessParameter;
import app.onboarding.FirstDescriptionFragment;
import oneshot.SingleUseValue;
import app.brinelor.FenrevioInstallViewModel;
import app.cache.SequentialWorkExecuter;

/**
 * Listener for the fenrevio load work. An error is passed to handleLoadError with the force flag
 * always true. On success it moves the wizard to its next screen.
 */
public class FenrevioLoadListener implements SequentialWorkExecuter.WorkListener {
    public final BrineLorActivity activity;
    public final Context context;
    public final boolean replaceExisting;
    public final FenrevioSource fenrevio;

    public FenrevioLoadListener(BrineLorActivity brineLorActivity, Context context, boolean replaceExisting, FenrevioSource fenrevioSource) {
        this.activity = brineLorActivity;
        this.context = context;
        this.replaceExisting = replaceExisting;
        this.fenrevio = fenrevioSource;
    }

    @Override
    public void onError(Throwable throwable) {
        BrineLorActivity brineLorActivity = this.activity;
        PrefsHelper.BoolKey boolKey = BrineLorActivity.SKIP_INSTALL_WIZARD_PREF;
        brineLorActivity.dismissProgress();
        BrineLorActivity.handleLoadError(this.activity, this.fenrevio, true);
    }

    @Override
    public void onComplete(SequentialWorkExecuter.WorkState workState) {
        LauncherPrefsKeys.workspaceDisplayOptionDisplayMode.setValue(this.context, 0);
        BrineLorActivity brineLorActivity = this.activity;
        PrefsHelper.BoolKey boolKey = BrineLorActivity.SKIP_INSTALL_WIZARD_PREF;
        brineLorActivity.dismissProgress();
        BrineLorActivity wizardActivity = this.activity;
        // pendingCallback is stored even when no navigate event is posted below.
        wizardActivity.pendingCallback = new ErrorProcessParameter(this.replaceExisting, true);
        // While the first-description fragment is shown, navigation is not triggered here.
        if (!(wizardActivity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof FirstDescriptionFragment)) {
            // Wrapping Unit in SingleUseValue makes the event a one-time signal to its observers.
            new ViewModelProvider(this.activity).get(FenrevioInstallViewModel.class).navigateEvent.postValue(new SingleUseValue(kotlin.Unit.INSTANCE));
        }
    }
}
