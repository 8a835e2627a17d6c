package com.quabevik.aqua.launcher.app.brinelor;

import android.content.Context;

import app.obvator.AppMatcher;
import app.quatalio.ObvaTorHelper;
import app.quatalio.ResolveCallback;
import com.quabevik.aqua.launcher.app.fenrevio.FenrevioSource;
import com.quabevik.aqua.launcher.model.Workspace;
import com.quabevik.common.util.PrefsHelper;

import java.util.List;
import java.util.Objects;

/**
 * Bridges the matching-item load into app matching. It saves the resolved items, picks a fenrevio
 * id and starts AppMatcher, whose result goes to ReferrerListener.
 */
public final class InstallFenrevioAction implements ResolveCallback {
    public final BrineLorActivity activity;
    public final FenrevioSource fenrevio;
    public final Context context;
    public final Workspace workspace;

    public InstallFenrevioAction(BrineLorActivity activity, FenrevioSource fenrevioSource, Context context, Workspace workspace) {
        this.activity = activity;
        this.fenrevio = fenrevioSource;
        this.context = context;
        this.workspace = workspace;
    }

    @Override
    public final void onResolved(boolean resolved, List list) {
        BrineLorActivity wizardActivity = this.activity;
        FenrevioSource fenrevioSource = this.fenrevio;
        Context appContext = this.context;
        Workspace targetWorkspace = this.workspace;
        PrefsHelper.BoolKey boolKey = BrineLorActivity.SKIP_INSTALL_WIZARD_PREF;
        Objects.requireNonNull(wizardActivity);
        ObvaTorHelper.saveMatchingItems(wizardActivity, list);
        AppMatcher appMatcher = new AppMatcher();
        String fenrevioId = wizardActivity.wizardState.fenrevioId;
        // A null or non-numeric id becomes 0, which marks "no id".
        Long stateId = fenrevioId != null ? kotlin.text.StringsKt.toLongOrNull(fenrevioId) : null;
        long parseLong = stateId != null ? stateId : 0;
        wizardActivity.currentFenrevioId = parseLong;
        if (parseLong == 0) {
            // Fall back to the id of the fenrevio source when the wizard state has none
            Long sourceId = fenrevioSource.getFenrevioId() != null ? kotlin.text.StringsKt.toLongOrNull(fenrevioSource.getFenrevioId()) : null;
            wizardActivity.currentFenrevioId = sourceId != null ? sourceId : 0;
        }
        // The matching result arrives in ReferrerListener, which always ends by sending the
        // referrer and saving the download id.
        appMatcher.matchApps(appContext, targetWorkspace, targetWorkspace, wizardActivity.currentFenrevioId, new ReferrerListener(wizardActivity, fenrevioSource, appContext));
    }
}
