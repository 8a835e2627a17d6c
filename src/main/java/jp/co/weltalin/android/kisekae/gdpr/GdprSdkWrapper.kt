/*
 * Runs the region check and keeps its latest result in areaState, which isGdpr reads. executeAsync
 * requests the check URL off the main thread, and parseArea reduces a response header to an
 * AreaType. The result is stored, and showResult then acts on it on the UI thread.
 */
package jp.co.weltalin.android.kisekae.gdpr

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.quabevik.aqua.launcher.buzzhome.R
import jp.co.weltalin.android.kisekae.infrastructure.okhttp.OkHttpClients
import okhttp3.Request
import ui.availablearea.AvailableAreaDialog
import java.io.IOException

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
        return areaState.get() === AreaType.GDPR
    }

    /** The area check's address: R.string.area_check_url (a server of this machine), read at the first check. */
    @JvmField
    var checkUrl: String? = null

    /**
     * 地域判定を指定のディスパッチャーで非同期に実行する
     */
    fun executeAsync(
        activity: Activity,
        dispatcher: CoroutineDispatcher = Dispatchers.IO
    ) {
        // The resource is read only on the first call and cached in checkUrl, so later calls reuse
        // it, even from another activity.
        val url = checkUrl ?: activity.getString(R.string.area_check_url).also { checkUrl = it }
        // The scope is created per call and kept nowhere, so nothing cancels the job when the
        // activity goes away; showResult's isFinishing check handles an answer that arrives late.
        CoroutineScope(dispatcher).launch {
            // An unanswered check keeps the last result, so the app stays usable offline.
            val area = try {
                OkHttpClients.instance.newCall(Request.Builder().url(url).build()).execute().use { parseArea(it) }
            } catch (e: IOException) {
                return@launch
            }
            // The result is stored before posting to the UI thread, so isGdpr sees it even when
            // the activity is already finishing.
            areaState.set(area)
            activity.runOnUiThread { showResult(activity, area) }
        }
    }

    /** The GDPR area gets the region-gate screen; an area the answer doesn't name gets the check's error dialog. */
    private fun showResult(activity: Activity, area: AreaType) {
        if (activity.isFinishing) return
        if (area === AreaType.GDPR) {
            activity.startActivity(Intent(activity, GdprActivity::class.java))
        } else if (area === AreaType.UNKNOWN) {
            // Only a FragmentActivity can host the dialog, and show is skipped once state is
            // saved, because committing a fragment after that throws.
            val fragments = (activity as? FragmentActivity)?.supportFragmentManager ?: return
            if (!fragments.isStateSaved) AvailableAreaDialog().show(fragments, AvailableAreaDialog::class.java.name)
        }
    }

    /**
     * レスポンスヘッダー X-Z-Chihaya の値から地域種別を判定する
     */
    private fun parseArea(response: Response): AreaType {
        val headerValue = response.headers["X-Z-Chihaya"]

        // For example, no header gives AVAILABLE's value, "r=3" gives 3, and "r=3x" fails the
        // full-string match and gives UNKNOWN's. "r=99999999999" matches but overflows Int, so
        // toIntOrNull falls back to UNKNOWN's value.
        val areaValue = if (headerValue == null) {
            AreaType.AVAILABLE.value
        } else if (!Regex("r=" + "[\\d]+$").matches(headerValue)) {
            AreaType.UNKNOWN.value
        } else {
            headerValue.replace("r=", "").toIntOrNull()
                ?: AreaType.UNKNOWN.value
        }
        return AreaType.values().firstOrNull { it.value == areaValue } ?: AreaType.UNKNOWN
    }
}
