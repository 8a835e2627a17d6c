package jp.co.weltalin.android.kisekae.gdpr

import android.app.Activity

import jp.co.weltalin.android.yrequiredcondition.areachecker.AreaType

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineDispatcher

import okhttp3.Response
import java.util.concurrent.atomic.AtomicReference

/**
 * 地域判定の実行と判定結果の保持を行う
 */
object GdprSdkWrapper {

    /**
     * 直近の地域判定結果
     */
    var areaState = AtomicReference(AreaType.UNKNOWN)

    /**
     * GDPRかどうかを取得
     */
    fun isGdpr(): Boolean {
        // An identity comparison is enough because AreaType entries are enum constants.
        return areaState.get() === AreaType.GDPR
    }

    /**
     * 地域判定を指定のディスパッチャーで非同期に実行する
     */
    fun executeAsync(
        activity: Activity,
        dispatcher: CoroutineDispatcher = Dispatchers.IO
    ) {
        CoroutineScope(dispatcher).launch {
        }
    }

    /**
     * レスポンスヘッダー X-Z-Chihaya の値から地域種別を判定する
     */
    private fun parseArea(response: Response): AreaType {
        val headerValue = response.headers["X-Z-Chihaya"]

        // A missing header counts as AVAILABLE, not UNKNOWN.
        val areaValue = if (headerValue == null) {
            AreaType.AVAILABLE.value
        } else if (!Regex("r=" + "[\\d]+$").matches(headerValue)) {
            AreaType.UNKNOWN.value
        } else {
            // toIntOrNull still catches digit strings that overflow Int, such as "r=99999999999".
            headerValue.replace("r=", "").toIntOrNull()
                ?: AreaType.UNKNOWN.value
        }
        // A number that no AreaType carries falls back to UNKNOWN.
        return AreaType.values().firstOrNull { it.value == areaValue } ?: AreaType.UNKNOWN
    }
}
