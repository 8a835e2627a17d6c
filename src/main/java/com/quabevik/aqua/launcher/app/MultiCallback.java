package com.quabevik.aqua.launcher.app;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.widget.ImageView;

import com.quabevik.aqua.launcher.app.crop.CropActivity;
import com.quabevik.aqua.launcher.app.crop.CropInfo;
import com.quabevik.aqua.launcher.app.loader.ItemChunk;
import com.quabevik.aqua.launcher.app.loader.WorkspaceLoadStarter;
import com.quabevik.aqua.homepackbuzz.client.api.HomepackbuzzClientApi;
import com.quabevik.aqua.homepackbuzz.client.api.response.ServiceUrlPattern;
import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AbsItemContainer;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.model.Workspace;
import com.quabevik.aqua.launcher.model.dao.InputRecord;
import com.quabevik.aqua.launcher.model.dao.mapper.AllItemMappers;
import com.quabevik.aqua.launcher.model.dao.mapper.ItemMapper;
import com.quabevik.common.util.PrefsHelper;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.callback.LongPressHandler;
import kotlin.jvm.functions.Function1;
import transport.EncodingName;
import app.eventstore.EventDatabase;
import app.function.ValueConsumer;
import app.infobadge.ComponentItemMap;
import app.infobadge.ContainerBadgeTracker;
import app.launch.PendingLaunch;
import app.permission.PermissionHelper;
import app.priority.PriorityMapper;
import app.transport.EventContext;
import app.transport.EventRecord;
import logging.ErrorLogger;
import ui.ToastUtils;
import app.quasalio.UltTracker;
import app.widget.WidgetResultListener;
import jp.co.weltalin.android.kisekae.appwidget.AllWidgetActivity;
import jp.co.weltalin.android.kisekae.appwidget.service.HomeServiceHolder;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import kotlin.Pair;

/**
 * Adapter for several callback interfaces: the three fields are fixed at construction, and each
 * method casts them to the types its call site passed. Within one interface, `kind` picks the
 * branch.
 */
public final class MultiCallback implements Runnable, PermissionHelper.PermissionResultCallback, ValueConsumer, ModelTreeUtil.OnTraverseListener, AllItemMappers.MapperCallback, EventDatabase.TransactionBody, ShortcutChooserAdapter.ShortcutCallback {
    public final int kind;
    public final Object context;
    public final Object extra;
    public final Object source;

    /**
     * Arguments shift on storage: the first goes into `source`, the second into `context`, the
     * third into `extra`. Every branch reads them back in that order.
     */
    public MultiCallback(Object context, Object extra, Object source, int i) {
        this.kind = i;
        this.source = context;
        this.context = extra;
        this.extra = source;
    }

    @Override // java.lang.Runnable
    public void run() {
        HomepackbuzzActivity activity = (HomepackbuzzActivity) this.source;
        switch (this.kind) {
            case 2:
                // Kind 2 (network thread) refreshes the service URL patterns and family hosts:
                // each list is cached in its file and then replaces the static copy.
                File urlPatternFile = (File) this.context;
                File familyHostsFile = (File) this.extra;
                try {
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
                // Kind 1 hands the delivered bitmap on together with the stored string and image
                // view.
                com.quabevik.aqua.launcher.app.homepacktimeline.FenrevioTimelineBitmapLoader this$0 = (com.quabevik.aqua.launcher.app.homepacktimeline.FenrevioTimelineBitmapLoader) this.source;
                String base64ImageString = (String) this.context;
                ImageView targetView = (ImageView) this.extra;
                Bitmap bitmap = (Bitmap) obj;
                this$0.showUserPhoto(bitmap, base64ImageString, targetView);
                return;
            case 3:
                // Kind 3 logs the install-wizard event with the stored key/value pair and the
                // delivered account id as a decimal string, e.g. 42 becomes "42".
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
                // Every other kind dispatches one loaded chunk into the container for the current
                // session phase.
                AbsItemContainer $container = (AbsItemContainer) this.source;
                WorkspaceLoadStarter this$02 = (WorkspaceLoadStarter) this.context;
                Workspace $workspace = (Workspace) this.extra;
                ItemChunk chunk = (ItemChunk) obj;
                // A null chunk is skipped without error.
                if (chunk != null) {
                    chunk.dispatch($container, this$02.session.phase);
                    // Folders in the chunk are loaded recursively into the same workspace, so
                    // nested contents follow their folder.
                    if (chunk.getFolders().size() > 0) {
                        this$02.loadItems(chunk.getFolders(), $workspace);
                    }
                }
                return;
        }
    }

    @Override // app.eventstore.EventDatabase.TransactionBody
    public final Object apply(Object obj) {
        long rowId;
        EventDatabase this$0 = (EventDatabase) this.source;
        EventRecord eventRecord = (EventRecord) this.context;
        EventContext eventContext = (EventContext) this.extra;
        SQLiteDatabase sQLiteDatabase = (SQLiteDatabase) obj;
        EncodingName encoding = EventDatabase.ENCODING;
        long pageCount = this$0.getDatabase().compileStatement("PRAGMA page_count").simpleQueryForLong();
        // Store size is page size times page count, e.g. 4096 * 2500 = 10,240,000 bytes. Reaching
        // the configured maximum counts as full.
        long storageSize = this$0.getDatabase().compileStatement("PRAGMA page_size").simpleQueryForLong() * pageCount;
        long maxStorageSize = this$0.config.getMaxSize();
        if (storageSize >= maxStorageSize) {
            // A full store records exactly one dropped event under CACHE_FULL instead of
            // inserting.
            this$0.recordDropped(1L, LogEventDropped.Reason.CACHE_FULL, eventRecord.getTransportName());
            return -1L;
        }
        Long findContextId = this$0.findContextId(sQLiteDatabase, eventContext);
        // An existing context row is reused. A new one starts with next_request_ms 0, so it is due
        // at once.
        if (findContextId == null) {
            ContentValues values = new ContentValues();
            values.put("backend_name", eventContext.getBackendName());
            values.put("priority", Integer.valueOf(PriorityMapper.toInt(eventContext.getPriority())));
            values.put("next_request_ms", (Integer) 0);
            if (eventContext.getExtras() != null) {
                // Extras are stored only when present, as Base64 text with flag 0
                // (Base64.DEFAULT).
                values.put("extras", Base64.encodeToString(eventContext.getExtras(), 0));
            }
            rowId = sQLiteDatabase.insert("transport_contexts", null, values);
        } else {
            rowId = findContextId.longValue();
        }
        int maxBlobByteSizePerRow = this$0.config.getPayloadLimit();
        byte[] bytes = eventRecord.getPayload().bytes;
        // A payload exactly at the limit still counts as inline. A non-inline event row keeps an
        // empty payload, and its bytes go to event_payloads.
        boolean inline = bytes.length <= maxBlobByteSizePerRow;
        ContentValues values2 = new ContentValues();
        values2.put("context_id", Long.valueOf(rowId));
        values2.put("transport_name", eventRecord.getTransportName());
        values2.put("timestamp_ms", Long.valueOf(eventRecord.getTimestampMs()));
        values2.put("uptime_ms", Long.valueOf(eventRecord.getUptimeMs()));
        values2.put("payload_encoding", eventRecord.getPayload().encoding.name);
        values2.put("code", eventRecord.getCode());
        values2.put("num_attempts", (Integer) 0);
        values2.put("inline", Boolean.valueOf(inline));
        values2.put("payload", inline ? bytes : new byte[0]);
        long eventId = sQLiteDatabase.insert("events", null, values2);
        if (!inline) {
            // payloads that are too large are split over several rows
            int chunkCount = (int) Math.ceil((double) bytes.length / maxBlobByteSizePerRow);
            // sequence_num starts at 1, and the chunks must be joined in that order to rebuild the
            // payload.
            int chunk = 1;
            while (chunk <= chunkCount) {
                byte[] chunkedPayload = Arrays.copyOfRange(bytes, (chunk - 1) * maxBlobByteSizePerRow, Math.min(chunk * maxBlobByteSizePerRow, bytes.length));
                ContentValues values3 = new ContentValues();
                values3.put("event_id", Long.valueOf(eventId));
                values3.put("sequence_num", Integer.valueOf(chunk));
                values3.put("bytes", chunkedPayload);
                sQLiteDatabase.insert("event_payloads", null, values3);
                chunk++;
            }
        }
        Map<String, String> metadata = eventRecord.getMetadata();
        // One event_metadata row per metadata entry, all keyed by the new event id.
        for (Map.Entry entry : Collections.unmodifiableMap(metadata).entrySet()) {
            ContentValues values4 = new ContentValues();
            values4.put("event_id", Long.valueOf(eventId));
            values4.put("name", (String) entry.getKey());
            values4.put("value", (String) entry.getValue());
            sQLiteDatabase.insert("event_metadata", null, values4);
        }
        return Long.valueOf(eventId);
    }

    @Override // com.quabevik.aqua.launcher.app.ShortcutChooserAdapter.ShortcutCallback
    public void onShortcutResult(ShortcutItem shortcutItem) {
        HomeServiceHolder this$0 = (HomeServiceHolder) this.source;
        AllWidgetActivity allWidgetActivity = (AllWidgetActivity) this.context;
        String packageName = (String) this.extra;
        // On a null result the activity stays open, shows the failure toast and reports the
        // failure for this package.
        if (shortcutItem == null) {
            ToastUtils.showToast(allWidgetActivity.findViewById(android.R.id.content), R.string.add_shortcut_fail_message);
            HomeServiceHolder.reportPutShortcutFailure(this$0, packageName);
            return;
        }
        allWidgetActivity.finish();
        // The pending placement carries only this shortcut, plus package, type "shortcut" and
        // original title as analytics options.
        AppDrawerPresenter.DropRequest pendingInfo = new AppDrawerPresenter.DropRequest();
        pendingInfo.items.clear();
        pendingInfo.items.add(shortcutItem);
        Pair[] pairs = new Pair[3];
        pairs[0] = new Pair<>(UltConst.Key.PACKAGE.getValue(), packageName);
        pairs[1] = new Pair<>(UltConst.Key.TYPE.getValue(), "shortcut");
        pairs[2] = new Pair<>(UltConst.Key.TITLE.getValue(), shortcutItem.getOriginalTitle());
        pendingInfo.options = kotlin.collections.MapsKt.mapOf(pairs);
        this$0.itemToHomeService.itemPlaceInvoker.invoke(pendingInfo);
    }

    @Override // app.permission.PermissionHelper.PermissionResultCallback
    public void onResult(boolean granted) {
        // Kind 0 re-sends the intent as a call action whether or not permission was granted.
        switch (this.kind) {
            case 0:
                Intent $retryIntent = (Intent) this.source;
                HomeActivity this$0 = (HomeActivity) this.context;
                PendingLaunch $pendingLaunch = (PendingLaunch) this.extra;
                $retryIntent.setAction("android.intent.action.CALL");
                this$0.startIntentActivity($retryIntent, $pendingLaunch, false, null, true);
                return;
            default:
                HomepackbuzzActivity this$02 = (HomepackbuzzActivity) this.source;
                Uri $fileUri = (Uri) this.context;
                WidgetResultListener $listener = (WidgetResultListener) this.extra;
                PrefsHelper.BoolKey enteredKey = HomepackbuzzActivity.IS_ENTERED_KEY;
                // The crop output path alternates between two cache files: the second is used when
                // the first exists. Both are deleted first, so the crop always writes to an absent
                // file.
                if (granted) {
                    Intent intent = new Intent(this$02, CropActivity.class);
                    CropInfo cropInfo = new CropInfo();
                    cropInfo.imageUri = $fileUri;
                    File imageFile = new File(this$02.getCacheDir(), "web_openfile_image_crop_temp1");
                    File outputFile = new File(this$02.getCacheDir(), "web_openfile_image_crop_temp2");
                    // use the second temp file when the first one is already present
                    File cropFile = imageFile.exists() ? outputFile : imageFile;
                    imageFile.delete();
                    outputFile.delete();
                    cropInfo.flipped = false;
                    cropInfo.fixedAspect = true;
                    cropInfo.outputPath = cropFile.getAbsolutePath();
                    intent.putExtra("crop_info", cropInfo);
                    // Request code 223 is used for both outcomes, so the listener cannot tell a
                    // denial from a crop that returned no data.
                    this$02.activityHelper.startWidgetPicker(intent, 223, $listener);
                } else {
                    $listener.onResult(223, null);
                }
                return;
        }
    }

    @Override // com.quabevik.aqua.launcher.model.ModelTreeUtil.OnTraverseListener
    public void onTravel(ModelTreeUtil.TraverseContext traverseContext, AbsItem absItem) {
        Function1 $isAcceptableComponentName = (Function1) this.source;
        LongPressHandler $addItemToList = (LongPressHandler) this.context;
        ComponentItemMap $targetModels = (ComponentItemMap) this.extra;
        ComponentName comp = ContainerBadgeTracker.getComponentName(absItem);
        // Items without a component name, or whose component is rejected by the filter, are
        // skipped.
        if (comp != null && ((Boolean) $isAcceptableComponentName.invoke(comp)).booleanValue()) {
            $addItemToList.invoke($targetModels, comp, absItem);
        }
    }

    @Override // com.quabevik.aqua.launcher.model.dao.mapper.AllItemMappers.MapperCallback
    public final void map(ItemMapper mapper) {
        // Passes the stored item, input record and string array, in that order, to the shared
        // reader with the given mapper.
        AllItemMappers.readItem((AbsItem) this.source, (InputRecord) this.context, (String[]) this.extra, mapper);
    }
}
