/*
 * Shows service notices from the DAO in a horizontal list, along with an empty-state text view.
 * The layout is inflated into this view at construction. onFinishInflate connects the RecyclerView
 * to the shared adapter, attaches an observer and an action handler to that adapter, and starts
 * the first load. loadNotices reads the DAO on the IO scheduler and passes the result, on the main
 * thread, to a SettingsCallbackRouter built with this view. Every subscription goes into one
 * CompositeDisposable, which is disposed when the view leaves the window.
 */
package com.quabevik.aqua.launcher.app.view.homemenu

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quabevik.appwidget.ActionClickListener
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.settings.SettingsCallbackRouter
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.dao.ServiceNoticeDao
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.c0_2
import app.homemenu.ServiceNoticeActionHandler
import app.homemenu.ServiceNoticeAdapter
import app.homemenu.ServiceNoticeObserver

class ServiceNoticePanelView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs, 0) {

    /**
     * Looked up from the application runtime on each access, not stored in the view.
     */
    val serviceNoticeDao: ServiceNoticeDao
        get() = LauncherApplication.AppRuntime.requireInstance().serviceNoticeDao.value


    @JvmField
    val noticeAdapter =
        ServiceNoticeAdapter()
    /**
     * Resolved once, when the view is constructed.
     */
    val baseUrl: String =
        c0_2.createServerConfig(context).fenrevioServerConfig.baseUrl

    var notificationList: RecyclerView? = null
    var emptyText: TextView? = null

    /**
     * In RxJava, a disposed CompositeDisposable disposes anything added to it later, so calling
     * loadNotices after a detach delivers no result.
     */
    var compositeDisposable = CompositeDisposable()

    init {
        ViewGroup.inflate(context, R.layout.layout_service_notice_home_panel, this)
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        compositeDisposable.dispose()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        notificationList = findViewById(R.id.notification_list)
        notificationList?.apply {
            this.layoutManager = LinearLayoutManager(this@ServiceNoticePanelView.context, LinearLayoutManager.HORIZONTAL, false)
            this.adapter = noticeAdapter
        }
        emptyText = findViewById(R.id.emptyText)


        findViewById<View>(R.id.list)?.setOnClickListener(ActionClickListener(this, 23))

        // The observer and the listener are both built with this view and are attached before the
        // first load starts.
        val observer = ServiceNoticeObserver(this)
        noticeAdapter.registerAdapterDataObserver(observer)
        noticeAdapter.listener = ServiceNoticeActionHandler(this)



        loadNotices()
    }

    /**
     * Each call adds a new subscription, and earlier ones are not cancelled.
     */
    fun loadNotices() {
        compositeDisposable.add(
            Single.fromCallable { serviceNoticeDao.getNotices() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SettingsCallbackRouter(this, 7)::accept)
        )
    }

    companion object {
        @JvmField
        val DEFAULT_VALUE = 0
    }

}
