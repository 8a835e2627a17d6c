/*
 * Provides the Workspace model to a sequential work chain. If the current WorkspaceView already
 * holds a Workspace as its tag, that Workspace is reused; otherwise one is loaded asynchronously
 * with WorkspaceLoader on the general thread pool. Either way the Workspace is put in the execute
 * context's results under KEY_WORKSPACE, and every path, including cancellation, ends with
 * completeWork().
 */
package com.quabevik.aqua.launcher.app.works;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.loader.WorkspaceLoader;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.model.ModelLoader;
import com.quabevik.aqua.launcher.model.Workspace;
import com.quabevik.aqua.launcher.util.SequentialWorkExecuter;
import com.quabevik.common.util.ThreadPoolManager;

public class WorkspaceLoadWork extends SequentialWorkExecuter.LongTermUIWork {
    public static final String KEY_WORKSPACE = "workspace";

    @Override
    public void run(final SequentialWorkExecuter.ExecuteContext executeContext) {
        WorkspaceView workspaceView = LauncherApplication.getInstance().getWorkspaceView();
        // A missing view or an untagged view both give null, which sends run() to the loader
        // branch.
        Workspace workspace = (workspaceView != null ? (Workspace)workspaceView.getTag() : null);

        if (workspace != null) {
            executeContext.setResult(KEY_WORKSPACE, workspace);

            completeWork();
        } else {
            ModelLoader modelLoader = new ModelLoader(LauncherApplication.getInstance().getItemDao());

            WorkspaceLoader loaderTask = new WorkspaceLoader(modelLoader, new WorkspaceLoader.ListenerAdapter() {
                @Override
                public void onCompleted(WorkspaceLoader loader, Workspace workspace) {
                    executeContext.setResult(KEY_WORKSPACE, workspace);

                    completeWork();
                }

                @Override
                public void onCancelled(WorkspaceLoader loader) {
                    // A cancelled load sets no result: the context is cancelled and completeWork()
                    // still runs.
                    executeContext.cancel();

                    completeWork();
                }
            });
            loaderTask.executeOnExecutor(ThreadPoolManager.getGeneralExecutor());
        }
    }
}
