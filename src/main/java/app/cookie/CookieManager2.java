/*
 * Keeps a cookie name, its value and a JSON list of raw cookie strings in a preferences store,
 * mirrors the raw cookies into the web view cookie store, and records an expiry. storeExpiry is
 * the entry point: it calls saveCookies, and if that throws, restoreCookies undoes the save before
 * an expiry is still written. restoreCookies removes exactly the cookies listed under COOKIES, the
 * key saveCookies merges into, so that list is the shared record of what was pushed to the web
 * view.
 */
package app.cookie;

import android.content.Context;
import android.util.Log;

import app.data.AppDataStore;
import app.data.BooleanSlot;
import app.data.CookieStore;
import app.data.LevelLogger;
import app.data.Toggle;
import app.support.CommonUtils2;
import common.Clock;
import jp.co.weltalin.android.customlog.WebViewCookies;
import kotlinx.coroutines.c0_2;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

public final class CookieManager2 {
    public final CookieStore cookieStore;
    public final CookieApiClient apiClient;
    /**
     * Store holding ACOOKIE_NAME, ACOOKIE_VALUE, the COOKIES JSON list, EXPIRE and, through
     * CookieRequestCallback, TYPE, GAID and OPTOUT.
     */
    public final AppDataStore prefs;
    /**
     * Separate store that CookieRequestCallback uses only for ACOOKIE_PRE_ID.
     */
    public final AppDataStore preIdPrefs;
    public final WebViewCookies webCookies;
    public final Clock clock;
    public final CommonUtils2 utils;
    public final BooleanSlot storage;
    public final LevelLogger logger;
    public final c0_2 dispatcher;
    public final Toggle options;

    public CookieManager2(
            CookieStore cookieStore,
            CookieApiClient apiClient,
            AppDataStore prefs,
            AppDataStore preIdPrefs,
            WebViewCookies webCookies,
            Clock clock,
            CommonUtils2 utils,
            BooleanSlot storage,
            LevelLogger logger,
            c0_2 dispatcher,
            Toggle options
    ) {
        this.cookieStore = cookieStore;
        this.apiClient = apiClient;
        this.prefs = prefs;
        this.preIdPrefs = preIdPrefs;
        this.webCookies = webCookies;
        this.clock = clock;
        this.utils = utils;
        this.storage = storage;
        this.logger = logger;
        this.dispatcher = dispatcher;
        this.options = options;
    }


    // Saves the cookies and their expiry; without a given expiry one is picked 8 to 12 hours from now.
    public static final void storeExpiry(CookieManager2 manager,Context context,String newName,String newValue,List webview,Long exp) {
        // Any exception from saveCookies, including the NullPointerException its empty-input
        // checks raise, lands in the catch, so even a failed save ends with an expiry written.
        try {
            manager.saveCookies(context,newName,newValue,webview);
            if (exp != null) {
                manager.prefs.writeLong(context,"EXPIRE", exp.longValue());
            }
            else
                {
                    // startTime is the current epoch time in whole seconds; the expiry is a random
                    // pick from the inclusive range startTime+28800 to startTime+43200, so
                    // startTime 1000 gives a value from 29800 to 44200.
                    long startTime = (1 & 1) == 0 ? 0  : System.currentTimeMillis() / 1000;
                    // The range is turned into a list of 14401 values and shuffled, so its first
                    // element is the random pick.
                    List randomList = CollectionsKt.toMutableList(new kotlin.ranges.LongRange(28800 + startTime, startTime + 43200));
                    Collections.shuffle(randomList);
                    manager.prefs.writeLong(context,"EXPIRE",((Number) CollectionsKt.first(randomList)).longValue());
                 }
        }
        catch (Exception exception) {

            // On failure a given exp is ignored; the cookies are cleared first, because
            // saveCookies may already have written the name before a later check threw.
            manager.restoreCookies(context);
            long startTime = (1 & 1) == 0 ? 0 : System.currentTimeMillis() / 1000;
            List randomList = CollectionsKt.toMutableList(new kotlin.ranges.LongRange(28800 + startTime, startTime + 43200));
            Collections.shuffle(randomList);
            manager.prefs.writeLong(context,"EXPIRE", ((Number) CollectionsKt.first(randomList)).longValue());
        }
    }

    // Clears the stored A-Cookie and removes every stored cookie from the web view cookie store.
    public final void restoreCookies(Context context) {
        this.prefs.writeString(context,"ACOOKIE_NAME", null);
        this.prefs.writeString(context,"ACOOKIE_VALUE", null);

        // Only cookies listed in the stored COOKIES JSON are removed; a missing name, domain or
        // path is passed as an empty string.
        String jsonCookieStr = this.prefs.readString(context,"COOKIES", null);
        for (String cookie : CookieHelpersKt.parseCookies(jsonCookieStr)) {
            Map attributes = CookieHelpersKt.parseCookieAttributes(cookie);
            String name = (String) attributes.get("name");
            String path = "";
            if (name == null) {
                name = "";
            }
            String domain = (String) attributes.get("domain");
            if (domain == null) {
                domain = "";
            }
            String storedPath = (String) attributes.get("path");
            if (storedPath != null) {
                path = storedPath;
            }
            // A failed removal is logged and skipped, so the remaining cookies are still removed
            // and the list is still cleared.
            try {
                this.webCookies.removeCookie("https://www.weltalin.co.jp/", name, domain, path);
            } catch (Exception e) {
                Log.w("YJACookieLibrary", "Failed to save cookies.");
            }
        }
        this.prefs.writeString(context,"COOKIES", null);
    }

    // Empty values make this throw, so the caller falls back to clearing the cookies.
    public final void saveCookies(Context context, String name, String value, List<String> cookies) {
        // throw null raises NullPointerException; each check runs after the previous value was
        // written, so a missing value leaves the new name stored until storeExpiry's catch clears
        // it.
        if (name == null || name.length() == 0) {
            throw null;
        }
        this.prefs.writeString(context, "ACOOKIE_NAME", name);
        if (value == null || value.length() == 0) {
            throw null;
        }
        this.prefs.writeString(context,"ACOOKIE_VALUE", value);
        if (cookies == null || cookies.isEmpty()) {
            throw null;
        }
        // Every new raw cookie goes to the web view before the stored list is touched.
        for (String cookie : cookies) {
            this.webCookies.addCookie("https://www.weltalin.co.jp/", cookie);
        }
        String readString = this.prefs.readString(context,"COOKIES", null);
        List parseCookies = CookieHelpersKt.parseCookies(readString);
        // Merge step: a cookie that indexOfCookie matches replaces that entry in place, otherwise
        // it is appended; e.g. stored [a, b] plus new [b2, c], where b2 matches b, gives [a, b2,
        // c].
        for (String cookie : cookies) {
            int indexOfCookie = CookieHelpersKt.indexOfCookie(parseCookies, cookie);
            if (indexOfCookie == -1) {
                parseCookies.add(cookie);
            } else {
                parseCookies.set(indexOfCookie, cookie);
            }
        }
        String cookiesToJson = CookieHelpersKt.cookiesToJson(parseCookies);
        // A null or empty JSON result leaves the previous COOKIES value unchanged.
        if (!(cookiesToJson == null || cookiesToJson.length() == 0)) {
            this.prefs.writeString(context,"COOKIES", cookiesToJson);
        }
    }
}
