/*
 * Resolves the bucket id for one configured experiment and hands it to the owner's listener or
 * error callback. It reads the owner's client, experiment id, preference key, listener and
 * callback, then looks the id up in ExperimentCache for the configured environment. On a cache
 * miss it starts a background fetch with no listener and reports an empty result at once. A bucket
 * therefore reaches the listener only from a later run, after the fetch has filled the cache.
 */
package jp.co.weltalin.android.mfn;

import android.content.Context;

import app.cookie.Holder;

import com.quabevik.aqua.launcher.miffy.BucketIdListener;
import com.quabevik.aqua.launcher.miffy.ExperimentId;
import com.quabevik.common.util.PrefsHelper;

import kotlin.jvm.functions.Function1;

import logging.ErrorLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class ExperimentLoadTask implements Runnable {
    public final com.quabevik.aqua.launcher.miffy.ExperimentConfig owner;
    public final List bucketIds;

    public ExperimentLoadTask(com.quabevik.aqua.launcher.miffy.ExperimentConfig owner, List bucketIds) {
        this.owner = owner;
        this.bucketIds = bucketIds;
    }

    @Override
    public void run() {
        com.quabevik.aqua.launcher.miffy.ExperimentConfig config = this.owner;
        List<String> experimentIds = new ArrayList(this.bucketIds);

        final com.quabevik.aqua.launcher.miffy.BucketLoader client = config.client;
        ExperimentId experimentId = config.experimentId;
        final Function1 onError = config.callback;
        PrefsHelper.StringKey prefs = config.prefKey;
        final BucketIdListener bucketListener = config.listener;

        ExperimentBucket parsedBucket;
        final List experimentIdsList;

        Context context = client.context;
        String experimentIdString = experimentId.getText();

        // MfnConfig must be initialized first; otherwise run throws instead of reporting through
        // the callback.
        if (!MfnConfig.initialized) {
            throw new IllegalStateException("subscribeが実行されていません");
        }

        Env env = MfnConfig.env;
        int fetchLimit = MfnConfig.limit;
        String userId = MfnConfig.userId;
        // The headers are copied, so the request is built from a snapshot of
        // MfnConfig.extraHeaders.
        HashMap<String, String> headers = new HashMap<>(MfnConfig.extraHeaders);

        if (context != null && experimentIdString != null && !experimentIdString.isEmpty() && env != null) {
            ExperimentBucket cachedBucket = ExperimentCache.getBucket(context, experimentIdString, env);
            if (cachedBucket == null) {
                String format = String.format("キャッシュに %s が存在しません。APIサーバにリクエストします。",
                        experimentIdString);

                experimentIdsList = Arrays.asList(new String[]{experimentIdString});
                JSONObject params = Holder.toExperimentJson(
                        Holder.createExperiments(env, headers, experimentIdsList, ExperimentUtils.getAppVersion(context)));

                // A null request object skips the fetch, and the run still reports an empty
                // result.
                if (params == null) {
                    String format2 = String.format("リクエストを中止しました。パラメータの形式が不正です : %s", headers.toString());
                } else {
                    // The fetcher gets no listener, so its closing notifyFailure does not post
                    // another task of this kind.
                    ExperimentFetcher fetcher = new ExperimentFetcher(context, fetchLimit, null,
                            experimentIdsList);
                    fetcher.fetchExperiments(userId, params.toString(), env);
                }
                // not fetched
                parsedBucket = null;
            } else {
                parsedBucket = cachedBucket;
            }
        } else {
            parsedBucket = null;
        }

        String bucketId = parsedBucket != null ? parsedBucket.bucketId : null;
        // A null bucket, a null id or a blank one, such as the placeholder's empty id, counts as
        // empty.
        boolean isEmpty = (bucketId != null && !StringsKt.isBlank(bucketId)) ? false : true;
        if (isEmpty) {
            onError.invoke(new RuntimeException("Empty result."));
        } else {
            // A usable id is saved to preferences before the listener hears of it.
            prefs.setValue(client.context, parsedBucket.bucketId);

            String simpleName = com.quabevik.aqua.launcher.miffy.BucketLoader.class.getSimpleName();
            ErrorLogger.logger.debug(simpleName, "bucketId : " + parsedBucket.bucketId);
            bucketListener.onBucketIdReceived(parsedBucket.bucketId);
        }
    }
}
