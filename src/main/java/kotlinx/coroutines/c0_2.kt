// This file uses Kotlin-internal library classes (kotlinx.coroutines/kotlin-stdlib/kotlin-reflect), which
// kotlinc only lets other modules reach with these diagnostics suppressed.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PROPERTY_TYPE", "EXPOSED_SUPER_CLASS", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")
package kotlinx.coroutines

import action.Action
import action.ActionCallback
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.util.Log
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsGridColumn
import com.quabevik.aqua.launcher.app.view.appdrawer.SortBy
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.AppWidgetItem
import com.quabevik.aqua.launcher.model.Desktop
import com.quabevik.aqua.launcher.model.Folder
import com.quabevik.aqua.launcher.model.Panel
import com.quabevik.aqua.launcher.model.ShortcutItem
import com.quabevik.aqua.launcher.util.PeriodOfUse
import app.logging.DebugLog
import app.effect.FileUtils2
import jp.co.weltalin.android.kisekae.data.api.ServerConfig
import jp.co.weltalin.android.kisekae.data.api.fenrevio.FenrevioServerConfig
import jp.co.weltalin.android.ult.UltConst
import jp.co.weltalin.cybevio.AppLoginExplicit
import jp.co.weltalin.cybevio.YJLoginManager
import kotlin.coroutines.Continuation
import kotlin.reflect.jvm.internal.impl.types.TypeConstructor
import kotlinx.coroutines.internal.Symbol
import app.search.SearchWidgetFilter
import share.Sharer
import app.animation2.SsoLoginUtils
import app.cache.SystemUtil
import app.quasalio.UltTracker
import com.quabevik.aqua.launcher.util.LauncherUtils
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Groups unrelated helpers: it is the ActionCallback that runs an Action on confirm and the Sharer
 * that starts a text share, and it also holds reflective login-token lookups, bitmap rotation, and
 * analytics reports built from launcher state and sent through UltTracker.
 */
open class c0_2 : ActionCallback, Sharer {

    companion object {
        /**
         * Threshold for the log helpers below: errors need at least 1, warnings 2, and debug
         * messages and stack traces 4. With the default of 1 only logError writes, and 0 silences
         * all four.
         */
        @JvmField
        var debugLevel = 1
        const val tag = "YahooAnalyticsSuite"

        @JvmStatic
        fun logDebug(message: String) {
            if (4 <= debugLevel) Log.d(tag, message);
        }

        @JvmStatic
        fun logWarning(message: String) {
            if (2 <= debugLevel) Log.w(tag, message);
        }

        @JvmStatic
        fun logError(message: String) {
            if (1 <= debugLevel) Log.e(tag, message);
        }

        @JvmStatic
        fun logStackTrace(e: Throwable) {
            // The cast reaches the Java printStackTrace, which writes to standard error rather
            // than under tag.
            if (4 <= debugLevel) (e as java.lang.Throwable).printStackTrace();
        }

        /**
         * Marker objects for completion outcomes, compared by identity, as
         * AbstractCoroutine.resumeWith does with COMPLETING_WAITING_CHILDREN, so a new Symbol with
         * the same text would not match.
         */
        @JvmField
        val COMPLETING_ALREADY = Symbol("COMPLETING_ALREADY")
        @JvmField
        val COMPLETING_WAITING_CHILDREN = Symbol("COMPLETING_WAITING_CHILDREN")
        @JvmField
        val COMPLETING_RETRY = Symbol("COMPLETING_RETRY")
        @JvmField
        val TOO_LATE_TO_CANCEL = Symbol("TOO_LATE_TO_CANCEL")

        @JvmField
        val SEALED = Symbol("SEALED")
        @JvmField
        val FALSE_STATE = Empty(false)
        @JvmField
        val TRUE_STATE = Empty(true)

        /**
         * Attribute id arrays. When one is passed to obtainStyledAttributes, each id's position is
         * the index used to read its value back, so reordering entries changes which value each
         * index returns.
         */
        @JvmField
        val balloonAttrs = intArrayOf(
            R.attr.balloon_background, R.attr.balloon_down_arrow, R.attr.balloon_left_arrow,
            R.attr.balloon_right_arrow, R.attr.balloon_up_arrow
        )
        /**
         * Mixes platform android.R.attr ids with this app's own attributes in one array.
         */
        @JvmField
        val androidAttrs = intArrayOf(
            android.R.attr.orientation, android.R.attr.fadingEdgeLength, android.R.attr.maxWidth,
            android.R.attr.maxHeight, android.R.attr.minWidth, android.R.attr.minHeight,
            R.attr.flingable, R.attr.selectionBackground, R.attr.selectionDivider,
            R.attr.selectionDividerHeight, R.attr.solidColor
        )
        @JvmField
        val customViewAttrs = intArrayOf(
            R.attr.custom_view, jp.co.weltalin.android.customlog.R.attr.icon,
            R.attr.menubutton_view, jp.co.weltalin.android.customlog.R.attr.title
        )
        @JvmField
        val gridViewAttrs = intArrayOf(
            R.attr.gridViewResource, R.attr.numColumns, R.attr.numRows,
            R.attr.pageIndicatorViewId, R.attr.pagedViewId
        )
        @JvmField
        val gridAttrs = intArrayOf(
            R.attr.horizontalDivider, R.attr.horizontalSpacing, R.attr.numColumns,
            R.attr.numRows, R.attr.verticalSpacing
        )
        @JvmField
        val iconAttrs = intArrayOf(
            R.attr.alignBadgeInside, R.attr.iconDrawable, R.attr.iconHeight,
            jp.co.weltalin.android.customlog.R.attr.iconPadding, R.attr.iconWidth, R.attr.standardIconSize,
            R.attr.viewWidthWeight
        )
        @JvmField
        val listAttrs = intArrayOf(
            R.attr.gridViewResource, R.attr.largeContentHeight, R.attr.lineContentHeight,
            R.attr.numColumns, R.attr.numRows, R.attr.pagedViewHeight, R.attr.smallContentHeight
        )
        @JvmField
        val pageIndicatorAttrs = intArrayOf(
            R.attr.currentPageDrawable, R.attr.moreLeftDrawable, R.attr.moreRightDrawable,
            R.attr.normalPageDrawable, R.attr.spacingWidth
        )
        @JvmField
        val pageIndicatorViewAttrs = intArrayOf(
            R.attr.pageIndicatorView
        )
        @JvmField
        val roundedAttrs = intArrayOf(
            R.attr.borderColor, jp.co.weltalin.android.customlog.R.attr.borderWidth,
            R.attr.enableRoundedClip, R.attr.radius
        )
        @JvmField
        val linkTextAttrs = intArrayOf(
            R.attr.linkText
        )

        /**
         * Built once with the companion; the class has no instance fields, so callers can share
         * it.
         */
        @JvmField
        val instance = c0_2()

        /**
         * Used by reportHomescreenItems to decide which widgets count as search widgets.
         */
        @JvmField
        val searchWidgetChecker = SearchWidgetFilter()

        // Reports a null argument passed to a @NotNull parameter of the type checker callbacks.
        @JvmStatic
        fun throwIllegalArgument(i: Int): Nothing {
            throw IllegalArgumentException(
                String.format(
                    "Argument for @NotNull parameter '%s' of %s.%s must not be null",
                    *arrayOfNulls<Any>(
                        3
                    ).apply {
                        // The index picks the parameter name: 4 gives b, 5 gives subtype, and any
                        // unlisted index such as 3 falls back to a.
                        this[0] = when (i) {
                            1, 4 -> "b"
                            2, 7 -> "typeCheckingProcedure"
                            5, 10 -> "subtype"
                            6, 11 -> "supertype"
                            8 -> "type"
                            9 -> "typeProjection"
                            else -> "a"
                        }
                        // The class named in the message is the same for every index.
                        this[1] = "kotlin/reflect/jvm/internal/impl/types/checker/TypeCheckerProcedureCallbacksImpl"
                        // The index also picks the method: 3 gives parameter a of
                        // assertEqualTypeConstructors, while 1 and unlisted indexes such as 0 name
                        // assertEqualTypes.
                        this[2] = when (i) {
                            3, 4 -> "assertEqualTypeConstructors"
                            5, 6, 7 -> "assertSubtype"
                            8, 9 -> "capture"
                            10, 11 -> "noCorrespondingSupertype"
                            else -> "assertEqualTypes"
                        }
                    }
                )
            )
        }

        @JvmStatic
        fun createServerConfig(context: Context): ServerConfig {
            // If the package manager cannot find this app's own package, "0" is sent as the
            // version code.
            val versionCode = try {
                context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toString()
            } catch (e: PackageManager.NameNotFoundException) {
                "0"
            }
            val serverConfig = FenrevioServerConfig(
                context.getString(R.string.kisekae_api_url),
                "AquaLauncher",
                versionCode,
                "production" == "production"
            )
            return ServerConfig(serverConfig)
        }

        @JvmStatic
        fun classSimpleName(o: Any): String = o.javaClass.simpleName

        /**
         * Uses the identity hash, not any hashCode override, so two equal objects still print
         * differently; null gives "0".
         */
        @JvmStatic
        fun hexAddress(o: Any?): String = Integer.toHexString(System.identityHashCode(o))

        /**
         * A DispatchedContinuation prints only its own toString. Any other continuation gets its
         * toString plus "@" and the identity hash, such as name@1a2b3c, and if toString throws,
         * the class name takes its place.
         */
        @JvmStatic
        fun toDebugString(continuation: Continuation<*>): String =
            if (continuation is kotlinx.coroutines.internal.DispatchedContinuation<*>) {
                continuation.toString()
            } else {
                runCatching { continuation.toString() + "@" + hexAddress(continuation) }
                    .getOrElse { continuation.javaClass.name + "@" + hexAddress(continuation) }
            }

        // Unwraps a boxed incomplete state, otherwise returns the state as it is.
        @JvmStatic
        fun unboxState(o: Any?): Any? = (o as? IncompleteStateBox)?.state ?: o
    }

    /**
     * Calls the login class's static getInstance and then getAccessToken(Context) on the result,
     * both by reflection. Any ReflectiveOperationException yields null, including an
     * InvocationTargetException that wraps an error thrown inside either call. The failure is
     * logged only when DebugLog.isDebug is set.
     */
    fun getAccessToken(context: Context): String? {
        var accessToken: String? = null
        try {
            // A null receiver is passed, which Method.invoke accepts only for a static method.
            val target = AppLoginExplicit::class.java.getMethod("getInstance").invoke(null)
            // The lookup is on the instance's runtime class, so a public getAccessToken(Context)
            // declared or inherited there is found.
            accessToken = target.javaClass.getMethod("getAccessToken", Context::class.java)
                .invoke(target, context) as String?
        } catch (e: ReflectiveOperationException) {
            if (DebugLog.isDebug) {
                Log.d("YJACookieLibrary", "Failed to get accessToken")
            }
        }
        return accessToken
    }

    fun assertEqualTypeConstructors(a: TypeConstructor?, b: TypeConstructor?): Boolean {
        // A null a throws with index 3 and a null b with index 4. Because throwIllegalArgument
        // returns Nothing, both are non-null afterwards, and the result is plain equals.
        if (a == null) throwIllegalArgument(3)
        if (b == null) throwIllegalArgument(4)
        return a == b
    }

    /**
     * Uses the same reflective pattern as getAccessToken, but any ReflectiveOperationException
     * reports false, meaning not expired, and is logged only in debug builds.
     */
    fun isAccessTokenExpired(context: Context): Boolean {
        var result = false
        try {
            val defaultCode = YJLoginManager.defaultCode
            val target = YJLoginManager::class.java.getMethod("getInstance").invoke(null)
            result = target.javaClass.getMethod("isAccessTokenExpired", Context::class.java).invoke(
                target, context
            ) as Boolean
        } catch (e: ReflectiveOperationException) {
            if (DebugLog.isDebug) {
                Log.d("YJACookieLibrary", "Failed to get token expire")
            }
        }
        return result;
    }

    /**
     * Starts the found activity with request code 0, so its result comes back to the activity's
     * onActivityResult under that code. If no matching activity exists, a bare RuntimeException is
     * thrown and callers must catch it.
     */
    override fun share(activity: Activity, text: String?, uri: Uri?) {
        val intent = findFacebookShareIntent(activity, text)
        if (intent != null) {
            activity.startActivityForResult(intent, 0)
        } else {
            throw RuntimeException()
        }
    }

    /**
     * Builds a plain-text ACTION_SEND carrying text and asks the package manager for activities
     * that handle it under MATCH_DEFAULT_ONLY. The intent is made explicit for the first activity
     * whose package starts with the prefix tested below. Returns null when the query gives null or
     * nothing matches.
     */
    fun findFacebookShareIntent(context: Context, text: String?): Intent? {
        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_TEXT, text)
        intent.setType("text/plain")
        val resolveInfoList =
            SystemUtil.queryLauncherActivities(
                context.packageManager,
                intent,
                PackageManager.MATCH_DEFAULT_ONLY
            )
        if (resolveInfoList != null) {
            for (resolveInfo in resolveInfoList) {
                val packageName = resolveInfo.activityInfo.packageName
                // startsWith rather than equals, so longer package names with this prefix also
                // match.
                if (packageName.startsWith("com.facebook.katana")) {
                    val activityInfo = resolveInfo.activityInfo
                    intent.setClassName(activityInfo.packageName, activityInfo.name)
                    val activityInfo1 = resolveInfo.activityInfo
                    intent.setClassName(activityInfo1.packageName, activityInfo1.name)
                    return intent
                }
            }
        }
        return null
    }

    /**
     * Rotate the Bitmap.
     *
     * @return Rotated Bitmap
     */
    fun rotateBitmap(bitmap: Bitmap?, angle: Float): Bitmap? {
        // A null bitmap returns null. postRotate turns about the origin, and createBitmap sizes
        // the result to the rotated bounds, so a 100x50 bitmap turned by 90 comes back 50x100. The
        // final true turns on filtering.
        if (bitmap == null) {
            return null
        }
        val matrix = Matrix()
        matrix.postRotate(angle)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    override fun onCancel(action: Action) {
       // Nothing to do.
    }

    /**
     * The action runs synchronously on whatever thread delivers the confirmation.
     */
    override fun onConfirm(action: Action) {
        action.run();
    }

    /**
     * Sends one app-drawer event with four string values: the saved column choice, the sort order,
     * and the cell counts across and down.
     */
    fun reportHorizontalGridSize(context: Context) {
        val data = hashMapOf(
            Pair(UltConst.Key.HOR_GRID.value,
                AllAppsGridColumn.findSavedColumn(context).name.lowercase(
                    Locale.ENGLISH
                )
            ),
            Pair(UltConst.Key.ORDER.value, SortBy.lowerCaseNameAt(
                (LauncherPrefsKeys.ALLAPPS_SORT_BY.getValue(
                    context
                ) as Number).toInt()
            )
            ),
            Pair(UltConst.Key.COLUMN.value, LauncherPrefsKeys.allAppsGridNumXCells.getValue(context).toString()),
            Pair(UltConst.Key.ROW.value, LauncherPrefsKeys.allAppsGridNumYCells.getValue(context).toString())
        )
        UltTracker.logEvent(context, UltConst.PageType.APPDRAWER, UltConst.EventName.HORIZONTAL_GRID_SIZE, data)
    }

    /**
     * report HS items
     */
    fun reportHomescreenItems(context: Context, desktop: Desktop?) {
        // A null desktop sends nothing, not even zero counts.
        desktop?: return

        var shortcutCount = 0
        var folderCount = 0
        var widgetCount = 0
        var searchCount = 0
        var searchGoogleCount = 0

        // Each desktop child is expected to be a Panel, and the cast throws otherwise.
        val panelCount = desktop.childCount
        for (i in 0 until panelCount) {
            val panel = desktop.getChildAt(i) as Panel
            for (item in panel.children<com.quabevik.aqua.launcher.model.AbsItem>()) {
                // Checks run in order, so each item adds to at most one of the three counts, and
                // items of other types add to none.
                if (item is ShortcutItem) {
                    shortcutCount++
                } else if (item is Folder) {
                    folderCount++
                } else if (item is AppWidgetItem) {
                    // A widget can add to both search counts: once if the filter accepts it, and
                    // once if its provider equals the exact component string below.
                    widgetCount++
                    if (searchWidgetChecker.isSearchWidget(item)) {
                        searchCount++;
                    }
                    if ("com.google.android.googlequicksearchbox/.SearchWidgetProvider" == item.providerName.flattenToShortString()) {
                        searchGoogleCount++;
                    }
                    // Each widget also sends its own event with the provider package, or "unknown"
                    // when providerName is null.
                    val componentName = item.providerName
                    UltTracker.logEventKey(
                        context,
                        UltConst.PageType.HOMESCREEN, UltConst.EventName.SET_WIDGET,
                        UltConst.Key.APP_ID, componentName?.packageName ?: "unknown"
                    );
                }
            }
        }
        // Shares are out of ten. With 6 shortcuts, 2 folders and 2 widgets, count is 10.0 and the
        // shares round to 6, 2 and 2. Because count is a Float, it prints as 10.0 in the message.
        val count = (shortcutCount + folderCount + widgetCount).toFloat()
        val simpleShortcutOfTen = shortcutCount / count * 10
        // With no items, count is 0 and each share is 0/0, which is NaN. Math.round turns NaN into
        // 0, so the event still goes out with tc:0.0 and three zeros.
        try {
            val roundedShortcut = Math.round(simpleShortcutOfTen)
            val roundedFolder = Math.round(folderCount / count * 10)
            val roundedWidget = Math.round(widgetCount / count * 10)
            // The key carries the day count from PeriodOfUse, such as ic_3. The value joins the
            // fields with no separator, for example tc:10.0s:6f:2w:2.
            UltTracker.logEventSingle(
                context,
                UltConst.PageType.HOMESCREEN, UltConst.EventName.ICON_COUNT,
                "ic_" + PeriodOfUse.calculate(context).day,
                "tc:" + count + "s:" + roundedShortcut + "f:" + roundedFolder + "w:" + roundedWidget
            )
            // The search-widget counts go out as a second event. Any exception from either call is
            // swallowed, so a failure in the first one also skips this one.
            UltTracker.logEvent(context, UltConst.PageType.HOMESCREEN,
                UltConst.EventName.SEARCH_WIDGET_COUNT,
                hashMapOf(
                    Pair(UltConst.Key.KISEKAE.value, searchCount.toString()),
                    Pair(UltConst.Key.GOOGLE.value, searchGoogleCount.toString())
                )
            )
        } catch (e : Exception){
            //Do nothing
        }
    }

    /**
     * Sends six separate daily events, one per tracked app, each marked ON when installed and OFF
     * otherwise. The first two use dedicated checks, and the rest look up fixed package names
     * through LauncherUtils.
     */
    fun reportInstalledApps(context: Context) {
        UltTracker.logEventSlk(
            context,
            UltConst.PageType.HOMESCREEN, UltConst.EventName.INSTALLED_APP_DAILY, UltConst.Key.YBROWSER,
            if (FileUtils2.isYBrowserInstalled()) UltConst.Slk.ON else UltConst.Slk.OFF
        )
        UltTracker.logEventSlk(
            context,
            UltConst.PageType.HOMESCREEN, UltConst.EventName.INSTALLED_APP_DAILY, UltConst.Key.YJ_APP,
            if (SsoLoginUtils.isYahooTopInstalled()) UltConst.Slk.ON else UltConst.Slk.OFF
        )
        UltTracker.logEventSlk(
            context,
            UltConst.PageType.HOMESCREEN, UltConst.EventName.INSTALLED_APP_DAILY, UltConst.Key.AUCTION,
            if (LauncherUtils.isApplicationInstalled(context.packageManager, "jp.co.weltalin.android.yauction")) UltConst.Slk.ON else UltConst.Slk.OFF
        )
        UltTracker.logEventSlk(
            context,
            UltConst.PageType.HOMESCREEN, UltConst.EventName.INSTALLED_APP_DAILY, UltConst.Key.SHOPPING,
            if (LauncherUtils.isApplicationInstalled(context.packageManager, "jp.co.weltalin.android.yshopping")) UltConst.Slk.ON else UltConst.Slk.OFF
        )
        UltTracker.logEventSlk(
            context,
            UltConst.PageType.HOMESCREEN, UltConst.EventName.INSTALLED_APP_DAILY, UltConst.Key.MAP,
            if (LauncherUtils.isApplicationInstalled(context.packageManager, "jp.co.weltalin.android.apps.map")) UltConst.Slk.ON else UltConst.Slk.OFF
        )
        UltTracker.logEventSlk(
            context,
            UltConst.PageType.HOMESCREEN, UltConst.EventName.INSTALLED_APP_DAILY, UltConst.Key.CAR_NAVI,
            if (LauncherUtils.isApplicationInstalled(context.packageManager, "jp.co.weltalin.android.apps.navi")) UltConst.Slk.ON else UltConst.Slk.OFF
        )
        UltTracker.logEventSlk(
            context,
            UltConst.PageType.HOMESCREEN, UltConst.EventName.INSTALLED_APP_DAILY,
            UltConst.Key.PAY_PAY, if (LauncherUtils.isApplicationInstalled(context.packageManager, "jp.ne.paypay.android.app")) UltConst.Slk.ON else UltConst.Slk.OFF
        )
    }

    /**
     * Mirrors reportHorizontalGridSize but uses the vertical key and the vertical sort preference,
     * and sends no column or row counts; the column value still comes from the same saved-column
     * lookup.
     */
    fun reportVerticalGridSize(context: Context) {
        val data = hashMapOf(
            Pair(UltConst.Key.VER_GRID.value,
                AllAppsGridColumn.findSavedColumn(context).name.lowercase(
                    Locale.ENGLISH
                )
            ),
            Pair(UltConst.Key.ORDER.value, SortBy.lowerCaseNameAt(
                (LauncherPrefsKeys.ALLAPPS_SORT_BY_FOR_VERTICAL.getValue(
                    context
                ) as Number).toInt()
            )
            )
        )
        UltTracker.logEvent(context, UltConst.PageType.APPDRAWER, UltConst.EventName.VERTICAL_GRID_SIZE,data)
    }

    fun reportQuickAccessDailyUse(context: Context){
        // Nothing is logged when there is no downloaded fenrevio data.
        val data =  LauncherApplication.requireInstance().downloadFenrevioIdDao.findLatestFenrevioData()
        // Reports whole calendar days since the latest download. Both times are moved to local
        // midnight of their own day before conversion, so a download at 23:00 yesterday and a call
        // at 01:00 today give 1, not 0.
        data?.let {
            val downloadedMills = data.downloadTime
            val nowMills = System.currentTimeMillis()
            UltTracker.logEventKey(context,
                UltConst.PageType.HOMESCREEN, UltConst.EventName.QUICK_ACCESS_DAILY_USE,
                UltConst.Key.THM_DAYS,
                (TimeUnit.MILLISECONDS.toDays(Calendar.getInstance().apply {
                    // The six-argument set keeps the date and sets hour, minute and second to
                    // zero.
                    timeInMillis = nowMills
                    set(get(Calendar.YEAR),get(Calendar.MONTH),get(Calendar.DAY_OF_MONTH),0,0,0)
                }.timeInMillis) - TimeUnit.MILLISECONDS.toDays(Calendar.getInstance().apply {
                    timeInMillis = downloadedMills
                    set(get(Calendar.YEAR),get(Calendar.MONTH),get(Calendar.DAY_OF_MONTH),0,0,0)
                }.timeInMillis)).toString()
            )
        }
    }
}
