package com.quabevik.aqua.launcher.miffy

import android.content.Context
import android.text.TextUtils
import com.quabevik.common.util.PrefsHelper
import app.cookie.Holder
import jp.co.weltalin.android.mfn.Env
import jp.co.weltalin.android.mfn.ExperimentCache
import jp.co.weltalin.android.mfn.ExperimentFetcher
import jp.co.weltalin.android.mfn.ExperimentUtils
import jp.co.weltalin.android.mfn.MfnConfig
import logging.ErrorLogger

/**
 * Loads one experiment's bucket id and prefers the value cached in preferences over a request.
 */
class BucketLoader(@JvmField val context: Context) {

    /**
     * バケット情報をロードする
     *
     * @param experimentId 実験ID
     * @param listener 最終的に確定したバケットIDに対するリスナー
     * @param onError エラー発生時のコールバック
     */
    fun getBucket(
        experimentId: ExperimentId,
        listener: BucketIdListener,
        onError: (Throwable) -> Unit = { ErrorLogger.log(it) }
    ) {
        val stringKey = PrefsHelper.StringKey(experimentId.key, null)
        // プリファレンスにキャッシュがあればそのまま
        val cachedBucketId = stringKey.getValue(context)
        // TextUtils.isEmpty treats null and "" alike, so both trigger a fresh load.
        if (!TextUtils.isEmpty(cachedBucketId)) {
            // On a cache hit, the listener runs on the caller's thread and every step below is
            // skipped.
            listener.onBucketIdReceived(cachedBucketId)
        } else {
            val context = context
            val experimentIds = listOf(experimentId.text)
            val callback = ExperimentConfig(this, experimentId, onError, stringKey, listener)
            MfnConfig.initialized = true

            if (context == null || experimentIds.size == 0) {
                throw IllegalArgumentException("無効な引数が含まれています")
            }

            // APPBCOOKIE is read only while MfnConfig.userId is unset. A missing entry yields "".
            if (MfnConfig.userId == null) {
                val sharedPreferences = context.getSharedPreferences("YJADSDK", Context.MODE_PRIVATE)
                MfnConfig.userId = sharedPreferences.getString("APPBCOOKIE", "")
            }

            val env = MfnConfig.env
            val limit = MfnConfig.limit
            val userId = MfnConfig.userId
            // Copying the map means later changes to MfnConfig.extraHeaders do not reach this request.
            val extraHeaders =  HashMap(MfnConfig.extraHeaders)

            var key: String
            // LinkedHashSet removes duplicate ids but keeps their order, e.g. [a, b, a] becomes
            // [a, b].
            val ids = ArrayList(LinkedHashSet(experimentIds))
            // 期限切れのキャッシュを削除する
            synchronized(ExperimentCache::class.java) {
                val cached = ExperimentCache.loadCache(context)
                for (it in cached.entries) {
                    key = it.key
                    if (ExperimentCache.isExpired(it.value)) {
                        cached.remove(key)
                    }
                }
                ExperimentCache.saveCache(context, cached)
            }

            val iterator = ids.iterator()
            while (iterator.hasNext()) {
                val id = iterator.next()
                // Empty ids and ids matching the MfnConfig.controlCharPattern pattern are never requested.
                if ("" == id || MfnConfig.controlCharPattern.matcher(id).find()) {
                    iterator.remove()
                }
                if (env === Env.Production && ExperimentCache.getBucket(context, id, env) != null) {
                    iterator.remove()
                }
            }
            // When nothing is left to request, notifyFailure receives the full original list, not the
            // filtered one.
            if (ids.size == 0) {
                ExperimentUtils.notifyFailure(callback, experimentIds)
                return
            }

            val experiments = Holder.createExperiments(env, extraHeaders, ids, ExperimentUtils.getAppVersion(context))
            val json = Holder.toExperimentJson(experiments)

            if (json == null) {
                ExperimentUtils.notifyFailure(callback, experimentIds)
                return
            }

            // The request body is built from the filtered ids, while the fetcher gets a copy of the full
            // original list.
            ExperimentFetcher(context, limit, callback, ArrayList(experimentIds))
                .fetchExperiments(userId, json.toString(), env)
        }
    }
}
