package com.quabevik.aqua.launcher.app.settings;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.widget.SwitchCompat;

import binder.ColorFilterBinder;
import buzzword.SuddenWords;
import callback.ResultCallback;
import cct.CctBackend;
import com.quabevik.aqua.homepackbuzz.client.api.response.HBCategoryResponse;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.view.WorkspaceBlurLayerView;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.app.view.addeditview.OrderedListAdapter;
import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsNewView;
import com.quabevik.aqua.launcher.app.view.homemenu.ServiceNoticePanelView;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.AppWidgetListAdapter;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.AppWidget;
import com.quabevik.aqua.launcher.app.wallpaper.FenrevioDataLoader;
import com.quabevik.aqua.launcher.app.wallpaper.WallpaperDetailFragment;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.view.FixedGridAdapterView;
import com.quabevik.aqua.launcher.view.IconLabelView;
import com.quabevik.aqua.launcher.widget.OneTouchDialActivity;
import com.quabevik.aqua.launcher.widget.OneTouchDialUlt;
import com.quabevik.common.util.TimberLog;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.firebase.encoders.EncodingException;
import container.DefaultContainerLoader;
import dialog.ProgressDialogController;
import download.ImageDownloadTask;
import encoding.Encoder;
import errors.ErrorLog;
import events.EventSink;
import app.function.ValueConsumer;
import app.function.ValueMapper;
import gtm.ContainerLoader;
import gtm.ContainerState;
import guard.SyncGuard;
import json.JsonWriterEncoder;
import logging.TransportLog;
import model.BatchedRequest;
import model.ParsedResponse;
import model.ResponseParser;
import notice.NoticeListAdapter;
import app.permission.PermissionHelper;
import persistence.EventDatabase;
import proxy.EventProxy;
import app.usage.RecommendationState;
import app.usage.ScoreDecayer;
import app.referrer.ReferrerFetcher;
import tagging.TagManagerHelper;
import task.ResultSource;
import task.TaskContinuation;
import com.google.android.gms.tasks.Task;
import app.quasalio.UltTracker;
import upload.UploadScheduler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import jp.co.weltalin.android.kisekae.appwidget.model.Card;
import jp.co.weltalin.android.kisekae.appwidget.view.all.CardsAdapter;
import jp.co.weltalin.android.kisekae.livewallpaper.LiveWallpaperSettingActivity;
import jp.co.weltalin.android.saloon.util.BuzzWordItem;
import jp.co.weltalin.android.saloon.widget.OneTouchDialProvider;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;

/**
 * One object serves many callback interfaces. `kind` picks the branch and `target` is the object
 * that branch casts to, so a kind paired with the wrong target type fails with ClassCastException
 * when the callback fires.
 */
public final class SettingsCallbackRouter implements ActivityResultCallback<ActivityResult>, ScoreDecayer.DecayCallback, ValueConsumer,
        ModelTreeUtil.OnTraverseListener, FixedGridAdapterView.OnListItemClickListener, ValueMapper,
        PermissionHelper.PermissionResultCallback, SyncGuard.CriticalSection, EventDatabase.Transform, EventSink,
        TaskContinuation {
    public final int kind;
    public final java.lang.Object target;

    /**
     * The kind and the target must be paired the way the branches below cast them. Neither value
     * can change after construction.
     */
    public SettingsCallbackRouter(java.lang.Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    /**
     * This ignores `kind`, so `target` must be an EventProxy whenever this callback is used.
     */
    @Override
    public void onFragmentResult(java.lang.String str, Bundle bundle) {
        ((EventProxy) this.target).delegate.onFragmentResult(str, bundle);
    }

    @Override
    public void accept(java.lang.Object obj) {
        // Any kind not listed here falls into the default branch. That branch expects a
        // ColorFilterBinder target and a Throwable argument.
        switch (this.kind) {
            case 2: {
                WorkspaceBlurLayerView.BlurRequest request = (WorkspaceBlurLayerView.BlurRequest) this.target;
                Throwable error = (Throwable) obj;
                ErrorLog.record(error);
                // The error is recorded first. Then the request's key is dropped so it no longer
                // counts as active.
                request.this$0.activeRequests.remove(request.key);
                return;
            }
            case 4: {
                OrderedListAdapter.RemovalSession session = (OrderedListAdapter.RemovalSession) this.target;
                Throwable error = (Throwable) obj;
                // The rollback must run before the notify, so the list redraws with the restored
                // items rather than the partly removed ones.
                session.rollback();
                session.this$0.notifyDataSetChanged();
                ErrorLog.record(error);
                return;
            }
            case 7: {
                ServiceNoticePanelView panel = (ServiceNoticePanelView) this.target;
                List list = (List) obj;
                NoticeListAdapter adapter = panel.noticeAdapter;
                // The contents are replaced as a whole, so an empty list clears the panel.
                adapter.items.clear();
                adapter.items.addAll(list);
                adapter.notifyDataSetChanged();
                return;
            }
            case 8: {
                AppWidgetListAdapter adapter = (AppWidgetListAdapter) this.target;
                AppWidget widget = (AppWidget) obj;
                adapter.widgetListener.onWidgetClick(widget);
                return;
            }
            case 9: {
                AbsItem absItem = (AbsItem) this.target;
                Bitmap bitmap = (Bitmap) obj;
                ((AppWidgetItem) absItem).getFakeData().setIcon(bitmap);
                return;
            }
            case 10: {
                FenrevioDataLoader loader = (FenrevioDataLoader) this.target;
                HBCategoryResponse.HBCategoryListResponse response = (HBCategoryResponse.HBCategoryListResponse) obj;
                ResultCallback callback = loader.categoryCallback;
                // Without a registered callback the response is dropped.
                if (callback != null) {
                    callback.invoke(response);
                }
                return;
            }
            case 11: {
                ImageDownloadTask task = (ImageDownloadTask) this.target;
                Throwable error = (Throwable) obj;
                ErrorLog.record(error);
                ResultCallback callback = (ResultCallback) task.callback;
                if (callback != null) {
                    // A failed download reaches the caller as a null result rather than as an
                    // exception.
                    callback.invoke(null);
                }
                return;
            }
            case 12: {
                WallpaperDetailFragment.DetailLoadTask task = (WallpaperDetailFragment.DetailLoadTask) this.target;
                Bitmap[] bitmaps = (Bitmap[]) obj;
                if (task.onLoaded != null) {
                    // Set only when every requested bitmap came back and at least one of them is missing.
                    boolean hasMissing = false;
                    // A null array, or one whose length differs from the URL count, leaves the
                    // flag false. For example, with 3 URLs, [a, null, c] gives true, while a
                    // 2-element array gives false.
                    if (bitmaps != null && bitmaps.length == task.urls.length) {
                        for (Bitmap bitmap : bitmaps) {
                            if (bitmap == null) {
                                hasMissing = true;
                                break;
                            }
                        }
                    }
                    task.onLoaded.invoke(bitmaps, hasMissing);
                }
                return;
            }
            case 13: {
                ReferrerFetcher fetcher = (ReferrerFetcher) this.target;
                Boolean success = (Boolean) obj;
                // Unboxing throws NullPointerException if the result is null.
                if (success) {
                    ReferrerFetcher.Listener listener = fetcher.listener;
                    if (listener != null) {
                        listener.onSuccess(fetcher.details);
                    }
                } else {
                    ReferrerFetcher.Listener listener = fetcher.listener;
                    if (listener != null) {
                        listener.onFailure();
                    }
                }
                return;
            }
            case 20: {
                CardsAdapter adapter = (CardsAdapter) this.target;
                Card card = (Card) obj;
                // Cards with no items are skipped, and the adapter is not notified for them.
                if (!card.getItems().isEmpty()) {
                    adapter.addCard(card);
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            default: {
                ColorFilterBinder binder = (ColorFilterBinder) this.target;
                Throwable error = (Throwable) obj;
                // The error is reported before the progress dialog closes. `dialog` must hold a
                // ProgressDialogController.
                ErrorLog.report(error);
                ((ProgressDialogController) binder.dialog).dismiss();
                return;
            }
        }
    }

    @Override
    public java.lang.Object apply(java.lang.Object obj) {
        try {
            switch (this.kind) {
                case 6: {
                    SuddenWords suddenWords = (SuddenWords) this.target;
                    Long tick = (Long) obj;
                    // Words are picked in a cycle: with 4 words, tick 10 gives index 2. An empty
                    // list throws ArithmeticException, and a negative tick gives a negative index.
                    return (BuzzWordItem) suddenWords.words.get((int) (tick % suddenWords.words.size()));
                }
                case 15: {
                    CctBackend backend = (CctBackend) this.target;
                    CctBackend.Request request = (CctBackend.Request) obj;
                    TransportLog.info("CctTransportBackend", "Making request to: %s", request.url);
                    HttpURLConnection connection = (HttpURLConnection) request.url.openConnection();
                    // The connect timeout is fixed at 30 s; the read timeout comes from the
                    // backend.
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(backend.readTimeout);
                    connection.setDoOutput(true);
                    // Redirects are not followed here. A 301, 302 or 307 is returned with its
                    // Location, so the caller decides whether to retry.
                    connection.setInstanceFollowRedirects(false);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("User-Agent", String.format("datatransport/%s android/", "3.1.8"));
                    // The body is gzip-compressed below, so this header must stay in step with the
                    // GZIPOutputStream.
                    connection.setRequestProperty("Content-Encoding", "gzip");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept-Encoding", "gzip");
                    String apiKey = request.apiKey;
                    if (apiKey != null) {
                        // The key header is sent only when the request carries a key.
                        connection.setRequestProperty("X-Goog-Api-Key", apiKey);
                    }
                    // The labelled blocks sort failures. Unreachable hosts (ConnectException,
                    // UnknownHostException) end as 500, and other IO or encoding failures end as
                    // 400. Those two catches must come before IOException, since both are
                    // subclasses of it.
                    IOException connectionError;
                    connectionFailed: {
                        Exception encodingError;
                        encodingFailed: {
                            OutputStream outputStream;
                            Throwable streamError;
                            streamFailed: {
                                OutputStream stream;
                                try {
                                    outputStream = connection.getOutputStream();
                                    try {
                                        // If wrapping fails, the raw stream is closed on the
                                        // streamFailed path below.
                                        stream = new GZIPOutputStream(outputStream);
                                    } catch (Throwable thrown) {
                                        streamError = thrown;
                                        break streamFailed;
                                    }
                                } catch (ConnectException | UnknownHostException thrown) {
                                    connectionError = thrown;
                                    break connectionFailed;
                                } catch (EncodingException | IOException thrown) {
                                    encodingError = thrown;
                                    break encodingFailed;
                                }
                                try {
                                    Encoder encoder = backend.encoder;
                                    BatchedRequest body = request.body;
                                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream));
                                    ((JsonWriterEncoder) encoder).encode(body, writer);
                                } catch (Throwable thrown) {
                                    // If encoding fails, the gzip stream is closed, any close
                                    // error is attached as suppressed, and the original error is
                                    // rethrown for classification.
                                    try {
                                        stream.close();
                                    } catch (Throwable closeError) {
                                        try {
                                            thrown.addSuppressed(closeError);
                                        } catch (Throwable suppressError) {
                                            streamError = suppressError;
                                            break streamFailed;
                                        }
                                    }
                                    try {
                                        throw thrown;
                                    } catch (Throwable rethrown) {
                                        streamError = rethrown;
                                        break streamFailed;
                                    }
                                }
                                // Closing the gzip stream writes its trailer and closes the
                                // connection stream. This must finish before the response code is
                                // read, or the body is incomplete.
                                try {
                                    stream.close();
                                } catch (Throwable thrown) {
                                    streamError = thrown;
                                    break streamFailed;
                                }
                                if (outputStream != null) {
                                    try {
                                        outputStream.close();
                                    } catch (ConnectException | UnknownHostException thrown) {
                                        connectionError = thrown;
                                        break connectionFailed;
                                    } catch (EncodingException | IOException thrown) {
                                        encodingError = thrown;
                                        break encodingFailed;
                                    }
                                }
                                // This sends the request and blocks until the status line arrives
                                // or the read timeout expires.
                                int responseCode = connection.getResponseCode();
                                TransportLog.info("CctTransportBackend", "Status Code: %d", responseCode);
                                TransportLog.debug("CctTransportBackend", "Content-Type: %s",
                                        connection.getHeaderField("Content-Type"));
                                TransportLog.debug("CctTransportBackend", "Content-Encoding: %s",
                                        connection.getHeaderField("Content-Encoding"));
                                if (responseCode != 302 && responseCode != 301 && responseCode != 307) {
                                    // Other statuses carry no URL and no next-request delay (0).
                                    if (responseCode != 200) {
                                        return new CctBackend.Response(responseCode, null, 0L);
                                    }
                                    CctBackend.Response response;
                                    try (InputStream inputStream = connection.getInputStream()) {
                                        InputStream responseStream;
                                        // The body is decompressed only when the server says it is
                                        // gzip.
                                        if ("gzip".equals(connection.getHeaderField("Content-Encoding"))) {
                                            responseStream = new GZIPInputStream(inputStream);
                                        } else {
                                            responseStream = inputStream;
                                        }
                                        try {
                                            long nextRequestMillis = ((ParsedResponse) ResponseParser.parse(
                                                    new BufferedReader(new InputStreamReader(responseStream)))).nextRequestMillis;
                                            response = new CctBackend.Response(responseCode, null, nextRequestMillis);
                                        } catch (Throwable thrown) {
                                            if (responseStream != null) {
                                                try {
                                                    responseStream.close();
                                                } catch (Throwable closeError) {
                                                    thrown.addSuppressed(closeError);
                                                }
                                            }
                                            throw thrown;
                                        }
                                        if (responseStream != null) {
                                            responseStream.close();
                                        }
                                    }
                                    return response;
                                }
                                // For a redirect, the Location header becomes the URL handed back
                                // to the caller.
                                String location = connection.getHeaderField("Location");
                                return new CctBackend.Response(responseCode, new URL(location), 0L);
                            }
                            // This is reached after any stream failure. The raw stream is closed,
                            // a close error is attached, and the original error is rethrown to
                            // pick 400 or 500.
                            try {
                                if (outputStream != null) {
                                    try {
                                        outputStream.close();
                                    } catch (Throwable closeError) {
                                        streamError.addSuppressed(closeError);
                                    }
                                }
                                throw streamError;
                            } catch (ConnectException | UnknownHostException thrown) {
                                connectionError = thrown;
                                break connectionFailed;
                            } catch (EncodingException | IOException thrown) {
                                encodingError = thrown;
                            }
                        }
                        TransportLog.error("CctTransportBackend", "Couldn't encode request, returning with 400", encodingError);
                        return new CctBackend.Response(400, null, 0L);
                    }
                    TransportLog.error("CctTransportBackend", "Couldn't open connection, returning with 500", connectionError);
                    return new CctBackend.Response(500, null, 0L);
                }
                default: {
                    // Rows are grouped by event id (column 0). A set is created the first time an
                    // id appears, and columns 1 and 2 fill each Metadata. The cursor is not closed
                    // here.
                    Map metadataByEvent = (Map) this.target;
                    Cursor cursor = (Cursor) obj;
                    while (cursor.moveToNext()) {
                        long eventId = cursor.getLong(0);
                        Set set = (Set) metadataByEvent.get(eventId);
                        if (set == null) {
                            set = new HashSet<>();
                            metadataByEvent.put(eventId, set);
                        }
                        set.add(new EventDatabase.Metadata(cursor.getString(1), cursor.getString(2), null));
                    }
                    return null;
                }
            }
        } catch (Throwable thrown) {
            // Checked exceptions leave unchanged and unwrapped, even though apply declares none.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onActivityResult(ActivityResult obj) {
        switch (this.kind) {
            case 0: {
                Activity activity = (SettingsMainActivity) this.target;
                ActivityResult result = (ActivityResult) obj;
                // -1 is Activity.RESULT_OK. Only a confirmed result closes settings and reloads
                // the launcher.
                if (result.getResultCode() == -1) {
                    activity.finish();
                    LauncherApplication.Holder.get().reloadLauncher();
                }
                return;
            }
            default: {
                LiveWallpaperSettingActivity activity = (LiveWallpaperSettingActivity) this.target;
                ActivityResult result = (ActivityResult) obj;
                SwitchCompat settingSwitch = activity.settingSwitch;
                // The switch mirrors the outcome, so a cancelled result leaves it unchecked.
                settingSwitch.setChecked(result.getResultCode() == -1);
                return;
            }
        }
    }

    @Override
    public java.lang.Object execute() {
        ((UploadScheduler) this.target).metricsStore.reset();
        return null;
    }

    @Override
    public void onItemClick(View view, int i) {
        AllAppsNewView allAppsView = (AllAppsNewView) this.target;
        allAppsView.itemClickListener.onClick(view);
    }

    @Override
    public java.lang.Object onTaskComplete(Task value) {
        ResultSource source = (ResultSource) this.target;
        if (value.isSuccessful()) {
            source.setResult(value.getValue());
        } else {
            java.lang.Exception exception = value.getException();
            // A failed value must carry an exception; a null one throws NullPointerException here
            // instead of failing the source.
            Objects.requireNonNull(exception);
            source.setException(exception);
        }
        return null;
    }

    @Override
    public void onResult(boolean granted) {
        OneTouchDialActivity activity = (OneTouchDialActivity) this.target;
        // On grant, the click is logged and the provider is told to register. Then the launching
        // intent is handled again. A denial closes the activity.
        if (granted) {
            UltTracker.logClick(activity, OneTouchDialUlt.page, UltConst.Sec.PERMISSION_DIALOG, UltConst.Slk.OK, null,
                    16);
            Intent intent = new Intent(activity, OneTouchDialProvider.class);
            intent.setAction("oneTouchDial.register");
            activity.sendBroadcast(intent);
            Intent intent2 = activity.getIntent();
            activity.handleIntent(intent2);
        } else {
            activity.finish();
        }
    }

    @Override
    public ScoreDecayer.DecaySnapshot loadRecommendConfig() {
        RecommendationState state = (RecommendationState) this.target;
        ScoreDecayer.DecaySnapshot snapshot = new ScoreDecayer.DecaySnapshot();
        Objects.requireNonNull(state.config);
        ContainerLoader enabledLoader = ContainerState.getInstance().loader;
        if (enabledLoader != null && ((DefaultContainerLoader) enabledLoader).loaded) {
            ContainerHolder holder = TagManagerHelper.containerHolder;
            if (holder != null && holder.getContainer() != null) {
                holder.getContainer().getBoolean("tracking_app_recommend_enabled");
            } else {
                TimberLog.w("TagManagerHelper", "GTM container isn't loaded, Please load container first, ");
            }
        }
        // The values are read from `state.config`, which must be non-null, as the check above
        // enforces.
        snapshot.detectionScore = state.config.getLong("tracking_app_recommend_detection_score");
        snapshot.intervalInMin = state.config.getLong("tracking_app_recommend_interval_in_min");
        Objects.requireNonNull(state.config);
        ContainerLoader targetLoader = ContainerState.getInstance().loader;
        if (targetLoader != null && ((DefaultContainerLoader) targetLoader).loaded) {
            ContainerHolder holder = TagManagerHelper.containerHolder;
            if (holder != null && holder.getContainer() != null) {
                holder.getContainer().getString("tracking_app_recommend_target");
            } else {
                TimberLog.w("TagManagerHelper", "GTM container isn't loaded, Please load container first, ");
            }
        }
        snapshot.initializingTimeInMin = state.config.getLong("tracking_app_recommend_initializing_time_in_min");
        snapshot.frequentLaunchingCheckTimeInMin = state.config.getLong("tracking_app_recommend_frequent_launching_check_time_in_min");
        state.config.getLong("tracking_app_unlike_count_to_disable");
        // Any missing value falls back to the built-in defaults.
        if (snapshot.detectionScore == 0L || snapshot.frequentLaunchingCheckTimeInMin == 0L
                || snapshot.initializingTimeInMin == 0L || snapshot.intervalInMin == 0L) {
            // If any one value is zero, all four are reset together. The defaults are: score 5,
            // interval 360 min (6 h), initializing 1440 min (24 h), launch check 5 min.
            snapshot.detectionScore = 5L;
            snapshot.intervalInMin = 360L;
            snapshot.initializingTimeInMin = 1440L;
            snapshot.frequentLaunchingCheckTimeInMin = 5L;
        }
        // The target is always the built-in default, whatever the config holds.
        snapshot.target = RecommendationState.defaultTarget;
        return snapshot;
    }

    @Override
    public void onTravel(ModelTreeUtil.TraverseContext traverseContext, AbsItem absItem) {
        WorkspaceView workspaceView = (WorkspaceView) this.target;
        View view = workspaceView.findViewWithTag(absItem);
        // Only icon views get the display options reapplied. Items with no matching view, or with
        // another view type, are skipped.
        if (view instanceof IconLabelView) {
            IconLabelView iconView = (IconLabelView) view;
            WorkspaceView.applyIconDisplayOptions(workspaceView.getContext(), workspaceView.getDisplayOptions(), iconView, false);
        }
    }

    /**
     * Erasure turns the cast into a no-op, so the original throwable is thrown as is. The return
     * type only lets callers write `throw sneakyThrow(...)`; it never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
