/*
 * Handles the close and detail actions raised by the notice list on the panel, and logs each
 * action with the row position. A close runs ServiceCallable on the io scheduler. RemoveNoticeTask
 * then runs on the main thread once that work completes. A click opens the notice's detail page
 * through HomepackbuzzActivity.
 */
package app.homemenu

import app.quasalio.UltTracker
import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity
import com.quabevik.aqua.launcher.app.view.homemenu.ServiceNoticePanelView
import io.reactivex.internal.observers.CallbackCompletableObserver
import io.reactivex.Completable
import jp.co.weltalin.android.kisekae.data.api.fenrevio.model.ServiceNotice
import jp.co.weltalin.android.ult.UltConst

class ServiceNoticeActionHandler(
    val panel: ServiceNoticePanelView
) : ServiceNoticeAdapter.OnNoticeActionListener {
    override fun onNoticeClose(position: Int, notice: ServiceNotice) {
        UltTracker.logClickCustom(
            panel.context, UltConst.PageType.BUZZMENU, UltConst.Sec.M_NOTICE,
            UltConst.Slk.CLOSE, buildLogParams(position)
        )
        // The notice is captured at click time, so the work targets that notice even if the list
        // shifts before it runs.
        val removeNotice = ServiceCallable(panel, notice, 0)
        val completable = Completable.fromCallable(removeNotice)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        // RemoveNoticeTask runs as the completion callback, so the row goes away only after the
        // ServiceCallable work completes.
        val observer = CallbackCompletableObserver(RemoveNoticeTask(panel, notice))
        completable.subscribe(observer)
        // Registering the observer with the panel's CompositeDisposable means that disposing or
        // clearing the container cancels a pending removal, and RemoveNoticeTask then never runs.
        panel.compositeDisposable.add(observer)
    }

    override fun onNoticeClick(position: Int, notice: ServiceNotice) {
        UltTracker.logClickCustom(
            panel.context, UltConst.PageType.BUZZMENU, UltConst.Sec.M_NOTICE,
            UltConst.Slk.DETAIL, buildLogParams(position)
        )
        // Plain string concatenation with no separator added, so the result depends on how baseUrl
        // and detailUrl are each formatted.
        val detailUrl = panel.baseUrl + notice.detailUrl
        HomepackbuzzActivity.Launcher.showDelayed(panel.context, panel, detailUrl, null)
    }

    /**
     * Builds a one-entry map keyed by UltConst.Key.POSITION; position 3 becomes the string "3".
     */
    fun buildLogParams(position: Int): HashMap<String, String> =
        hashMapOf(UltConst.Key.POSITION.value to position.toString())
}
