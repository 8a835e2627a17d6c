/*
 * Decides whether local FIDO authentication can be used and whether its promotion screen should be
 * shown, and keeps a per-account log of the last FIDO failure and promotion display times. The
 * checks read login state from YJLoginManager and the log from AccountStore. updateFidoLog writes
 * the log while holding a lock on the store, then hands the changed entry on as shared data. All
 * times are seconds from DataUtils.currentTimeSeconds.
 */
package jp.co.weltalin.cybevio.sso.fido

import account.store.AccountStore
import android.content.Context
import com.google.android.gms.fido.Fido
import jp.co.weltalin.cybevio.YJLoginManager
import jp.co.weltalin.cybevio.data.storage.FidoLogList
import jp.co.weltalin.cybevio.data.util.DataUtils
import jp.co.weltalin.cybevio.sdk.SharedData
import app.sharedata.SharedDataSaver
import app.util3.CommonUtils2
import kotlinx.coroutines.tasks.await

object FidoUtil {
    //デバイスがローカル認証に対応し、ログイン状態・リフレッシュトークン・Y!クッキーが揃っているか否か
    suspend fun mayVerifyAvailable(context: Context): Boolean {
        val yJLoginManager = YJLoginManager.getInstance()
        val isDeviceAvailable = isDeviceAvailable(context)
        if (!isDeviceAvailable) return false
        if (!YJLoginManager.isLoggedInAndVerified(context)) return false
        if (yJLoginManager.getRefreshTokenValue(context) == null) return false
        if (CommonUtils2.getYahooCookie(context) == null) return false
        return true
    }

    /**
     * 以下の条件を満たす否かを返す
     *
     * 1. 生体認証プロモーションの表示設定が有効
     * 2. 生体認証をサポートしているデバイス
     * 3. ログイン済会員
     * 4. FIDOログがない、あるいは最終FIDO失敗時刻が記録されていて、最終プロモーション表示から表示間隔が経過している
     */
    suspend fun shouldDisplayPromotion(context: Context): Boolean {
        val loginManager = YJLoginManager.getInstance()
        //生体認証プロモーションが無効
        if (!loginManager.getLocalAuthenticationPromotionOptions().promotionEnabled) {
            return false
        }

        //生体認証ができないデバイス
        val isDeviceAvailable = isDeviceAvailable(context)
        if (!isDeviceAvailable) return false

        val yid = loginManager.getIdTokenValue(context)
        if (!YJLoginManager.isLoggedInAndVerified(context) || yid == null)
            return false

        val fidoLog = AccountStore.getInstance().getFidoLog(context, yid)
        //FIDOログが存在しない
        if (fidoLog == null) return true
        // A log whose failure time is 0 never shows the promotion; a log with a failure time shows
        // it again once the display interval has passed since the last promotion.
        if (fidoLog.lastFailureTime == 0L) return false

        val now = DataUtils.currentTimeSeconds()
        val interval = loginManager.getLocalAuthenticationPromotionOptions().displayInterval
        // A zero or negative interval becomes 0, so the promotion may show at once; e.g. interval
        // 3600 and last promotion at 1000 gives true from now = 4600 on.
        val threshold = if (interval > 0) interval else 0L
        return now >= fidoLog.lastPromotionTime + threshold
    }

    // A device without the FIDO service fails the check instead of answering false.
    private suspend fun isDeviceAvailable(context: Context): Boolean = try {
        Fido.getFido2ApiClient(context).isUserVerifyingPlatformAuthenticatorAvailable.await()
    } catch (e: Throwable) {
        false
    }

    /**
     * FIDO実行に関するログの保存をする
     *
     * @param lastFailureTime 最終FIDO失敗時刻(sec) 失敗日時を更新したい場合に指定
     * @param lastPromotionTime 最終FIDOプロモーション表示時刻(sec) プロモーション日時を更新したい場合に指定
     */
    fun updateFidoLog(context: Context, lastFailureTime: Long? = null, lastPromotionTime: Long? = null) {
        // With nothing to change, the store is not read or written at all.
        if (lastFailureTime == null && lastPromotionTime == null) return
        val loginYid = AccountStore.getInstance().getLoginYid(context) ?: return

        // fido_log配列の更新
        val accountStore = AccountStore.getInstance()
        val now = DataUtils.currentTimeSeconds()
        // The log and the whole list are read, changed and saved under the store lock, so concurrent
        // calls here do not drop each other's entries.
        val fidoLog = synchronized(accountStore) {
            val log = accountStore.getFidoLog(context, loginYid)
                ?.let { FidoLogList.FidoLog(it.lastFailureTime, it.lastPromotionTime) }
                ?: FidoLogList.FidoLog(now, now)
            lastFailureTime?.let { log.lastFailureTime = it }
            lastPromotionTime?.let { log.lastPromotionTime = it }
            val key = accountStore.getSavedAccountKey(context, loginYid)
            // Entries are keyed by the saved-account key, so put replaces any earlier log for the
            // same account; when no list is stored yet, a new one is created.
            val fidoLogMap = accountStore.getFidoLogList(context)?.apply {
                put(key, log)
            } ?: FidoLogList().apply {
                put(key, log)
            }
            accountStore.saveFidoLogList(context, fidoLogMap)
            log
        }

        // Runs after the lock is released, with the log exactly as it was saved.
        notifyFidoLogUpdated(context, fidoLog)
    }

    /**
     * 更新したFIDOログを共有データとして保存する
     */
    private fun notifyFidoLogUpdated(context: Context, log: FidoLogList.FidoLog) {
        val store = AccountStore.getInstance()
        val v1 = store.getV1SharedIdToken(context)
        val v2 = store.getV2SharedIdToken(context)
        val serial = store.getSharedSnonce(context)
        val data = SharedData(v1, serial, v2, log.toString())
        // The log is passed as its string form together with the shared ID tokens and snonce; the
        // callback is empty, so the save's outcome is not acted on.
        SharedDataSaver(context).start(data) { }
    }
}
