package com.quabevik.aqua.launcher.miffy

import android.content.Context
import android.text.TextUtils
import com.quabevik.common.util.PrefsHelper
import app.cookie.Holder
import jp.co.weltalin.android.mfn.Env
import jp.co.weltalin.android.mfn.c_2
import jp.co.weltalin.android.mfn.e_2
import jp.co.weltalin.android.mfn.f_2
import jp.co.weltalin.android.mfn.h_2
import logging.ErrorLogger

/**
 * Loads one experiment's bucket id and prefers the value cached in preferences over a request.
 */
class BucketLoader(private val context: Context) {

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
            c_2.f = true

            if (context == null || experimentIds.size == 0) {
                throw IllegalArgumentException("無効な引数が含まれています")
            }

            // APPBCOOKIE is read only while c_2.d is unset. A missing entry yields "".
            if (c_2.d == null) {
                val sharedPreferences = context.getSharedPreferences("YJADSDK", Context.MODE_PRIVATE)
                c_2.d = sharedPreferences.getString("APPBCOOKIE", "")
            }

            val env = c_2.b
            val limit = c_2.c
            val userId = c_2.d
            // Copying the map means later changes to c_2.e do not reach this request.
            val extraHeaders =  HashMap(c_2.e)

            var key: String
            // LinkedHashSet removes duplicate ids but keeps their order, e.g. [a, b, a] becomes
            // [a, b].
            val ids = ArrayList(LinkedHashSet(experimentIds))
            // 期限切れのキャッシュを削除する
            synchronized(e_2::class.java) {
                val cached = e_2.c(context)
                for (it in cached.entries) {
                    key = it.key
                    if (e_2.b(it.value)) {
                        cached.remove(key)
                    }
                }
                e_2.e(context, cached)
            }

            val iterator = ids.iterator()
            while (iterator.hasNext()) {
                val id = iterator.next()
                // Empty ids and ids matching the c_2.a pattern are never requested.
                if ("" == id || c_2.a.matcher(id).find()) {
                    iterator.remove()
                }
                if (env === Env.Production && e_2.a(context, id, env) != null) {
                    iterator.remove()
                }
            }
            // When nothing is left to request, h_2.a receives the full original list, not the
            // filtered one.
            if (ids.size == 0) {
                h_2.a(callback, experimentIds)
                return
            }

            val experiments = Holder.createExperiments(env, extraHeaders, ids, h_2.b(context))
            val json = Holder.toExperimentJson(experiments)

            if (json == null) {
                h_2.a(callback, experimentIds)
                return
            }

            // The request body is built from the filtered ids, while f_2 gets a copy of the full
            // original list.
            f_2(context, limit, callback, ArrayList(experimentIds))
                .a(userId, json.toString(), env)
        }
    }
}
