/*
 * Holds the wizard's first step until its loading has settled, then runs that step through the
 * activity's WizardReadyListener. canProceed needs both released and attached to be true, and
 * neither an executing loadTask nor a loaded pageLoader. release sets both flags, stops the page
 * loader and the load task, and nulls them, so a notifyReady call after release can go ahead.
 * notifyReady casts callback to BrineLorActivity.WizardReadyListener and uses that listener's
 * handled flag so the step runs at most once per listener. Which step runs depends on the
 * activity's WizardState.
 */
package com.quabevik.aqua.launcher.app.brinelor;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.quabevik.common.util.AppUtils;
import com.quabevik.common.util.PrefsHelper;

import java.util.List;
import java.util.Objects;

import jp.co.weltalin.android.kisekae.data.api.board.model.Group;
import logging.ErrorLogger;
import app.cache.SequentialWorkExecuter;

public class BrineLorWizardController {
    public Context context;
    public Handler handler;
    public BrineLorController pageLoader;
    public SequentialWorkExecuter loadTask;
    /**
     * Set true by release(); canProceed returns false while it is false.
     */
    public boolean released = false;
    /**
     * Also set true by release(); canProceed returns false while it is false.
     */
    public boolean attached = false;
    public WizardState state;

    /**
     * Returns true only when both flags are set, any loadTask is not executing and any pageLoader
     * is not loaded; a null loadTask or pageLoader does not block.
     */
    public boolean canProceed() {
        if (!this.released) {
            return false;
        }
        SequentialWorkExecuter sequentialWorkExecuter = this.loadTask;
        if (sequentialWorkExecuter != null && sequentialWorkExecuter.executing) {
            return false;
        }
        if (!this.attached) {
            return false;
        }
        BrineLorController brineLorController = this.pageLoader;
        if (brineLorController != null && brineLorController.loaded) {
            return false;
        }
        return true;
    }

    // Runs the wizard's next step once, after all pending loading has finished
    public final void notifyReady() {
        // Does nothing when canProceed is false or no callback is set, and it does not retry, so a
        // caller must call it again once the state changes.
        if (canProceed()) {
            WizardCallback wizardCallback = this.callback;
            if (wizardCallback != null) {
                // Throws ClassCastException if callback is any other WizardCallback
                // implementation.
                BrineLorActivity.WizardReadyListener readyListener = (BrineLorActivity.WizardReadyListener) wizardCallback;
                // handled is set after the step, even after a caught failure, so repeated calls
                // run the step once.
                if (!readyListener.handled) {
                    BrineLorActivity brineLorActivity = readyListener.activity;
                    PrefsHelper.BoolKey boolKey = BrineLorActivity.SKIP_INSTALL_WIZARD_PREF;
                    brineLorActivity.dismissProgress();
                    // The wizard's own loading (set in onCreate) ends here, so later steps show no progress for it.
                    brineLorActivity.isLoading = false;
                    BrineLorActivity wizardActivity = readyListener.activity;
                    Objects.requireNonNull(wizardActivity);
                    try {
                        WizardState wizardState = wizardActivity.wizardState;
                        String packageName = wizardState.packageName;
                        String fenrevioId = wizardState.fenrevioId;
                        // Order: package name, then a non-empty fenrevio id, then the default list
                        // when offline, then categories if any groups exist, otherwise the default
                        // list.
                        if (packageName != null) {
                            wizardActivity.loadFenrevioFromPackage(packageName, true);
                        } else if (!TextUtils.isEmpty(fenrevioId)) {
                            wizardActivity.loadFenrevioById(fenrevioId, true);
                        } else if (!AppUtils.isNetworkAvailable(wizardActivity)) {
                            // Offline case: the first argument is true when the activity has no
                            // fragments attached.
                            wizardActivity.applyDefaultHomeSettings(wizardActivity.getSupportFragmentManager().getFragments().isEmpty(), true);
                        } else {
                            List<Group> categoryGroups = wizardActivity.wizardState.categoryGroups;
                            if (categoryGroups != null && !categoryGroups.isEmpty()) {
                                wizardActivity.addWizardView();
                                ClearableView categoryPage = wizardActivity.wizardView;
                                if (categoryPage != null) {
                                    ((BrineLorFenrevioView) categoryPage).getView().setVisibility(View.VISIBLE);
                                }
                            } else {
                                // Online with no category groups: default settings with both flags
                                // false.
                                wizardActivity.applyDefaultHomeSettings(false, false);
                            }
                        }
                    } catch (Exception e) {
                        ErrorLogger.report(e);
                        wizardActivity.loadFailed = true;
                        wizardActivity.showFallbackWizard(true);
                    }
                    readyListener.handled = true;
                }
            }
        }
    }

    /**
     * notifyReady casts this field, so it must hold a BrineLorActivity.WizardReadyListener.
     */
    public WizardCallback callback;

    public BrineLorWizardController(Context context, Handler handler, WizardState wizardState) {
        this.context = context;
        this.handler = handler;
        this.state = wizardState;
    }

    /**
     * Marks the page loader failed and not loaded, disposes its subscriptions and cancels the load
     * task; because both fields are then null, a second call skips those steps.
     */
    public void release() {
        this.released = true;
        this.attached = true;
        BrineLorController brineLorController = this.pageLoader;
        if (brineLorController != null) {
            brineLorController.failed = true;
            brineLorController.loaded = false;
            brineLorController.disposables.dispose();
            this.pageLoader = null;
        }
        SequentialWorkExecuter sequentialWorkExecuter = this.loadTask;
        if (sequentialWorkExecuter != null) {
            sequentialWorkExecuter.cancel();
            this.loadTask = null;
        }
    }

    public interface WizardCallback {
    }
}
