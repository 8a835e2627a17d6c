package app.servicenotice

import android.content.ComponentName
import android.content.Context
import com.quabevik.aqua.launcher.app.HomeActivity
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.infobadge.InfoBadgePrefs
import com.quabevik.aqua.launcher.model.dao.ServiceNoticeDao
import com.quabevik.common.util.PrefsHelper
import io.reactivex.schedulers.Schedulers
import jp.co.weltalin.android.kisekae.data.api.Api
import jp.co.weltalin.android.saloon.preference.PrefsKey
import logging.ErrorLogger

/**
 * The service-notice badge: fetches the notice list page by page into the notice DAO
 * (ServiceNoticeHandler handles each page) and shows a badge on the theme-service shortcut,
 * the menu button and the drawer item while there are notices not yet seen.
 */
object BadgeUtils {
    /** updateBadgeCount targets: the menu button, the home screen shortcuts, the app drawer. */
    const val TARGET_MENU = 1
    const val TARGET_WORKSPACE = 2
    const val TARGET_DRAWER = 4
    const val TARGET_ALL = TARGET_MENU or TARGET_WORKSPACE or TARGET_DRAWER

    private const val PAGE_SIZE = 10

    /** Notices older than this are not stored. */
    private const val KEEP_MILLIS = 30L * 24 * 60 * 60 * 1000

    /** The menu-button badge type of HomeActivity.updateBadge used for notices. */
    private const val MENU_BADGE_TYPE = 1

    @JvmField
    val lastNoticeTimeKey = PrefsHelper.LongKey(PrefsKey.PULL_SERVICE_NOTICE_LAST_PULLING_TRY_TIME, 0L)

    @JvmField
    val badgeShowKey = PrefsHelper.BoolKey(PrefsKey.PULL_SERVICE_NOTICE_BADGE_SHOW, false)

    // State of the running fetch chain; ServiceNoticeHandler updates it page by page.
    @JvmField var fetchedNoticeCount = 0
    @JvmField var reachedEnd = false
    @JvmField var hasNewNotice = false
    @JvmField var reported = false
    @JvmField var pendingLastNoticeTime = 0L
    @JvmField var lastNoticeTime = 0L

    /** The shortcut that opens the theme service, where the notices are read. */
    @JvmStatic
    fun isNoticeTarget(componentName: ComponentName?): Boolean =
        componentName?.className == HomeActivity.HOMEPACKBUZZ

    @JvmStatic
    fun isBadgeTarget(componentName: ComponentName?): Boolean = isNoticeTarget(componentName)

    @JvmStatic
    fun isBadgeComponent(componentName: ComponentName?): Boolean = isNoticeTarget(componentName)

    @JvmStatic
    fun isBadgeEnabled(context: Context): Boolean = InfoBadgePrefs.GLOBAL_ENABLED.getValue(context)

    /**
     * With [fetched] false, starts a fetch chain from page 1; ServiceNoticeHandler calls back with
     * [fetched] true when the chain ends. Then [save] stores [show] as the badge state, and the
     * badge is redrawn on [targets].
     */
    @JvmStatic
    @JvmOverloads
    fun updateBadge(context: Context, fetched: Boolean = false, show: Boolean = false, save: Boolean = false, targets: Int = TARGET_ALL) {
        if (!fetched) {
            val now = System.currentTimeMillis()
            synchronized(this) {
                fetchedNoticeCount = 0
                reachedEnd = false
                hasNewNotice = false
                reported = false
                pendingLastNoticeTime = now
                lastNoticeTime = lastNoticeTimeKey.getValue(context)
            }
            val noticeDao = LauncherApplication.getInstance().serviceNoticeDao.value
            loadNoticePage(context, 1, now - KEEP_MILLIS, lastNoticeTime.toString(), noticeDao)
            return
        }
        if (save) {
            badgeShowKey.setValue(context, show)
        }
        updateBadgeCount(context, targets)
    }

    /** Fetches one page; its handler stores it and asks for the next page or ends the chain. */
    fun loadNoticePage(context: Context, page: Int, minUpdateTime: Long, currentLastNoticeTime: String, noticeDao: ServiceNoticeDao) {
        val handler = ServiceNoticeHandler(page, noticeDao, context, minUpdateTime, currentLastNoticeTime)
        Api.fenrevio.getServiceNoticeList(pageSize = PAGE_SIZE, pageNumber = page)
            .subscribeOn(Schedulers.io())
            .subscribe(handler) { e ->
                ErrorLogger.logError(e)
                reported = true
            }
    }

    /** Shows the stored badge state on [targets] (TARGET_* bits) of the running home screen. */
    @JvmStatic
    fun updateBadgeCount(context: Context, targets: Int) {
        val home = context as? HomeActivity ?: LauncherApplication.getInstance()?.homeActivity ?: return
        val show = isBadgeEnabled(context) && badgeShowKey.getValue(context)
        home.runOnUiThread {
            if (targets and TARGET_MENU != 0) home.updateBadge(show, MENU_BADGE_TYPE)
            if (targets and TARGET_WORKSPACE != 0) home.workspaceView?.setAllBadgeDots(show)
            if (targets and TARGET_DRAWER != 0) home.appDrawerRootView?.setNoticeBadgeVisible(show)
        }
    }
}
