/*
 * Callback for the end of a previous-home restore step: it unpacks the import results collected in
 * the shared WorkState and queues the steps that install the imported workspace. A new blocking
 * progress dialog replaces the earlier one and is passed to the icon cache task and to the
 * ObvaTorStep listener. The steps run in a fixed order on a fresh SequentialWorkExecuter: icon
 * caching, an optional panel deletion, the merge into the live workspace, an optional trim
 * schedule, then a settings update.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import com.quabevik.appwidget.CallbackDispatcher;
import com.quabevik.aqua.launcher.app.AppSettingsState;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.fenrevio.previous.PreviousFenrevioController;
import com.quabevik.aqua.launcher.app.fenrevio.works.FenrevioMerger;
import com.quabevik.aqua.launcher.app.fenrevio.works.PanelDeleteWork;
import com.quabevik.aqua.launcher.app.fenrevio.works.ScheduleTrimTask;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.Workspace;

import app.cache.DialogUtils;
import app.cache.SequentialWorkExecuter;
import app.dialog.ProgressDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class FenrevioApplier implements PreviousFenrevioController.HomeRestoreCallbackApi {
    public final FenrevioImportController this$0;
    public final SequentialWorkExecuter.WorkState data;
    public final ProgressDialog progress;

    public FenrevioApplier(FenrevioImportController controller, SequentialWorkExecuter.WorkState workState, ProgressDialog progressDialog) {
        this.this$0 = controller;
        this.data = workState;
        this.progress = progressDialog;
    }

    @Override
    public final void onResult(boolean success) {
        SequentialWorkExecuter.WorkState workState = this.data;
        ProgressDialog progressDialog = this.progress;

        FenrevioImportController fenrevioImportController = this.this$0;
        Objects.requireNonNull(fenrevioImportController);
        Map results = workState.results;
        Workspace workspace = (Workspace) (results == null ? null : results.get("workspace"));
        Set systemAppPackageNames = (Set) (results == null ? null : results.get("system_app_package_names"));
        List newFakePackageData = (List) (results == null ? null : results.get("new_fake_package_data"));
        Map myIcons = (Map) (results == null ? null : results.get("myicons"));
        final Set widgets = (Set) (results == null ? null : results.get("widgets"));
        AppSettingsState appSettingsState = (AppSettingsState) (results == null ? null : results.get("workspace_display_options"));
        Map convertedIconInfos = (Map) (results == null ? null : results.get("converted_icon_infos"));
        // This flag, lock_screen_enable and set_replacing are unboxed to primitives, so a null
        // results map or a missing key throws NullPointerException.
        final boolean hasFreeProhibitedItems = (Boolean) (results == null ? null : results.get("has_free_prohibited_items"));
        final boolean lockScreenEnabled = (Boolean) (results == null ? null : results.get("lock_screen_enable"));
        SequentialWorkExecuter sequentialWorkExecuter = new SequentialWorkExecuter();
        DialogUtils.dismissDialog(progressDialog);
        ProgressDialog progressDialog2 = new ProgressDialog(fenrevioImportController.context);
        progressDialog2.setMessage(fenrevioImportController.context.getString(R.string.itemicon_progress_download_icon));
        progressDialog2.setBottomMessage(fenrevioImportController.context.getString(R.string.msg_fenrevio_can_take_a_long_time));
        progressDialog2.style = 1;
        progressDialog2.setIndeterminateMode(true);
        progressDialog2.setCancelable(false);
        DialogUtils.showDialog(progressDialog2);
        // The progress dialog shown just above is handed to the cache task through a
        // CallbackDispatcher.
        SequentialWorkExecuter.Work importTask = fenrevioImportController.new FenrevioIconCacheTask(myIcons, convertedIconInfos, workspace, workspace, new CallbackDispatcher(progressDialog2, 16));
        FenrevioMerger fenrevioMerger = new FenrevioMerger(fenrevioImportController.context,
                LauncherApplication.getInstance().getIconManager(), false);
        // The workspace currently shown, read from the view's tag; the imported one stays in the
        // local workspace.
        Workspace workspace2 = (Workspace) fenrevioImportController.workspaceView.getTag();
        ArrayList<AbsItem> arrayList = new ArrayList<>();
        // Every item under the workspace, in tree order, without the workspace itself.
        final Workspace treeRoot = workspace;
        ModelTreeUtil.traverse(treeRoot, (traverseContext, item) -> {
            if (item != treeRoot) {
                arrayList.add(item);
            }
        });
        boolean setReplacing = (Boolean) (results == null ? null : results.get("set_replacing"));
        fenrevioMerger.useDatabase = setReplacing;
        fenrevioMerger.itemStates = myIcons;
        fenrevioMerger.changedItems = widgets;
        fenrevioMerger.targetWorkspaceView = fenrevioMerger.workspaceView = fenrevioImportController.workspaceView;
        fenrevioMerger.currentWorkspace = workspace2;
        fenrevioMerger.targetWorkspace = workspace;
        // The merger gets the flattened imported items together with the dock of the current
        // workspace.
        fenrevioMerger.snapshotItems(arrayList, workspace2.getDock());
        fenrevioMerger.workspaceId = fenrevioImportController.fenrevioId;
        fenrevioMerger.fakePackages = newFakePackageData;
        fenrevioMerger.excludedPackageNames = systemAppPackageNames;
        AppSettingsState displayOptions;
        // When replacing, the live view's options object is kept and only theme name, column count
        // and layout lock are copied from the import; otherwise the imported options are used as a
        // whole.
        if (setReplacing) {
            displayOptions = fenrevioImportController.workspaceView.getDisplayOptions();
        } else {
            displayOptions = appSettingsState;
        }
        if (setReplacing) {
            displayOptions.setThemeName(appSettingsState.themeName);
            displayOptions.columnCount = appSettingsState.columnCount;
            displayOptions.lockLayout = appSettingsState.lockLayout;
        }
        fenrevioMerger.viewRefresher = displayOptions;
        // Only the first traversed item is checked, and an import with no items throws
        // IndexOutOfBoundsException on get(0).
        Panel panel = arrayList.get(0) instanceof Panel ? (Panel) arrayList.get(0) : null;
        sequentialWorkExecuter.addWork(importTask);
        // Panel deletion is queued between the icon cache and the merge, and only when the first
        // item is a panel and the lock screen flag is set.
        if (panel != null && lockScreenEnabled) {
            sequentialWorkExecuter.addWork(new PanelDeleteWork(panel));
        }
        sequentialWorkExecuter.addWork(fenrevioMerger);
        String fenrevioId = fenrevioImportController.fenrevioId;
        if (fenrevioId != null) {
            // A non-null fenrevioId must be numeric here, because Long.parseLong throws
            // NumberFormatException for anything else.
            sequentialWorkExecuter.addWork(new ScheduleTrimTask(fenrevioImportController.context, Long.parseLong(fenrevioId)));
        }
        sequentialWorkExecuter.addWork(new SettingValueUpdater(fenrevioImportController.context, hasFreeProhibitedItems));
        // ObvaTorStep receives the new dialog, both workspaces and both flags, and is the
        // executer's listener once the queued works end.
        sequentialWorkExecuter.workListener = new ObvaTorStep(fenrevioImportController, progressDialog2, workspace2, workspace, setReplacing, lockScreenEnabled);
        sequentialWorkExecuter.execute();
    }
}
