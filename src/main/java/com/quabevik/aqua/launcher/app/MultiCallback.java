/*
 * Runs one of several small callbacks for the web screen, the photo loader, install logging and
 * the workspace loader. As a Runnable it refreshes the web screen's URL data or opens a URL. As a
 * value consumer it shows a loaded photo, logs an install event or dispatches an item chunk. As a
 * permission callback it starts the photo crop, and as a mapper callback it reads an item record.
 */
package com.quabevik.aqua.launcher.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.quabevik.aqua.launcher.app.crop.CropActivity;
import com.quabevik.aqua.launcher.app.crop.CropInfo;
import com.quabevik.aqua.homepackbuzz.client.api.HomepackbuzzClientApi;
import com.quabevik.aqua.homepackbuzz.client.api.response.ServiceUrlPattern;
import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.app.loader.ItemChunk;
import com.quabevik.aqua.launcher.app.loader.WorkspaceLoadStarter;
import com.quabevik.aqua.launcher.model.AbsItemContainer;
import com.quabevik.aqua.launcher.model.Workspace;
import com.quabevik.aqua.launcher.model.dao.InputRecord;
import com.quabevik.aqua.launcher.model.dao.mapper.AllItemMappers;
import com.quabevik.aqua.launcher.model.dao.mapper.ItemMapper;
import com.quabevik.common.util.PrefsHelper;

import java.io.File;
import java.util.HashMap;

import app.function.ValueConsumer;
import app.permission.PermissionHelper;
import logging.ErrorLogger;
import app.quasalio.UltTracker;
import app.widget.WidgetResultListener;
import jp.co.weltalin.android.ult.UltConst;

/**
 * Adapter for several callback interfaces: the three fields are fixed at construction, and each
 * method casts them to the types its call site passed. Within one interface, `kind` picks the
 * branch. (The merged branches nothing in the app creates, whose classes exist nowhere, are left
 * out: the event store's insert transaction, the widget shortcut result, the call-permission retry
 * and the badge tree visitor.)
 */
public final class MultiCallback implements Runnable, PermissionHelper.PermissionResultCallback, ValueConsumer, AllItemMappers.MapperCallback {
    /**
     * kind selects the branch inside each method. map ignores it, and onResult takes the same path
     * for every kind.
     */
    public final int kind;
    public final Object context;
    public final Object extra;
    public final Object source;

    /**
     * Arguments are stored rotated: the first goes to source, the second to context and the third
     * to extra. The methods then read these fields as the first, second and third objects.
     */
    public MultiCallback(Object context, Object extra, Object source, int kind) {
        this.kind = kind;
        this.source = context;
        this.context = extra;
        this.extra = source;
    }

    @Override // java.lang.Runnable
    public void run() {
        // The cast runs before the switch, so every Runnable use needs a web screen activity as
        // its first argument.
        HomepackbuzzActivity activity = (HomepackbuzzActivity) this.source;
        switch (this.kind) {
            case 2:
                // Kind 2 (network thread) refreshes the service URL patterns and family hosts:
                // each list is cached in its file and then replaces the static copy.
                File urlPatternFile = (File) this.context;
                File familyHostsFile = (File) this.extra;
                try {
                    // Each list is written to its file before its static copy is replaced. An
                    // exception at any step is logged and skips the remaining steps, so the
                    // patterns can be refreshed while the hosts keep their old value.
                    HomepackbuzzClientApi api = activity.client.getApi();
                    ServiceUrlPattern[] patterns = api.getServiceUrlPatterns();
                    activity.jsonMapper.writeValue(urlPatternFile, patterns);
                    HomepackbuzzActivity.serviceUrlPatterns = patterns;
                    String[] hosts = api.getServiceFamilyHosts();
                    activity.jsonMapper.writeValue(familyHostsFile, hosts);
                    HomepackbuzzActivity.serviceFamilyHosts = hosts;
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
                return;
            default:
                // Kind 3 opens the accepted URL in the window slot its service path picks.
                activity.windowManager.openUrlInWindow((String) this.context, (String) this.extra);
                return;
        }
    }

    @Override // app.function.ValueConsumer
    public void accept(Object obj) {
        switch (this.kind) {
            case 1:
                // Kind 1 hands the loaded bitmap, the image string and the target view to the
                // loader's showUserPhoto.
                com.quabevik.aqua.launcher.app.homepacktimeline.FenrevioTimelineBitmapLoader this$0 = (com.quabevik.aqua.launcher.app.homepacktimeline.FenrevioTimelineBitmapLoader) this.source;
                String base64ImageString = (String) this.context;
                ImageView targetView = (ImageView) this.extra;
                Bitmap bitmap = (Bitmap) obj;
                this$0.showUserPhoto(bitmap, base64ImageString, targetView);
                return;
            case 3:
                // Kind 3 logs an install event with two entries: the given key and value, and the
                // long from obj as a decimal string under the IW_ACCT key. obj must be a non-null
                // Long.
                String $installKey = (String) this.source;
                String $installValue = (String) this.context;
                Context $context = (Context) this.extra;
                long acct = ((Long) obj).longValue();
                HashMap<String, String> data = new HashMap<>();
                data.put($installKey, $installValue);
                data.put(UltConst.Key.IW_ACCT.getValue(), String.valueOf(acct));
                UltTracker.logEvent($context, UltConst.PageType.INSTALL_WIZARD, UltConst.EventName.INSTALL_FENREVIO, data);
                return;
            default:
                // Any other kind dispatches a loaded chunk to the session callbacks for the
                // container. A null chunk does nothing.
                AbsItemContainer $container = (AbsItemContainer) this.source;
                WorkspaceLoadStarter this$02 = (WorkspaceLoadStarter) this.context;
                Workspace $workspace = (Workspace) this.extra;
                ItemChunk chunk = (ItemChunk) obj;
                if (chunk != null) {
                    chunk.dispatch($container, this$02.getSession().callbacks);
                    // Folders found in the chunk start a further load into the same workspace; a
                    // chunk with no folders ends this branch.
                    if (chunk.getFolders().size() > 0) {
                        this$02.loadItems(chunk.getFolders(), $workspace);
                    }
                }
                return;
        }
    }

    @Override // app.permission.PermissionHelper.PermissionResultCallback
    public void onResult(boolean granted) {
        // The switch has only a default branch, so every kind runs the crop flow below.
        switch (this.kind) {
            default:
                // Kind 5: the web page's photo pick goes on to the crop screen once storage access
                // is granted.
                HomepackbuzzActivity this$02 = (HomepackbuzzActivity) this.source;
                Uri $fileUri = (Uri) this.context;
                WidgetResultListener $listener = (WidgetResultListener) this.extra;
                PrefsHelper.BoolKey enteredKey = HomepackbuzzActivity.IS_ENTERED_KEY;
                if (granted) {
                    Intent intent = new Intent(this$02, CropActivity.class);
                    CropInfo cropInfo = new CropInfo();
                    cropInfo.imageUri = $fileUri;
                    File imageFile = new File(this$02.getCacheDir(), "web_openfile_image_crop_temp1");
                    File outputFile = new File(this$02.getCacheDir(), "web_openfile_image_crop_temp2");
                    // use the second temp file when the first one is already present
                    File cropFile = imageFile.exists() ? outputFile : imageFile;
                    // Both temp files are deleted after the choice, so the crop starts with
                    // neither file present and writes to the chosen path.
                    imageFile.delete();
                    outputFile.delete();
                    cropInfo.flipped = false;
                    cropInfo.fixedAspect = true;
                    cropInfo.outputPath = cropFile.getAbsolutePath();
                    intent.putExtra("crop_info", cropInfo);
                    // Request code 223 is used both for the crop screen and for the denied result,
                    // so the listener handles both cases under one code.
                    this$02.activityHelper.startWidgetPicker(intent, 223, $listener);
                } else {
                    // When access is denied, the listener gets 223 with null data and no crop
                    // screen starts.
                    $listener.onResult(223, null);
                }
                return;
        }
    }

    @Override // com.quabevik.aqua.launcher.model.dao.mapper.AllItemMappers.MapperCallback
    public final void map(ItemMapper mapper) {
        // The three stored objects are passed to readItem as the item, the input record and the
        // string array, with the mapper last.
        AllItemMappers.readItem((AbsItem) this.source, (InputRecord) this.context, (String[]) this.extra, mapper);
    }
}
