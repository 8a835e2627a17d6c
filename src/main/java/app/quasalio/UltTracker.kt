/*
 * Sends ULT view, click and event logs through one CustomLogSender per PageType, each kept with a
 * viewLogged flag in senders. Every path that sends or touches senders first checks enabled, so
 * while it is false nothing is created or sent. getSender creates a sender on first use of a page
 * type. Clicks log the page's view first if that sender has none yet. clearSender, called from
 * startPage and endPage, drops the sender so the next view or click starts over. Most public
 * methods are overloads or aliases ending in logClick, logClickCustom, logEvent or logView, which
 * pass any Exception to ErrorLogger.
 */
package app.quasalio

import android.content.Context
import com.quabevik.common.util.LatestFenrevioIdGetterInterface
import logging.ErrorLogger
import jp.co.weltalin.android.customlog.CustomLogList
import jp.co.weltalin.android.customlog.CustomLogMap
import jp.co.weltalin.android.customlog.CustomLogSender
import jp.co.weltalin.android.ult.UltConst.EventName
import jp.co.weltalin.android.ult.UltConst.Key
import jp.co.weltalin.android.ult.UltConst.PageType
import jp.co.weltalin.android.ult.UltConst.Sec
import jp.co.weltalin.android.ult.UltConst.Slk
import jp.co.weltalin.cybevio.YJLoginManager

/**
 * YJ ULT tracking facade
 */
object UltTracker {

    /**
     * viewLogged starts false and is set only after a view has been handed to sender; clicks read
     * it to decide whether to log the view first.
     */
    class SenderState(
        val sender: CustomLogSender,
        var viewLogged: Boolean
    )

    /**
     * 計測有効無効
     */
    var enabled: Boolean = false


    /**
     * 各画面ごとにsenderをもつ
     */
    val senders = hashMapOf<PageType, SenderState>()

    @JvmStatic
    fun clearSender(pageType: PageType) {
        // Returns early while disabled, so a sender made while enabled stays in senders if enabled
        // is later turned off.
        if (!enabled) return
        senders.remove(pageType)
    }

    @JvmStatic
    fun getSender(context: Context?, pageType: PageType?): SenderState? {
        if (!enabled) return null
        pageType ?: return null
        // The sender is made once per page type; a later call with a different context gets the
        // existing state back, built with the context seen first.
        context ?: return null

        // On a miss the new state is stored before it is returned, so later calls for the same
        // page type share one SenderState.
        return senders[pageType] ?: SenderState(
            CustomLogSender(context, "", "YOUR_SPACE_ID"),
            false
        ).also { senders[pageType] = it }
    }

    /**
     * view用のパラメーターを作成
     */
    @JvmStatic
    fun buildViewParams(pageType: PageType, ctsId: Any?, context: Context?): HashMap<String, String?> {
        // status is "login" only when context is non-null and YJLoginManager.isLoggedIn returns
        // true; a null context gives "logout", and a null ctsId gives a null ctsid value.
        val customParams = hashMapOf<String, String?>(
            "pagetype" to pageType.value,
            "ctsid" to ctsId?.toString(),
            "status" to if (context?.let { YJLoginManager.isLoggedIn(it) } == true) {
                "login"
            } else {
                "logout"
            }
        )
        return customParams
    }

    @JvmStatic
    fun logClick(context: Context?, pageType: PageType?, sec: String, slk: String, position: String) {
        if (!enabled) return
        try {
            // A null context or page type makes getSender return null, so the click is dropped
            // without sending anything.
            val state = getSender(context, pageType) ?: return
            // logViewForType reaches this same SenderState through getSender and sets viewLogged
            // there. If that view throws, logView catches it, the flag stays false, and the next
            // click tries the view again.
            if (!state.viewLogged) {
                logViewForType(context, pageType)
            }
            state.sender.logClick("", sec, slk, position)
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    /** A click on a section's link with an empty position; slk defaults to OK. */
    @JvmStatic
    @JvmOverloads
    fun logClick(context: Context?, pageType: PageType?, sec: Sec, slk: Slk = Slk.OK) {
        logClickTyped(context, pageType, sec, slk, "")
    }

    @JvmStatic
    fun logClickTyped(
        context: Context?,
        pageType: PageType?,
        sec: Sec,
        slk: Slk,
        position: String
    ) {
        logClick(context, pageType, sec.value, slk.value, position)
    }

    @JvmStatic
    fun logClickWithDefaults(
        context: Context?,
        pageType: PageType?,
        sec: Sec,
        slk: Slk = Slk.OK,
        position: String = ""
    ) {
        logClickTyped(context, pageType, sec, slk, position)
    }

    /**
     * The form Java callers use for the default arguments: each bit set in mask (8 for slk, 16 for
     * position) leaves that argument at its default.
     */
    @JvmStatic
    fun logClickWithDefaults(context: Context?, pageType: PageType?, sec: Sec, slk: Slk?, position: String?, mask: Int) {
        // Worked cases: mask 24 sets both bits and gives Slk.OK and the default position; mask 8
        // with position "x" gives Slk.OK and "x"; mask 0 with a null slk still gives Slk.OK.
        logClickWithDefaults(
            context, pageType, sec,
            if (mask and 8 != 0 || slk == null) Slk.OK else slk,
            if (mask and 16 != 0 || position == null) "" else position
        )
    }

    /** The names other screens use for the click logs above: sendClick and trackClick. */
    @JvmStatic
    fun sendClick(context: Context?, pageType: PageType?, sec: Sec, slk: Slk?, position: String?, mask: Int) {
        logClickWithDefaults(context, pageType, sec, slk, position, mask)
    }

    @JvmStatic
    @JvmOverloads
    fun sendClick(context: Context?, pageType: PageType?, sec: Sec, slk: Slk = Slk.OK) {
        logClick(context, pageType, sec, slk)
    }

    /** A click with extra keys (logClickCustom). */
    @JvmStatic
    fun sendClick(context: Context?, pageType: PageType?, sec: Sec, slk: Slk, customKey: Map<String, String>) {
        logClickCustom(context, pageType, sec, slk, customKey)
    }

    @JvmStatic
    @JvmOverloads
    fun trackClick(context: Context?, pageType: PageType?, sec: Sec, slk: Slk = Slk.OK) {
        logClick(context, pageType, sec, slk)
    }

    @JvmStatic
    fun logClickCustom(context: Context?, pageType: PageType?, sec: Sec, slk: Slk, customKey: Map<String, String>) {
        if (!enabled) return
        try {
            val state = getSender(context, pageType) ?: return
            if (!state.viewLogged) {
                logViewForType(context, pageType)
            }
            // Unlike the string logClick, position is passed as null, and customKey is copied into
            // a new HashMap for the send.
            state.sender.logClick("", sec.value, slk.value, null, HashMap(customKey))
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    @JvmStatic
    fun logEventSingle(context: Context?, pageType: PageType?, eventName: EventName, key: String, value: String?) {
        // A null value becomes Slk.OK's value, so a call with key "k" and value null sends k
        // mapped to OK's value.
        val slkValue = value ?: Slk.OK.value
        logEvent(context, pageType, eventName, hashMapOf(key to slkValue))
    }

    @JvmStatic
    fun logEvent(context: Context?, pageType: PageType?, eventName: EventName, event: Map<String, String>) {
        if (!enabled) return
        try {
            val state = getSender(context, pageType) ?: return
            // Events never log the page's view first and never change viewLogged, unlike clicks.
            state.sender.logEvent(eventName.value, HashMap(event))
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    /** An event whose keys are UltConst keys; each is logged under its value. */
    @JvmStatic
    fun logEvent(context: Context?, pageType: PageType?, eventName: EventName, event: HashMap<Key, String>) {
        // Keys become their value strings through mapKeys; if two Key entries share a value, the
        // later one in iteration order overwrites the earlier.
        logEvent(context, pageType, eventName, event.mapKeys { it.key.value })
    }

    /** An event with one key and value. */
    @JvmStatic
    fun logEvent(context: Context?, pageType: PageType?, eventName: EventName, key: String, value: String?) {
        logEventSingle(context, pageType, eventName, key, value)
    }

    /** The name other screens use for the event logs: with one key and value, or with a map. */
    @JvmStatic
    fun sendEvent(context: Context?, pageType: PageType?, eventName: EventName, key: Key, value: String?) {
        logEventKey(context, pageType, eventName, key, value)
    }

    @JvmStatic
    fun sendEvent(context: Context?, pageType: PageType?, eventName: EventName, event: Map<String, String>) {
        logEvent(context, pageType, eventName, event)
    }

    @JvmStatic
    fun logEventKey(context: Context?, pageType: PageType?, eventName: EventName, key: Key, value: String?) {
        val slkValue = value ?: Slk.OK.value
        // Same null rule as logEventSingle, but the key comes from Key.value.
        logEvent(context, pageType, eventName, hashMapOf(key.value to slkValue))
    }

    @JvmStatic
    fun logEventSlk(context: Context?, pageType: PageType?, eventName: EventName, key: Key, slk: Slk) {
        logEvent(context, pageType, eventName, hashMapOf(key.value to slk.value))
    }

    @JvmStatic
    fun logEventSlkWithDefaults(
        context: Context?,
        pageType: PageType?,
        eventName: EventName,
        key: Key,
        slk: Slk = Slk.OK
    ) {
        logEventSlk(context, pageType, eventName, key, slk)
    }

    @JvmStatic
    fun logEventDefault(context: Context?, pageType: PageType?, eventName: EventName, key: Key) {
        // Ends in logEventSlk with Slk.OK as the value.
        logEventSlkWithDefaults(context, pageType, eventName, key)
    }

    @JvmStatic
    fun logSurvey(context: Context?, value: String) {
        // Always logs under PageType.SURVEY with EventName.SURVEY and Key.SHOW; the survey sender
        // is made on first use like any other page's.
        logEventKey(context, PageType.SURVEY, EventName.SURVEY, Key.SHOW, value)
    }

    @JvmStatic
    fun logViewForType(context: Context?, pageType: PageType?) {
        // A null pageType gives a null link, and logView then stops at getSender without sending.
        logView(context, pageType, link = pageType?.link?.getLogs())
    }

    /** The fenrevio download dialog's view, with the links of its download or switch variant. */
    @JvmStatic
    fun logDialogView(context: Context?, pageType: PageType?, download: Boolean) {
        logView(context, pageType, DownloadDialogLog(context, download).logs)
    }

    @JvmStatic
    fun logView(context: Context?, pageType: PageType?, link: CustomLogList<*>?) {
        if (!enabled) return
        try {
            val state = getSender(context, pageType) ?: return
            pageType ?: return
            // ctsid is the latest fenrevio id only when the application context implements the
            // getter interface; otherwise it is null.
            val customParams = buildViewParams(pageType, (context?.applicationContext as? LatestFenrevioIdGetterInterface)?.getLatestFenrevioId(), context)
            // viewLogged is set only after logView returns; if it throws, the catch leaves the
            // flag unchanged.
            state.sender.logView("", link, customParams)
            state.viewLogged = true
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    @JvmStatic
    fun logViewWithContentType(context: Context?, pageType: PageType?, contentType: String?, ctsId: String?) {
        if (!enabled) return
        try {
            val state = getSender(context, pageType) ?: return
            pageType ?: return
            // The given ctsId is used here instead of the fenrevio id.
            val customParams = buildViewParams(pageType, ctsId, context)
            // Added after buildViewParams; a null contentType is stored as a null conttype value.
            customParams["conttype"] = contentType
            state.sender.logView("", pageType.link?.getLogs(), customParams)
            state.viewLogged = true
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    @JvmStatic
    fun logViewCustom(context: Context?, pageType: PageType?, customKey: HashMap<String, String>) {
        if (!enabled) return
        try {
            val state = getSender(context, pageType) ?: return
            pageType ?: return
            val customParams = buildViewParams(pageType, (context?.applicationContext as? LatestFenrevioIdGetterInterface)?.getLatestFenrevioId(), context)
            // putAll runs after the base keys, so a customKey entry named pagetype, ctsid or
            // status replaces the computed one; for example, status mapped to "x" replaces login
            // or logout.
            customParams.putAll(customKey)
            state.sender.logView("", pageType.link?.getLogs(), customParams)
            state.viewLogged = true
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    /** A screen opens: its sender starts fresh and its view is logged. */
    @JvmStatic
    fun startPage(context: Context?, pageType: PageType) {
        // Clearing first makes the view below go to a new sender whose viewLogged is false; in the
        // other order, the view would go to a sender that is dropped right after.
        clearSender(pageType)
        logViewForType(context, pageType)
    }

    /** A screen opens and logs its view itself (logViewCustom) or with its first click. */
    @JvmStatic
    fun startPage(pageType: PageType) {
        // Only drops the sender; the page's first click then logs its view through logViewForType.
        clearSender(pageType)
    }

    /** The name the crop screen uses for startPage: its page's sender starts fresh. */
    @JvmStatic
    fun setPageType(pageType: PageType) {
        startPage(pageType)
    }

    /** A dialog's view with the OK/CANCEL links of its one section. */
    @JvmStatic
    fun logSectionView(context: Context?, pageType: PageType?, sec: Sec) {
        logView(context, pageType, SectionDialogLinks(context, sec).links)
    }

    /** A screen closes: its sender is dropped. */
    @JvmStatic
    fun endPage(pageType: PageType) {
        clearSender(pageType)
    }

    @JvmStatic
    fun logSection(context: Context?, pageType: PageType?, sec: Sec) {
        // Sends a click with Slk.OK and the default position.
        logClickWithDefaults(context, pageType, sec)
    }

    @JvmStatic
    fun logSectionSlk(
        context: Context?,
        pageType: PageType?,
        sec: Sec,
        slk: Slk
    ) {
        // Same as logSection, but with the caller's slk.
        logClickWithDefaults(context, pageType, sec, slk)
    }
}
