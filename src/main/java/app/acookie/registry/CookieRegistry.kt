package app.acookie.registry

import app.cookie.ACookieManager
import app.cookie.CookieManager2
import app.cookie.CookieSyncer
import app.cookie.Holder
import app.data.AppDataStore
import app.data.BooleanSlot
import app.data.CookieFetcher
import app.data.CookieStore
import app.data.LevelLogger
import app.data.StateHolder
import app.data.Toggle
import app.support.CommonUtils2
import common.Clock
import jp.co.weltalin.android.customlog.WebViewCookies
import kotlinx.coroutines.c0_2

/**
 * The A-Cookie library's five entry objects, one each for init, update, forced update, getValue and
 * getValueWithName. They share one context holder, one debug switch, one pair of preference
 * stores and one request queue with its running level and busy flag, so a context stored by init
 * is seen by the others and a running forced request holds back a plain update.
 */
object CookieRegistry {
    private val contextHolder = CookieStore()
    private val debugState = Toggle()
    private val prefs = AppDataStore(0)
    private val preIdPrefs = AppDataStore(0)
    private val api = CookieFetcher()
    private val webCookies = WebViewCookies()
    private val queue = Clock(1)
    private val ids = CommonUtils2()
    private val busy = BooleanSlot(0)
    private val runningLevel = LevelLogger()
    private val tokens = c0_2()

    @JvmField
    val cookieSyncer = CookieSyncer(contextHolder, api, prefs, preIdPrefs, webCookies, queue, ids, busy,
        runningLevel, tokens, StateHolder(), debugState)

    @JvmField
    val aCookieManager = ACookieManager(contextHolder, api, prefs, preIdPrefs, webCookies, queue, ids, busy,
        runningLevel, tokens, debugState)

    @JvmField
    val cookieManager2 = CookieManager2(contextHolder, api, prefs, preIdPrefs, webCookies, queue, ids, busy,
        runningLevel, tokens, debugState)

    @JvmField
    val cookieStoreProxy = Holder(contextHolder, prefs)

    @JvmField
    val valueDataProvider = Holder(contextHolder, prefs)
}
