/*
 * Runs the upload in stages that share this object's fields. upload() exports the workspace behind
 * a preparing dialog and stores the export results. runUpload() then runs on the general executor:
 * it waits for the upload form, rewrites local widget config uris to remote ones and calls
 * doUpload(). During doUpload the zip builder calls back through UploadCallbacks, filling the
 * extra-file, fake-package, icon-uri and original-icon maps; the request parts, the size checks
 * and the later icon restore read these maps. confirmed and shareFenrevio, along with panelIds,
 * boardId and status, are read only after the form closes, and runUpload reports to the
 * UploadListener through posts to the handler.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;

import com.quabevik.appwidget.AppWidgetHelper;
import com.quabevik.aqua.homepackxml.XFenrevio;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.appwidget.GetWidgetConfigDataFailedException;
import com.quabevik.aqua.launcher.app.error.homepackexport.DeviceInfoWriteException;
import com.quabevik.aqua.launcher.app.error.homepackexport.FenrevioUploadSizeMaxReachedException;
import com.quabevik.aqua.launcher.app.error.homepackexport.FenrevioXmlFileWriteException;
import com.quabevik.aqua.launcher.app.error.homepackexport.MyIconNotFoundException;
import com.quabevik.aqua.launcher.app.fenrevio.works.ExportWorkspaceTask;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.FakePackageData;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.ImageData;
import com.quabevik.aqua.launcher.model.Workspace;
import com.quabevik.common.util.ThreadPoolManager;
import com.quabevik.common.util.file.FileUtils;

import com.quabevik.aqua.homepackbuzz.client.api.DefaultHomepackbuzzClientApi;
import app.ads.AppUtils2;
import app.dialog.ProgressDialog;
import app.fenrevio.icons.IconManager;
import logging.ErrorLogger;
import com.quabevik.aqua.homepackbuzz.client.api.progress.ProgressContext;
import com.quabevik.aqua.homepackbuzz.client.api.progress.ProgressUtils;
import progress.IconSlot;
import app.ult.tracking.PublishedThemeInformation;
import app.quasalio.UltTracker;
import app.util3.CommonUtils2;
import app.widget.WidgetPicker;
import app.widget2.ServiceUriCache;
import app.widget2.WidgetConfigDao;
import app.widget2.WidgetMetaData;
import app.widget3.WidgetFiles;
import app.cache.SequentialWorkExecuter;
import app.cache.DialogUtils;
import app.cache.SystemUtil;
import app.fenrevio.icons.IconUtils;
import app.fenrevio.icons.ImageUris;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.cybevio.data.util.DataUtils;

import kotlin.Pair;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Uploads the selected workspace as a fenrevio. It builds a multipart body from device info, an
 * exported zip, the fenrevio XML, extra files and referenced icon images, checks two size limits,
 * then posts the body.
 */
public class FenrevioUploader {

    public final Context context;
    /**
     * Created with the constructing thread's looper, so the uploader must be built on a thread
     * that has one. runUpload posts the form, the progress dialog and the listener results there.
     */
    public final Handler handler = new Handler();

    public final WorkspaceView workspaceView;
    public WidgetPicker publishHelper;
    public IconManager imageDataStore;
    /**
     * Replaced by the export task's screenshot list when that list is present and non-empty;
     * otherwise the constructor's list is uploaded.
     */
    public List<File> panelScreenshots;
    /**
     * Created when the export completes, before runUpload is started, so runUpload's posts find it
     * set.
     */
    public ProgressDialog progressDialog;
    public FenrevioUploadFormPanel formPanel;

    public final InitialPublishStatus publishStatus;
    public final UploadListener callback;

    /**
     * Filled by UploadCallbacks.addFile during export; in doUpload the first path segment of each
     * key becomes the part name.
     */
    public final Map<String, File> extraFiles = new HashMap<>();
    public Workspace workspace;
    public int[] panelIdArray;
    /**
     * Maps each widget item to its config uri bytes, taken from the export results.
     * uploadWidgetConfigData replaces local uris with remote ones in place, before doUpload passes
     * the map to the zip builder.
     */
    public Map<AppWidgetItem, byte[]> appWidgetConfigData;
    public boolean hasAnimatedIcons;

    /**
     * Each id is sent as a separate category part, and the first also becomes the tracked
     * category.
     */
    public long[] panelIds;
    public long boardId;
    /**
     * Sent as the status part and mapped to the publish type after the upload.
     */
    public long status;
    /** Set by the upload form when the user confirmed it, with whether to share the fenrevio. */
    public boolean confirmed;
    public boolean shareFenrevio;

    /**
     * Resource ids with the image or myicon scheme, collected during export; each must resolve to
     * a stored, non-empty file or doUpload fails.
     */
    public Set<String> myIconUris = new HashSet<>();
    /**
     * The same for the animatedimage and animatedmyicon schemes, resolved through the
     * application's icon manager.
     */
    public Set<String> animatedMyIconUris = new HashSet<>();
    /**
     * Maps each icon to the uri it had before export; putIcons fills it and restoreOriginalMyIcons
     * reads it after the upload ends.
     */
    public Map<Icon.MyIcon, String> myIconOriginalUris = new HashMap<>();
    public boolean uploading = false;
    public boolean cancelled = false;
    /**
     * Package name to package data, at most one entry per name; exposed to the zip builder through
     * getFakePackages.
     */
    public Map<String, FakePackageData> fakePackages = new HashMap<>();

    public FenrevioUploader(WorkspaceView workspaceView, InitialPublishStatus publishStatus,
                            int[] panelIdArray, IconManager imageDataStore, List<File> panelScreenshots,
                            WidgetPicker publishHelper, UploadListener callback) {
        this.context = workspaceView.getContext();
        this.publishStatus = publishStatus;
        this.workspaceView = workspaceView;
        this.panelIdArray = panelIdArray;
        this.publishHelper = publishHelper;
        this.callback = callback;
        this.imageDataStore = imageDataStore;
        this.panelScreenshots = panelScreenshots;
    }

    public interface UploadListener {
        void onError(Throwable t);
        void onSuccess(boolean isShare, PublishedThemeInformation info, URI location);
        void onComplete();
    }

    /**
     * Receives the zip builder's export callbacks and writes into the enclosing uploader's maps,
     * which doUpload reads after export() returns.
     */
    public class UploadCallbacks implements FenrevioZipBuilder.ExportCallback {

        @Override
        public void addFile(String fileName, File file) {
            extraFiles.put(fileName, file);
        }

        /**
         * Records package data for a package name, once per name. It tries the installed app's
         * label and system flag first, then the stored fake-package record when the package is not
         * installed, and finally a record holding only the name when neither exists.
         */
        @Override
        public void removeFile(String fileName) {
            if (!fakePackages.containsKey(fileName)) {
                FakePackageData fakePackageData;
                try {
                    PackageManager packageManager = context.getPackageManager();
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(fileName, 0);
                    fakePackageData = new FakePackageData();
                    fakePackageData.setPackageName(fileName);
                    fakePackageData.setLabel(applicationInfo.loadLabel(packageManager).toString());
                    // FLAG_SYSTEM is bit 0, so comparing the masked flags with 1 tests exactly
                    // that bit.
                    fakePackageData.setSystemApp((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1);
                } catch (PackageManager.NameNotFoundException e) {
                    fakePackageData = LauncherApplication.getInstance2().getFakePackageDataDao().findOne(fileName);
                }

                if (fakePackageData != null)
                    fakePackages.put(fileName, fakePackageData);
                else {
                    FakePackageData newFakePackageData = new FakePackageData();
                    newFakePackageData.setPackageName(fileName);
                    fakePackages.put(fileName, newFakePackageData);
                }
            }
        }

        /**
         * Merges the icon-to-original-uri entries, then sorts resourceId by scheme into the static
         * or animated set; any other scheme adds only to the original-uri map.
         */
        @Override
        public void putIcons(String resourceId, Map<Icon.MyIcon, String> icons) {
            myIconOriginalUris.putAll(icons);
            Uri uri = Uri.parse(resourceId);
            if (uri.getScheme().equals("image") || uri.getScheme().equals("myicon")) {
                myIconUris.add(resourceId);
            } else if (uri.getScheme().equals("animatedimage") || uri.getScheme().equals("animatedmyicon")) {
                animatedMyIconUris.add(resourceId);
            }
        }

        @Override
        public Collection<FakePackageData> getFakePackages() {
            return fakePackages.values();
        }
    }

    /**
     * Runs the export task behind a preparing dialog that touches outside cannot cancel. On
     * success the results are copied into fields and runUpload is started on a pool thread; on
     * failure the dialog is dismissed and the error goes straight to the listener.
     */
    public void upload() {
        final ProgressDialog preparingDialog = new ProgressDialog(context);
        SequentialWorkExecuter workExecuter = new SequentialWorkExecuter();
        workExecuter.addWork(new ExportWorkspaceTask(
                context,
                workspaceView,
                panelIdArray,
                panelScreenshots));
        workExecuter.workListener = new SequentialWorkExecuter.WorkListener() {
            @Override
            public void onError(Throwable t) {
                preparingDialog.dismiss();
                callback.onError(t);
            }

            @Override
            public void onComplete(SequentialWorkExecuter.WorkState state) {
                preparingDialog.dismiss();

                // Each lookup guards against a missing results map, and a missing or empty
                // screenshot list keeps the existing one.
                List<File> newPanelScreenshots = (List<File>) (state.results == null ? null : state.results.get("panelScreenshots"));
                if (newPanelScreenshots != null && !newPanelScreenshots.isEmpty()) {
                    panelScreenshots = newPanelScreenshots;
                }
                workspace = (Workspace) (state.results == null ? null : state.results.get("selectedWorkspace"));

                appWidgetConfigData = (Map<AppWidgetItem, byte[]>) (state.results == null ? null : state.results.get("appwidget_configdatats"));
                hasAnimatedIcons = (Boolean) (state.results == null ? null : state.results.get("has_animated_icons"));
                progressDialog = new ProgressDialog(context);

                // runUpload blocks until the form posted to the handler signals. It must therefore
                // run off the handler's thread, where that wait could never end.
                ThreadPoolManager.getGeneralExecutor().execute(FenrevioUploader.this::runUpload);
            }
        };

        preparingDialog.setMessage(context.getString(R.string.fenrevio_upload_data_prepare_progress));
        preparingDialog.setCanceledOnTouchOutside(false);
        preparingDialog.setOnCancelListener(new CancelListener(workExecuter, 0));
        preparingDialog.show();

        workExecuter.execute();
    }

    /**
     * The upload run, on a background thread after the export task: shows the upload form and
     * waits for it to close, then uploads the widget configs and the fenrevio behind the progress
     * dialog, puts the original my-icon uris back and reports the result on the main thread.
     * The order of the steps and the values marked "inferred" below are worked out from the
     * fields, comments and callers of this class.
     */
    public final void runUpload() {
        XFenrevio fenrevio = new XFenrevio();
        // The form's three sets are the used my-icon, panel background and widget uris, collected
        // as UploadPrepWorkListener collects them for the same copyright check (inferred).
        Set<Uri> iconUris = IconUtils.collectIconUrisByName(workspace, ImageUris.presetType);
        Set<Uri> panelBgUris = IconUtils.collectIconUrisByName(workspace, ImageUris.userType);
        Set<String> widgetUris = SystemUtil.collectPackageNames(context, workspace);
        // Set when the wait is interrupted; the form runnable also receives it. Either way, a true
        // value ends the run without uploading.
        AtomicBoolean formCancelled = new AtomicBoolean(false);
        ReentrantLock lock = new ReentrantLock();
        Condition condition = lock.newCondition();
        // The lock is held from the post until await, so the dismissal signal cannot come first.
        lock.lock();
        try {
            handler.post(new DialogShowRunnable(this, iconUris, panelBgUris, widgetUris, fenrevio, formCancelled, lock, condition));
            // await releases the lock while waiting and takes it again before returning.
            condition.await();
        } catch (InterruptedException e) {
            formCancelled.set(true);
        } finally {
            lock.unlock();
        }
        // A form closed without OK uploads nothing and only completes.
        if (formCancelled.get() || !confirmed) {
            handler.post(new androidx.room.s_2(this, 6));
            return;
        }
        // The back key on the progress dialog interrupts this thread (v_2 kind 4).
        handler.post(new androidx.room.v_2(this, progressDialog, Thread.currentThread(), 4));
        try {
            uploadWidgetConfigData();
            // The screenshots and widget config map passed here come from the export results, and
            // the call above has already rewritten the config map to remote uris.
            final Pair<String, URI> result = doUpload(fenrevio, workspace, panelScreenshots, appWidgetConfigData,
                    shareFenrevio, new DownloadProgressListener(this, progressDialog));
            // Publish type names: "private" is what the callers test for; "public" and "unlisted"
            // for statuses 0 and 5 are inferred. The category is the chosen style id, "" for none.
            String publishType = status == 6 ? "private" : status == 5 ? "unlisted" : "public";
            // For panelIds {12, 40} the category is "12"; a null or empty array gives an empty
            // string.
            String category = panelIds != null && panelIds.length > 0 ? String.valueOf(panelIds[0]) : "";
            final PublishedThemeInformation info = new PublishedThemeInformation(publishType, result.getFirst(),
                    category, fenrevio.getDescription());
            handler.post(() -> {
                DialogUtils.dismissDialog(progressDialog);
                callback.onSuccess(shareFenrevio, info, result.getSecond());
            });
        } catch (final Throwable t) {
            // An upload stopped by the back key (thread interrupted) completes instead of failing
            // (inferred).
            final boolean interrupted = Thread.interrupted();
            handler.post(() -> {
                DialogUtils.dismissDialog(progressDialog);
                if (interrupted) {
                    callback.onComplete();
                } else {
                    callback.onError(t);
                }
            });
        } finally {
            // Runs after success, failure or interruption. The cancelled-form return above comes
            // before this try, but myIconOriginalUris is filled only during doUpload's export,
            // which that path never reaches.
            restoreOriginalMyIcons();
        }
    }

    /**
     * Builds and posts the multipart request. Returns the fenrevio id from the X-FENREVIO-ID
     * header together with the Location header. Checked exceptions pass through rethrow unchanged
     * instead of being wrapped.
     */
    public final Pair<String, URI> doUpload(XFenrevio fenrevio, Workspace workspace, List<File> screenshots,
                                            Map<AppWidgetItem, byte[]> configData, boolean isShare,
                                            IconSlot progressListener) {
        try {
            MultiValueMap<String, Object> partMap = new LinkedMultiValueMap<String, Object>();

            // The cache subfolder is deleted and recreated on each call, so files from an earlier
            // run are cleared before the new parts are written.
            final File exportDir = new File(context.getCacheDir(), "htmp");
            FileUtils.deleteFile(exportDir);
            exportDir.mkdirs();

            // Bytes of all non-icon parts; it is the common base of both size totals checked
            // below.
            long payloadSize = 0;

            final File deviceInfoFile = new File(exportDir, "deviceInformation.xml");
            FileOutputStream deviceInfoOut = new FileOutputStream(deviceInfoFile);
            try {
                DeviceInfoReport deviceInformation = new DeviceInfoReport();
                deviceInformation.fillDeviceInfo(context);
                deviceInfoOut.write(deviceInformation.toString().getBytes());
            } catch (Exception e) {
                throw new DeviceInfoWriteException(e);
            } finally {
                deviceInfoOut.close();
            }

            payloadSize += deviceInfoFile.length();
            partMap.add("deviceInformation.xml", deviceInfoFile);

            final File filesZipFile = new File(exportDir, "files.zip");
            FenrevioZipBuilder packageExporter = new FenrevioZipBuilder(filesZipFile, context, handler, workspaceView, workspace, fenrevio, screenshots, configData);
            // The callbacks must be set before export() so the files, packages and icon uris it
            // reports land in this uploader's fields, which the loops below read.
            packageExporter.callback = new UploadCallbacks();
            packageExporter.done = true;
            packageExporter.export();

            payloadSize += filesZipFile.length();
            partMap.add(filesZipFile.getName(), filesZipFile);

            final File xFenrevioFile = new File(exportDir, "fenrevio.xml");
            FileOutputStream fenrevioXmlOut = new FileOutputStream(xFenrevioFile);
            try {
                fenrevio.marshal(fenrevioXmlOut);
            } catch (Exception e) {
                throw new FenrevioXmlFileWriteException(e);
            } finally {
                fenrevioXmlOut.close();
            }
            payloadSize += xFenrevioFile.length();
            partMap.add("fenrevio.xml", xFenrevioFile);

            for (Map.Entry<String, File> entry : extraFiles.entrySet()) {
                // Two keys that share a first path segment give two parts with the same name,
                // because LinkedMultiValueMap.add appends rather than replaces.
                String fileName = CommonUtils2.getFirstPathSegment(entry.getKey());
                File file = entry.getValue();
                payloadSize += file.length();
                partMap.add(fileName, file);
            }

            long myIconSize = 0;
            long imageSize = 0;
            for (String uri : myIconUris) {
                String fileName = CommonUtils2.getFirstPathSegment(uri);
                ImageData imageData = imageDataStore.findImageByUri(uri);
                if (imageData != null) {
                    String path = imageData.getData();
                    File file = new File(path);
                    long fileSize = file.length();
                    // File.length() returns 0 for a missing file as well as an empty one, so both
                    // raise MyIconNotFoundException.
                    if (fileSize == 0) {
                        throw new MyIconNotFoundException(uri);
                    }
                    // The content type decides how a file is counted. A myicon file counts only
                    // toward the 70 MiB total and is not sent. Image and presetResource files
                    // count toward both totals and are sent. Any other type is neither counted nor
                    // sent.
                    if ("myicon".equals(imageData.getContentType())) {
                        myIconSize += fileSize;
                    } else if ("image".equals(imageData.getContentType()) ||
                            "presetResource".equals(imageData.getContentType())) {
                        myIconSize += fileSize;
                        imageSize += fileSize;
                        partMap.add(fileName, file);
                    }
                } else {
                    throw new MyIconNotFoundException(uri);
                }
            }
            // Worked example: 10 MiB of other parts, one 5 MiB myicon and one 3 MiB image give 18
            // MiB for the icon total and 13 MiB for the image total.
            long totalMyIconSize = payloadSize + myIconSize;
            long totalImageSize = payloadSize + imageSize;

            long animatedMyIconSize = 0;
            long animatedImageSize = 0;
            for (String uri : animatedMyIconUris) {
                String fileName = CommonUtils2.getFirstPathSegment(uri);
                // Animated files are looked up through the application's icon manager rather than
                // imageDataStore. Only the image type is sent, a myicon file only counts, and
                // presetResource is not counted here.
                ImageData imageData = LauncherApplication.getInstance2().getIconManager().findImageByAnimatedUri(uri);
                if (imageData != null) {
                    String path = imageData.getAnimatedData();
                    File file = new File(path);
                    long fileSize = file.length();
                    if (fileSize == 0) {
                        throw new MyIconNotFoundException(uri);
                    }
                    if ("myicon".equals(imageData.getContentType())) {
                        animatedMyIconSize += fileSize;
                    } else if ("image".equals(imageData.getContentType())) {
                        animatedMyIconSize += fileSize;
                        animatedImageSize += fileSize;
                        partMap.add(fileName, file);
                    }
                } else {
                    throw new MyIconNotFoundException(uri);
                }
            }
            totalMyIconSize += animatedMyIconSize;
            totalImageSize += animatedImageSize;

            // A null panelIds sends no category part at all.
            if (panelIds != null) {
                for (long id : panelIds) {
                    partMap.add("category", String.valueOf(id));
                }
            }
            partMap.add("board", String.valueOf(boardId));
            partMap.add("status", String.valueOf(status));
            partMap.add("is_share", String.valueOf(isShare));
            partMap.add("target_page", "new");

            // 40 MiB for the image files actually sent
            long imageUploadSizeMax = 41943040L;
            // The image limit is checked first, so when both totals are over, the exception
            // carries the image figures. Example: 30 MiB of other parts plus 12 MiB of sent images
            // gives 42 MiB, over the 40 MiB limit.
            if (totalImageSize > imageUploadSizeMax) {
                FenrevioUploadSizeMaxReachedException e = new FenrevioUploadSizeMaxReachedException(totalImageSize, 0L, imageSize, animatedImageSize, imageUploadSizeMax);
                com.quabevik.aqua.launcher.app.shrunk.a_2.logNonFatal(e);
                throw e;
            }
            // 70 MiB for all icon data, including icons that are not sent
            long myIconUploadSizeMax = 73400320L;
            // Example: 10 MiB of parts plus 65 MiB of icons gives 75 MiB, over the limit, even
            // when most of those icons are myicon files that are never sent.
            if (totalMyIconSize > myIconUploadSizeMax) {
                FenrevioUploadSizeMaxReachedException e = new FenrevioUploadSizeMaxReachedException(totalMyIconSize, 0L, myIconSize, animatedMyIconSize, myIconUploadSizeMax);
                com.quabevik.aqua.launcher.app.shrunk.a_2.logNonFatal(e);
                throw e;
            }

            DefaultHomepackbuzzClientApi apiClient = (DefaultHomepackbuzzClientApi) LauncherApplication.getInstance2().getHomepackbuzzClient().getApi();
            // Upload progress goes through the tracker to progressListener.onProgress. The map
            // that gets posted is the wrapped one from makeProgressive, not partMap.
            ProgressContext progressTracker = new ProgressContext(progressListener::onProgress);
            RestTemplate restTemplate = apiClient.getRestTemplate();
            MultiValueMap<String, Object> requestBody = ProgressUtils.makeProgressive(partMap, progressTracker);
            // Only the response headers are used; the String body is discarded.
            HttpHeaders headers = restTemplate.exchange("/fenrevio/new", HttpMethod.POST, new HttpEntity<Object>(requestBody), String.class).getHeaders();
            return new Pair<>(headers.get("X-FENREVIO-ID").get(0), headers.getLocation());
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Rewrites each config whose bytes decode to a local widget uri into the remote uri of an
     * uploaded copy. A remote uri recorded earlier is reused when it is newer than the widget's
     * metadata. Entries that are not local uris are left as they are. A local entry that gets no
     * remote uri, because its metadata is missing or the upload returned null, stops the run with
     * GetWidgetConfigDataFailedException; entries rewritten before it keep their new values. The
     * tracking event is logged once, and only when at least one entry was rewritten.
     */
    public final void uploadWidgetConfigData() {
        boolean uploaded = false;
        for (Map.Entry<AppWidgetItem, byte[]> entry : appWidgetConfigData.entrySet()) {
            byte[] value = entry.getValue();
            String configUri = new String(value);
            if (AppUtils2.isWidgetLocalUri(configUri)) {
                WidgetConfigDao configDao = AppWidgetHelper.getInstance(context).getWidgetStore();
                WidgetMetaData metaData = configDao.findByUri(configUri);
                String remoteUri = null;
                if (metaData != null) {
                    // Look up a remote uri uploaded earlier for this config
                    ServiceUriCache cached = null;
                    // All access to the remote_uri table goes through the dao's database while
                    // holding the dao's monitor.
                    synchronized (configDao) {
                        String[] selectionArgs = {configUri};
                        SQLiteDatabase database = configDao.database;
                        // Without an open database nothing is found in the cache, and the widget
                        // is uploaded again.
                        if (database != null) {
                            Cursor cursor = database.query("remote_uri", null, "uri=?", selectionArgs, null, null, null);
                            if (cursor != null) {
                                Throwable failure = null;
                                try {
                                    if (cursor.moveToFirst()) {
                                        String serviceUri = cursor.getString(cursor.getColumnIndex("remote_uri"));
                                        long updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
                                        cached = new ServiceUriCache(configUri, serviceUri, updateTime);
                                    }
                                } catch (Throwable e) {
                                    failure = e;
                                    throw e;
                                } finally {
                                    DataUtils.closeFinally(cursor, failure);
                                }
                            }
                        }
                    }
                    // Example: a cached time of 2000 against a metadata time of 1500 reuses the
                    // cached uri. Equal times, or no cached row, lead to a new upload.
                    if (cached != null && cached.getUpdateTime() > metaData.updateTime) {
                        remoteUri = cached.getServiceUri();
                    } else {
                        AppWidgetHelper appWidgetHelper = AppWidgetHelper.getInstance(context);
                        // The metadata is read again just before uploading, and the upload is
                        // skipped when it is no longer found.
                        WidgetMetaData latestMetaData = appWidgetHelper.getWidgetStore().findByUri(configUri);
                        String uploadedUri;
                        if (latestMetaData != null) {
                            WidgetFiles widgetFiles = appWidgetHelper.getRepository();
                            File thumbnailFile = widgetFiles.getPreviewFile(configUri);
                            File dataFile = widgetFiles.getConfigFile(configUri);
                            URI uri = appWidgetHelper.getDataStore().widgetApi.uploadWidget(latestMetaData.name, latestMetaData.type, thumbnailFile, dataFile, null);
                            if (uri != null) {
                                uploadedUri = uri.toString();
                            } else {
                                uploadedUri = null;
                            }
                        } else {
                            uploadedUri = null;
                        }
                        if (uploadedUri != null) {
                            // A new row is inserted when none was cached, and the existing row is
                            // updated otherwise. Both are stamped with the current time, so the
                            // next run reuses this uri until the widget's metadata time passes
                            // that stamp.
                            if (cached == null) {
                                synchronized (configDao) {
                                    ContentValues values = new ContentValues();
                                    values.put("uri", configUri);
                                    values.put("remote_uri", uploadedUri);
                                    values.put("update_time", Long.valueOf(System.currentTimeMillis()));
                                    SQLiteDatabase database = configDao.database;
                                    database.insert("remote_uri", null, values);
                                }
                            } else {
                                synchronized (configDao) {
                                    ContentValues values = new ContentValues();
                                    values.put("remote_uri", uploadedUri);
                                    values.put("update_time", Long.valueOf(System.currentTimeMillis()));
                                    String[] whereArgs = {configUri};
                                    SQLiteDatabase database = configDao.database;
                                    database.update("remote_uri", values, "uri=?", whereArgs);
                                }
                            }
                            remoteUri = uploadedUri;
                        }
                    }
                }
                if (remoteUri == null) {
                    throw new GetWidgetConfigDataFailedException(context, entry.getKey());
                }
                // The new value is written into appWidgetConfigData through the entry; that map
                // later goes to the zip builder.
                entry.setValue(remoteUri.getBytes());
                uploaded = true;
            }
        }
        if (uploaded) {
            UltTracker.logEventDefault(context, UltConst.PageType.FENREVIO_UPLOAD, UltConst.EventName.UPLOAD, UltConst.Key.WIDGET);
        }
    }

    /**
     * Gives each icon recorded during export its original uri back, deleting the stored image
     * record and file of the uri it had. An icon whose current uri has no stored image is
     * skipped. A failure on one icon is logged and the loop goes on. The uri is reset only
     * after both deletes succeed.
     */
    public final void restoreOriginalMyIcons() {
        if (myIconOriginalUris.isEmpty()) {
            return;
        }
        for (Map.Entry<Icon.MyIcon, String> entry : myIconOriginalUris.entrySet()) {
            Icon.MyIcon myIcon = entry.getKey();
            String originalUri = entry.getValue();
            String uploadUri = myIcon.getUri().toString();
            ImageData data = imageDataStore.findImageByUri(uploadUri);
            if (data == null) {
                continue;
            }
            try {
                imageDataStore.dao.delete(uploadUri);
                FileUtils.deleteFile(new File(data.getData()));
                myIcon.setUri(Uri.parse(originalUri));
            } catch (Exception e) {
                ErrorLogger.error(e);
            }
        }
    }

    /**
     * Because T is erased, the cast does nothing at run time, so t is thrown as it is, checked or
     * not, and no throws clause is needed. The RuntimeException return type lets callers write
     * throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
