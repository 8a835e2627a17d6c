/*
 * Once the previous fenrevio step reports back, builds and runs the work chain that merges the
 * previewed workspace into the home one. The success flag is not read, so the chain runs either
 * way. A FenrevioMerger is filled from the host's preview session and the host's views. It is
 * queued after an optional panel delete and before a trim schedule and a settings update.
 * FenrevioTaskCallback receives the chain's outcome together with the merger and the progress
 * dialog, so it can clear views and close dialogs.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.view.View;

import com.quabevik.aqua.launcher.app.fenrevio.previous.PreviousFenrevioController;
import com.quabevik.aqua.launcher.app.fenrevio.works.FenrevioMerger;
import com.quabevik.aqua.launcher.app.fenrevio.works.PanelDeleteWork;
import com.quabevik.aqua.launcher.app.fenrevio.works.ScheduleTrimTask;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.Workspace;

import app.dialog.ProgressDialog;
import app.cache.SequentialWorkExecuter;

import java.util.ArrayList;
import java.util.List;
import com.quabevik.aqua.launcher.model.FakePackageData;

/**
 * Restore callback that, when the previous fenrevio step reports back, builds the merge chain for
 * the previewed fenrevio and runs it.
 */
public final class PreviousFenrevioStarter implements PreviousFenrevioController.HomeRestoreCallbackApi {

    public final FenreVioHolder host;
    public final ProgressDialog listener;


    public PreviousFenrevioStarter(FenreVioHolder host, ProgressDialog listener) {
        this.host = host;
        this.listener = listener;
    }

    @Override
    public final void onResult(boolean success) {
        FenreVioHolder controller = host;
        ProgressDialog dialog = listener;

        FenrevioMerger addTask = new FenrevioMerger(controller.context, controller.imageStorage, false);
        addTask.widgetViews = controller.previewState.viewsById;
        addTask.appWidgetHost = controller.appWidgetHelper;
        // Views are merged into the home workspace view and taken from the preview's.
        addTask.workspaceView = controller.workspaceTagView;
        addTask.targetWorkspaceView = controller.workspaceView;
        Workspace workspace = controller.previewState.workspace;
        Workspace targetWorkspace = controller.previewState.secondWorkspace;
        addTask.currentWorkspace = workspace;
        addTask.targetWorkspace = targetWorkspace;
        List<AbsItem> offsetItems = new ArrayList<>();
        // Each desktop panel view must carry an AbsItem as its tag. These items are snapshotted
        // with the second workspace's dock before any work runs.
        for (View view : controller.previewState.desktopPanels) {
            offsetItems.add((AbsItem) view.getTag());
        }
        addTask.snapshotItems(offsetItems, targetWorkspace.getDock());
        // The id becomes a decimal string, e.g. 12345 gives "12345".
        addTask.workspaceId = String.valueOf(controller.fenrevioId);
        addTask.fakePackages = (List<FakePackageData>) controller.fakePackageData;
        addTask.excludedPackageNames = controller.systemAppPackageNames;
        addTask.viewRefresher = controller.previewState.currentDisplayOptions;

        SequentialWorkExecuter mainWorks = new SequentialWorkExecuter();
        // The desktop must have at least one AbsItem child; on an empty desktop, next() throws
        // NoSuchElementException.
        AbsItem firstItem = targetWorkspace.getDesktop().children(AbsItem.class).iterator().next();
        Panel panel = (firstItem instanceof Panel) ? (Panel) firstItem : null;
        // The delete work is queued first only when the first desktop child is a Panel and the
        // lock screen option is on, so that panel is removed before the merge adds items.
        if (panel != null && controller.lockScreenEnabled) {
            mainWorks.addWork(new PanelDeleteWork(panel));
        }
        mainWorks.addWork(addTask);
        mainWorks.addWork(new ScheduleTrimTask(controller.context, controller.fenrevioId));
        mainWorks.addWork(new SettingValueUpdater(controller.context, controller.hasFreeProhibitedItems));

        // The listener gets the same merger, so it can clear the merger's widget view map once the
        // chain ends.
        SequentialWorkExecuter.WorkListener wrapListener = new FenrevioTaskCallback(controller, addTask, dialog);
        mainWorks.workListener = wrapListener;
        mainWorks.execute();
    }
}
