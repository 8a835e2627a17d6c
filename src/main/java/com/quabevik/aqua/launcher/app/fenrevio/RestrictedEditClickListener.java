/*
 * Edit button handler for the backup restricted dialog, kept as one stateless shared INSTANCE. It
 * logs the click, then posts a one-shot Unit event on the PackActionViewModel's actionEvent,
 * scoped to the current HomeActivity, for its observers.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import com.quabevik.aqua.launcher.app.HomeActivity;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import oneshot.SingleUseValue;
import app.quasalio.UltTracker;
import app.fenrevio.viewmodel.PackActionViewModel;

import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;

public final class RestrictedEditClickListener implements View.OnClickListener {
    public static final RestrictedEditClickListener INSTANCE = new RestrictedEditClickListener();

    @Override
    public final void onClick(final View view) {
        UltTracker.logClick(view.getContext(), UltConst.PageType.BACKUP_RESTRICTED_DIALOG,
                UltConst.Sec.BACKUP_RESTRICTED_DIALOG, UltConst.Slk.EDIT);
        // With no HomeActivity, the click is still logged but no event is posted.
        HomeActivity activity = LauncherApplication.getInstance2().getHomeActivity();
        PackActionViewModel viewModel;
        if (activity != null) {
            // A ViewModelProvider on the same activity returns the same PackActionViewModel its
            // other users get, so observers of actionEvent there receive this event.
            viewModel = new ViewModelProvider(activity).get(PackActionViewModel.class);
        } else {
            viewModel = null;
        }
        if (viewModel != null) {
            viewModel.actionEvent.postValue(new SingleUseValue<>(kotlin.Unit.INSTANCE));
        }
    }

    public RestrictedEditClickListener() {
        super();
    }
}
