/*
 * Holds the account-switch state that survives activity re-creation: a single-thread executor, the
 * shared account store, the login manager and the result LiveData. switchAccount runs on that
 * executor. It fetches a nonce and exchanges it and the current cookies for the target user's
 * cookies. It then records the user ID as the login user and saves the cookies.
 */
package jp.co.weltalin.cybevio.sso

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import java.io.IOException
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.ExecutorService
import jp.co.weltalin.cybevio.YJLoginManager
import request.IssueCookieRequest
import account.store.AccountStore
import app.util3.CommonUtils2
import util.Event
import livedata.Resource

/**
 * スイッチアカウント ViewModel
 *
 * [SwitchAccountActivity]
 */
internal class SwitchAccountViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Public so that SwitchAccountActivity's background task can post Loading, Success and Error
     * into it.
     */
    val mutableResult = MutableLiveData<Event<Resource<Unit>>>()

    /**
     * スイッチアカウントの結果
     */
    val result: LiveData<Event<Resource<Unit>>> = mutableResult

    val executor: Executor = Executors.newSingleThreadExecutor()
    val authStore = AccountStore.getInstance()
    val loginManager = YJLoginManager.getInstance()

    /**
     * Shutting down lets a running switch finish while refusing new work.
     */
    override fun onCleared() {
        super.onCleared()
        (executor as? ExecutorService)?.shutdown()
    }

    /**
     * 切り替え先ユーザーのクッキーを発行し、ログインユーザーとして保存する
     *
     * @param yid 切り替え先のユーザーのID
     * @param request クッキー発行のリクエスト
     */
    @Throws(SwitchAccountException::class)
    fun switchAccount(yid: String, request: IssueCookieRequest) {
        // Errors map as in IssueCookieHelper.issueCookie but to SwitchAccountError. An IOException
        // becomes NETWORK_ERROR, and a null or empty reply becomes SYSTEM_SERVER_ERROR. A numeric
        // error code below 11000 becomes NEED_RELOGIN_ERROR.
        val nonce = try {
            request.fetchNonce()
        } catch (e: IOException) {
            throw SwitchAccountException(SwitchAccountError.NETWORK_ERROR)
        }

        // nonceが空の場合の処理
        if (nonce == null || nonce.isEmpty()) {
            throw SwitchAccountException(SwitchAccountError.SYSTEM_SERVER_ERROR)
        } else {
            // nonceが空ではないが要求されたの引数の取得自体にエラー
            if (request.hasError(nonce)) {
                val errorCode = request.getErrorCode(nonce)
                if (errorCode != null && errorCode.toInt() < 11000) {
                    // リログインとみなす
                    throw SwitchAccountException(SwitchAccountError.NEED_RELOGIN_ERROR)
                } else {
                    throw SwitchAccountException(SwitchAccountError.SYSTEM_SERVER_ERROR)
                }
            } else {
                val cookies = CommonUtils2.getYahooCookie(getApplication<Application>())
                val newCookies = try {
                    request.fetchCookies(nonce, cookies)
                } catch (e: IOException) {
                    throw SwitchAccountException(SwitchAccountError.NETWORK_ERROR)
                }
                if (newCookies == null || newCookies.isEmpty()) {
                    throw SwitchAccountException(SwitchAccountError.SYSTEM_SERVER_ERROR)
                }
                // The login yid is saved only after non-empty cookies arrive, so any earlier
                // failure leaves the current login user unchanged.
                AccountStore.getInstance().saveLoginYid(getApplication<Application>(), yid)
                // 受け取ったクッキーを保存
                CommonUtils2.setCookies(getApplication<Application>(), newCookies)
            }
        }
    }
}
