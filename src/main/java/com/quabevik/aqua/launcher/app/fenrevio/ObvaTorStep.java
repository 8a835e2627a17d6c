/*
 * Runs once a fenrevio is ready to apply. It closes the progress dialog, clears the stored
 * app-matching results, then matches apps between the previous and new workspaces with AppMatcher.
 * When the match reports a previous result, each matched component and its kind go to
 * ObvaTorResultDao and to the cached ApplicationData; afterwards the controller's importCallback
 * is asked to apply the fenrevio. Errors on the outer chain are only logged, while matching errors
 * go to onImportError.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import app.obvator.AppMatcher;
import app.cache.DialogUtils;
import app.cache.SequentialWorkExecuter;
import app.dialog.ProgressDialog;
import app.matching.ComponentEntry;
import app.matching.ComponentEntryList;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.model.ApplicationData;
import com.quabevik.aqua.launcher.model.ApplicationDataCache;
import com.quabevik.aqua.launcher.model.Workspace;
import com.quabevik.aqua.launcher.model.dao.ObvaTorResultDao;
import com.quabevik.aqua.launcher.model.dao.mapper.types.ComponentNameMapper;
import logging.ErrorLogger;

import java.util.Map;
import java.util.Objects;

public class ObvaTorStep implements SequentialWorkExecuter.WorkListener {

    public final FenrevioImportController controller;
    public final ProgressDialog progressDialog;
    public final Workspace previousWorkspace;
    public final Workspace newWorkspace;
    /**
     * Inverted and passed as fromPreview, so true here means not a preview.
     */
    public final boolean replaceWorkspace;
    public final boolean showWallpaper;

    public ObvaTorStep(FenrevioImportController controller, ProgressDialog progressDialog, Workspace previousWorkspace, Workspace newWorkspace, boolean replaceWorkspace, boolean showWallpaper) {
        this.controller = controller;
        this.progressDialog = progressDialog;
        this.previousWorkspace = previousWorkspace;
        this.newWorkspace = newWorkspace;
        this.replaceWorkspace = replaceWorkspace;
        this.showWallpaper = showWallpaper;
    }

    @Override
    public void onError(Throwable throwable) {
        // A null error only closes the dialog. In both cases importCallback is not told, so the
        // import ends silently.
        if (throwable != null) {
            ErrorLogger.log(throwable);
        }
        DialogUtils.dismissDialog(progressDialog);
    }

    @Override
    public void onComplete(SequentialWorkExecuter.WorkState workState) {
        DialogUtils.dismissDialog(progressDialog);
        // Fails fast with NullPointerException if the manager is not set up, before the results
        // table is cleared.
        Objects.requireNonNull(LauncherApplication.getInstance().getObvaTorManager());

        //앱 매칭 db 초기화
        final ObvaTorResultDao obvaTorResultDao = LauncherApplication.getInstance().getObvaTorResultDao();
        // Cleared before matching so that stored results from an earlier fenrevio do not mix with
        // the new ones.
        obvaTorResultDao.clear();
        final ApplicationDataCache applicationDataCache = LauncherApplication.getInstance().getApplicationDataCache();

        // Uses controller.fenrevioIdNumber as resultListener set it, or 0 if fenrevioId was never
        // a valid number.
        new AppMatcher().matchApps(controller.context, previousWorkspace, newWorkspace, controller.fenrevioIdNumber, new SequentialWorkExecuter.WorkListener() {
            @Override
            public void onError(Throwable throwable) {
                controller.importCallback.onImportError(throwable);
            }

            @Override
            public void onComplete(SequentialWorkExecuter.WorkState workState) {
                Map results = workState.results;
                // A missing "key_previous_result" unboxes null and throws NullPointerException. A
                // false value skips storing and goes straight to the apply request.
                if((Boolean) (results == null ? null : results.get("key_previous_result"))) {
                    ComponentEntryList componentEntryList = (ComponentEntryList) (workState.results != null ? workState.results.get("key_obvator_result") : null);
                    if(componentEntryList != null) {
                        for (ComponentEntry item : componentEntryList.entries) {
                            String topPackageName = item.packageName;
                            String topClassName = item.className;
                            String topAppKind = item.title;
                            // Package and class are both unmarshalled from their stored form
                            // before being saved together with the app kind.
                            obvaTorResultDao.addObvaTorData(ComponentNameMapper.unmarshall(topPackageName), ComponentNameMapper.unmarshall(topClassName), topAppKind);
                            ApplicationData app = applicationDataCache.get(ComponentNameMapper.unmarshall(topPackageName), 1);
                            // Only apps already in the cache get their kind updated; an uncached
                            // package is stored in the DAO alone.
                            if(app != null) app.setAppKind(topAppKind);
                        }
                    }
                }
                // workspaceId is always 0 and hasPreviousFenrevio is always false here.
                // showWallpaper is passed in the isLockscreenFenrevio position.
                controller.importCallback.onApplyRequested(controller.fenrevioId, controller.packageName, !replaceWorkspace, 0, false, showWallpaper);
            }
        });
    }
}
