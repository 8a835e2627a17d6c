/*
 * Builds a task runner with two steps. The first collects the items to remove. The second removes
 * them, as themes when the current page is a FenrevioIconListFragment and as icons otherwise. A
 * cancelable progress dialog stays up while the runner works, and cancelling it cancels the
 * runner.
 */
package com.quabevik.appwidget.view;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.quabevik.aqua.launcher.app.myicon.showcase.FenrevioIconListFragment;
import com.quabevik.aqua.launcher.app.myicon.showcase.ItemIconSelectActivity;
import com.quabevik.aqua.launcher.buzzhome.R;

import app.cache.DialogUtils;
import app.dialog.ProgressDialog;
import util.TaskRunner;

/**
 * The edit bar's trash button: removes the selected items of the current page (stored icons, or
 * downloaded themes on a theme page), then shows the pages again and leaves selection mode.
 */
public class TrashClickListener implements View.OnClickListener {
    public final ItemIconSelectActivity activity;
    public final int kind;

    public TrashClickListener(ItemIconSelectActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        // Nothing happens unless at least one item is selected and the selection is not null.
        if (activity.selectedCount < 1 || activity.getListSelection() == null)
            return;
        Fragment page = activity.getCurrentFragment();

        final TaskRunner runner = new TaskRunner();
        runner.addStep(activity.new CollectRemoveItemsCallback());
        // Only the removal step depends on the page type; the collecting step is the same for
        // both.
        if (page instanceof FenrevioIconListFragment)
            runner.addStep(activity.new RemoveHomepacksCallback());
        else
            runner.addStep(activity.new RemoveIconsCallback());

        final ProgressDialog progress = new ProgressDialog(activity);
        progress.setMessage(activity.getString(R.string.loading_msg));
        progress.setOnCancelListener(dialog -> runner.cancel());
        DialogUtils.showDialog(progress);

        // This runs whether or not a step failed, so in both cases the dialog closes, the pages
        // reload and selection mode ends; a failure also shows an error toast with the context's
        // error.
        runner.onCompleteStep = context -> {
            DialogUtils.dismissDialog(progress);
            if (context.failed)
                activity.showErrorToast(102, context.error);
            ItemIconSelectActivity.refreshAllPages(activity);
            activity.hideEditBar();
        };
        runner.execute();
    }
}
