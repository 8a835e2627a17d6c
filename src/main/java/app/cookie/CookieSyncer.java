/*
 * Keeps a saved cookie set, the WebView cookie jar and an EXPIRE timestamp in step. processQueue
 * admits requests by priority, queues them and drains the queue one element at a time. For each
 * element it hands the fetcher the saved cookie value, the fallback pre id, the advertising id,
 * the ad-tracking flag, an access token and a callback built from the syncer and the element.
 * scheduleExpiry saves returned cookies and picks an expiry, and restoreCookies wipes the saved
 * name, value and cookie list and removes those cookies from the jar. currentPriority and
 * priorityTracker are shared drain state: the level turns away lower-priority requests and the
 * flag marks a drain in progress.
 */
package app.cookie;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.collections.CollectionsKt;

import kotlinx.coroutines.c0_2;

import kotlin.jvm.internal.Intrinsics;
import app.data.AppDataStore;
import app.logging.DebugLog;
import app.data.BooleanSlot;
import app.data.CookieStore;
import app.data.CookieFetcher;
import app.data.LevelLogger;
import app.data.Toggle;
import jp.co.weltalin.android.customlog.WebViewCookies;
import kotlin.ranges.LongRange;
import common.Clock;
import app.support.CommonUtils2;
import state.StateOwner;

public final class CookieSyncer {
    public final StateOwner serviceMonitor;
    public final Toggle listener;
    public final CookieApiClient requestBuilder;
    public final AppDataStore storage;
    public final AppDataStore fallbackStorage;
    public final CookieStore settings;
    public final WebViewCookies cookieManager;
    public final Clock queue;
    public final CommonUtils2 idProvider;
    public final BooleanSlot priorityTracker;
    public final LevelLogger currentPriority;
    public final c0_2 scheduler;

    public CookieSyncer(CookieStore cookieStore, CookieApiClient cookieApiClient, AppDataStore appDataStore, AppDataStore appDataStore2, WebViewCookies webCookies, Clock clock, CommonUtils2 commonUtils2, BooleanSlot booleanSlot, LevelLogger levelLogger, c0_2 scheduler, StateOwner monitor, Toggle toggle) {
        this.settings = cookieStore;
        this.requestBuilder = cookieApiClient;
        this.storage = appDataStore;
        this.fallbackStorage = appDataStore2;
        this.cookieManager = webCookies;
        this.queue = clock;
        this.idProvider = commonUtils2;
        this.priorityTracker = booleanSlot;
        this.currentPriority = levelLogger;
        this.scheduler = scheduler;
        this.serviceMonitor = monitor;
        this.listener = toggle;
    }

    /**
     * Clears the saved name and value first. It then parses the saved COOKIES JSON and removes
     * each cookie from the jar by its name, domain and path, using "" for a missing attribute. The
     * list itself is cleared last.
     */
    public final void restoreCookies(Context context) {
        this.storage.writeString(context, "ACOOKIE_NAME", null);
        this.storage.writeString(context, "ACOOKIE_VALUE", null);
        for (String cookie : CookieHelpersKt.parseCookies(this.storage.readString(context, "COOKIES", null))) {
            Map parseCookieAttributes = CookieHelpersKt.parseCookieAttributes(cookie);
            String name = (String) parseCookieAttributes.get("name");
            if (name == null) {
                name = "";
            }
            String domain = (String) parseCookieAttributes.get("domain");
            if (domain == null) {
                domain = "";
            }
            String path = (String) parseCookieAttributes.get("path");
            if (path == null) {
                path = "";
            }
            try {
                // A failure removing one cookie is only logged, and the loop goes on with the
                // rest.
                this.cookieManager.removeCookie("https://www.weltalin.co.jp/", name, domain, path);
            } catch (Exception unused) {
                Log.w("YJACookieLibrary", "Failed to save cookies.");
            }
        }
        this.storage.writeString(context, "COOKIES", null);
    }

    public final void saveCookies(Context context, String name, String value, List<String> cookies) {
        // Name, value and cookies must each be non-empty, else NullPointerException. Each check
        // happens just before its own write, so the name may already be stored when the value
        // check throws.
        if (name == null || name.length() == 0) {
            throw new NullPointerException();
        }
        this.storage.writeString(context, "ACOOKIE_NAME", name);
        if (value == null || value.length() == 0) {
            throw new NullPointerException();
        }
        this.storage.writeString(context, "ACOOKIE_VALUE", value);
        if (cookies == null || cookies.isEmpty()) {
            throw new NullPointerException();
        }
        // Every new cookie goes into the WebView jar before the saved list is merged, so the jar
        // is updated even if the merge writes nothing.
        for (String cookie : cookies) {
            this.cookieManager.addCookie("https://www.weltalin.co.jp/", cookie);
        }
        // Merges into the saved list. A cookie for which indexOfCookie finds a match replaces that
        // entry, and any other is appended. For example, saved [a, b] plus new [b2, c], where b2
        // matches b, gives [a, b2, c].
        List parseCookies = CookieHelpersKt.parseCookies(this.storage.readString(context, "COOKIES", null));
        for (String cookie : cookies) {
            int indexOfCookie = CookieHelpersKt.indexOfCookie(parseCookies, cookie);
            if (indexOfCookie != -1) {
                parseCookies.set(indexOfCookie, cookie);
            } else {
                parseCookies.add(cookie);
            }
        }
        String cookiesToJson = CookieHelpersKt.cookiesToJson(parseCookies);
        // A null or empty JSON result leaves the previous COOKIES entry as it was.
        if (cookiesToJson != null && cookiesToJson.length() != 0) {
            this.storage.writeString(context, "COOKIES", cookiesToJson);
        }
    }

    public void processQueue(RequestQueueElement requestQueueElement) {
        // The test is strictly greater, so equal priority is admitted: at level 2, a priority-2
        // request passes and a priority-1 request is dropped. After each drained element the level
        // is -1, which admits any priority of -1 or more.
        if (this.currentPriority.level > requestQueueElement.priority) {
            if (DebugLog.isDebug) {
                Log.d("YJACookieLibrary", "Canceled new request because of priority.");
                return;
            }
            return;
        }
        // The element is queued before the busy check, so a request arriving mid-drain stays
        // queued for the running loop to reach on a later pass.
        this.queue.offer2(requestQueueElement);
        if (this.priorityTracker.value) {
            if (DebugLog.isDebug) {
                Log.d("YJACookieLibrary", "Canceled new request because another request exists.");
                return;
            }
            return;
        }
        // Each element sets the level and busy flag before its request and resets them after it,
        // so between elements the level is -1 and the flag false.
        while (this.queue.peek2() != null) {
            RequestQueueElement poll2 = this.queue.poll2();
            if (poll2 == null) {
                return;
            }
            this.currentPriority.level = poll2.priority;
            this.priorityTracker.set(true);
            // a failed reset skips the request for this element
            request:
            {
                try {
                    // EXPIRE is cleared before fetching. If that write throws, the saved cookies
                    // are wiped and no fetch is made for this element, but the level and flag
                    // below are still reset.
                    this.storage.writeString(poll2.context, "EXPIRE", null);
                } catch (Exception unused) {
                    restoreCookies(poll2.context);
                    break request;
                }
                // Both stores are opened on the same preferences name before any read.
                this.storage.initPreferences(poll2.context, "YJACOOKIELIBRARY", 0);
                this.fallbackStorage.initPreferences(poll2.context, "YJACOOKIELIBRARY", 0);
                // The cookie value defaults to "", while the fallback pre id defaults to null.
                String readString = this.storage.readString(poll2.context, "ACOOKIE_VALUE", "");
                String readString2 = this.fallbackStorage.readString(poll2.context, "ACOOKIE_PRE_ID", null);
                String adId = this.idProvider.getAdvertisingId(poll2.context);
                if (adId == null) {
                    adId = "";
                }
                Boolean optOutStatus = this.idProvider.isLimitAdTrackingEnabled(poll2.context);
                // An unknown limit-ad-tracking state counts as false.
                boolean booleanValue = optOutStatus != null ? optOutStatus.booleanValue() : false;
                String str = null;
                // A token is passed only while it has not expired; otherwise null goes to the
                // fetcher.
                if (!this.scheduler.isAccessTokenExpired(poll2.context)) {
                    str = this.scheduler.getAccessToken(poll2.context);
                }
                ((CookieFetcher) this.requestBuilder).fetch(poll2.context, readString, readString2, adId, booleanValue, str, poll2.type, poll2.priority, this.listener.enabled, new ACookieCallback(this, poll2, adId, booleanValue, 1));
            }
            // The reset happens as soon as fetch returns, which lets the next queued element
            // start.
            this.currentPriority.level = -1;
            this.priorityTracker.set(false);
        }
    }

    /**
     * Static helper that saves the given cookies and writes EXPIRE. A non-null expireAt is stored
     * as given. Otherwise the expiry is a random whole second, in epoch seconds, 8 to 12 hours
     * ahead.
     */
    public static final void scheduleExpiry(CookieSyncer cookieSyncer, Context context, String str, String str2, List list, Long expireAt) {
        long expiry;
        Objects.requireNonNull(cookieSyncer);
        long nowSeconds = 0;
        try {
            cookieSyncer.saveCookies(context, str, str2, list);
            if (expireAt != null) {
                expiry = expireAt.longValue();
            } else {
                if ((1 & 1) != 0) {
                    nowSeconds = System.currentTimeMillis() / 1000;
                }
                // LongRange is inclusive, so with now = 1000 the candidates run from 29800 to
                // 44200: 14401 values. Shuffling them and taking the first picks one uniformly.
                List candidates = CollectionsKt.toMutableList(new LongRange(nowSeconds + 28800, nowSeconds + 43200));
                Collections.shuffle(candidates);
                expiry = ((Number) CollectionsKt.first(candidates)).longValue();
            }
            cookieSyncer.storage.writeLong(context, "EXPIRE", expiry);
        } catch (Exception unused) {
            cookieSyncer.restoreCookies(context);
            if (true) {
                nowSeconds = System.currentTimeMillis() / 1000;
            }
            List fallbackCandidates = CollectionsKt.toMutableList(new LongRange(nowSeconds + 28800, nowSeconds + 43200));
            Collections.shuffle(fallbackCandidates);
            long longValue = ((Number) CollectionsKt.first(fallbackCandidates)).longValue();
            expiry = longValue;
            cookieSyncer.storage.writeLong(context, "EXPIRE", expiry);
        }
    }
}
