/*
 * Handles the end of the upload preparation works: it copies their results onto the
 * FenrevioUploader and starts a background check of which icon URIs and package names the selected
 * workspace uses. The check runs on the IO scheduler, and its result reaches FenrevioCallbacks on
 * the main thread, while errors go to DuplicateItemRemover.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.annotation.SuppressLint;
import android.net.Uri;

import com.quabevik.aqua.launcher.app.FenrevioCallbacks;
import com.quabevik.aqua.launcher.model.Workspace;

import app.cache.SequentialWorkExecuter;
import app.cache.SystemUtil;
import app.dialog.ProgressDialog;
import app.fenrevio.icons.IconUtils;
import app.fenrevio.icons.ImageUris;

import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.maybe.MaybeCallbackObserver;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class UploadPrepWorkListener implements SequentialWorkExecuter.WorkListener {
    public final FenrevioUploader host;
    public final ProgressDialog progressDialog;

    public UploadPrepWorkListener(FenrevioUploader host, ProgressDialog progressDialog) {
        this.host = host;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onError(Throwable err) {
        // The uploader's callback hears of the error before the preparation dialog is dismissed.
        host.callback.onError(err);
        progressDialog.dismiss();
    }

    @SuppressWarnings("unchecked")
    @SuppressLint("CheckResult")
    @Override
    public void onComplete(SequentialWorkExecuter.WorkState state) {
        Map results = state.results;
        List<File> panelScreenshots = (List<File>) (results == null ? null : results.get("panelScreenshots"));
        // An empty or missing screenshot list leaves any earlier value on the host unchanged.
        if (panelScreenshots != null && !panelScreenshots.isEmpty())
            host.panelScreenshots = panelScreenshots;
        host.workspace = (Workspace) (results == null ? null : results.get("selectedWorkspace"));
        host.appWidgetConfigData = (Map) (results == null ? null : results.get("appwidget_configdatats"));
        host.hasAnimatedIcons = (Boolean) (results == null ? null : results.get("has_animated_icons"));

        // A new dialog is stored on the host; the preparation dialog is not dismissed here and is
        // passed to both callbacks below.
        host.progressDialog = new ProgressDialog(host.context);

        // These three sets are computed on the calling thread from the workspace assigned above,
        // so host.workspace must be set first.
        Set<Uri> presetUris = IconUtils.collectIconUrisByName(host.workspace, ImageUris.presetType);
        Set<Uri> userUris = IconUtils.collectIconUrisByName(host.workspace, ImageUris.userType);
        Set<String> fakePackageNames = SystemUtil.collectPackageNames(host.context, host.workspace);

        // If the callable returns null the Maybe completes empty and only the no-op action runs;
        // the Disposable returned by subscribe is not kept, so the check cannot be cancelled from
        // here.
        new io.reactivex.internal.operators.maybe.MaybeFromCallable<>(
                new UsedResourceCheckCallable(this, presetUris, userUris, fakePackageNames)

        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MaybeCallbackObserver<>(
                        new FenrevioCallbacks(this, progressDialog, presetUris, userUris, fakePackageNames),
                        new DuplicateItemRemover(this, progressDialog),
                        Functions.EMPTY_ACTION
                ));

    }
}
