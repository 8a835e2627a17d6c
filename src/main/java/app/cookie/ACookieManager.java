/*
 * Keeps the cookie name, value and cookie list in preferences, and passes each cookie to
 * cookieLogger as well. storeCookies checks its input, adds each cookie to cookieLogger and merges
 * the list into a JSON string saved under COOKIES. clearCookies removes every saved cookie from
 * cookieLogger and nulls all three keys. saveAndSchedule combines them for the callback: it stores
 * the cookies and then writes an expiry. On any exception it clears everything and still writes a
 * random expiry 6 to 12 hours ahead.
 */
package app.cookie;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import common.Clock;
import app.data.AppDataStore;
import app.data.BooleanSlot;
import app.data.CookieStore;
import app.data.LevelLogger;
import app.data.Toggle;
import jp.co.weltalin.android.customlog.WebViewCookies;
import kotlin.collections.CollectionsKt;
import kotlinx.coroutines.c0_2;
import kotlin.ranges.LongRange;
import app.support.CommonUtils2;

public final class ACookieManager {
   public final CookieStore cookieDao;
   public final CookieApiClient cookieStore;
   /**
    * Holds ACOOKIE_NAME, ACOOKIE_VALUE, COOKIES and EXPIRE, plus TYPE, GAID and OPTOUT written by
    * the callback.
    */
   public final AppDataStore prefs;
   /**
    * In the shown code this store is used only for ACOOKIE_PRE_ID.
    */
   public final AppDataStore prefsPreId;
   /**
    * Receives every stored cookie through addCookie and every cleared one through removeCookie,
    * always for the same fixed URL.
    */
   public final WebViewCookies cookieLogger;
   public final Clock clock;
   public final CommonUtils2 networkClient;
   public final BooleanSlot dispatcher;
   public final LevelLogger sessionStore;
   public final c0_2 scope;
   public final Toggle cookieApi;

   public ACookieManager(CookieStore cookieDao, CookieApiClient cookieStore, AppDataStore prefs, AppDataStore prefsPreId, WebViewCookies cookieLogger, Clock clock, CommonUtils2 networkClient, BooleanSlot dispatcher, LevelLogger sessionStore, c0_2 scope, Toggle cookieApi) {
      this.cookieDao = cookieDao;
      this.cookieStore = cookieStore;
      this.prefs = prefs;
      this.prefsPreId = prefsPreId;
      this.cookieLogger = cookieLogger;
      this.clock = clock;
      this.networkClient = networkClient;
      this.dispatcher = dispatcher;
      this.sessionStore = sessionStore;
      this.scope = scope;
      this.cookieApi = cookieApi;
   }

   /**
    * Each key is written right after its own check. A throw on value or cookies therefore leaves
    * the earlier keys already saved, and saveAndSchedule's catch then clears them.
    */
   public final void storeCookies(Context context, String name, String value, List<String> cookies) {
      // A missing name, value or cookie list makes the caller fall back to clearing the cookies
      if (name == null || name.length() == 0) {
         throw new NullPointerException();
      }
      this.prefs.writeString(context, "ACOOKIE_NAME", name);

      if (value == null || value.length() == 0) {
         throw new NullPointerException();
      }
      this.prefs.writeString(context, "ACOOKIE_VALUE", value);

      if (cookies == null || cookies.isEmpty()) {
         throw new NullPointerException();
      }

      // Cookies reach cookieLogger before the saved list is read and merged.
      for (String cookie : cookies) {
         this.cookieLogger.addCookie("https://www.weltalin.co.jp/", cookie);
      }

      String json = this.prefs.readString(context, "COOKIES", (String)null);
      List<String> savedCookies = CookieHelpersKt.parseCookies(json);
      // Merges through indexOfCookie: a match (any index other than -1) is replaced in place,
      // otherwise the cookie is appended. For example, saved [a, b] plus new [b', c] gives [a, b',
      // c] when b' matches b.
      for (String cookie : cookies) {
         int index = CookieHelpersKt.indexOfCookie(savedCookies, cookie);
         if (index == -1) {
            savedCookies.add(cookie);
         } else {
            savedCookies.set(index, cookie);
         }
      }

      String mergedJson = CookieHelpersKt.cookiesToJson(savedCookies);
      // A null or empty result leaves the previous COOKIES value untouched.
      if (mergedJson != null && mergedJson.length() != 0) {
         this.prefs.writeString(context, "COOKIES", mergedJson);
      }
   }

   /**
    * Nulls the name and value first, then removes each saved cookie from cookieLogger, and nulls
    * COOKIES last.
    */
   public final void clearCookies(Context context) {
      this.prefs.writeString(context, "ACOOKIE_NAME", (String)null);
      this.prefs.writeString(context, "ACOOKIE_VALUE", (String)null);
      String json = this.prefs.readString(context, "COOKIES", (String)null);
      List<String> savedCookies = CookieHelpersKt.parseCookies(json);

      for (String cookie : savedCookies) {
         Map attributes = CookieHelpersKt.parseCookieAttributes(cookie);
         String cookieName = (String)attributes.get("name");
         // Missing name, domain or path attributes are passed to removeCookie as empty strings
         // rather than null.
         if (cookieName == null) {
            cookieName = "";
         }

         String domain = (String)attributes.get("domain");
         if (domain == null) {
            domain = "";
         }

         String path = (String)attributes.get("path");
         if (path == null) {
            path = "";
         }

         // A failed removal only logs a warning, so the remaining cookies are still removed and
         // COOKIES is still cleared.
         try {
            this.cookieLogger.removeCookie("https://www.weltalin.co.jp/", cookieName, domain, path);
         } catch (Exception e) {
            Log.w("YJACookieLibrary", "Failed to save cookies.");
         }
      }

      this.prefs.writeString(context, "COOKIES", (String)null);
   }

   /**
    * Called statically from the callback, with the manager passed in as an argument.
    */
   public static final void saveAndSchedule(ACookieManager manager, Context context, String name, String value, List<String> cookies, Long expire) {
      long fallbackNow = 0L;
      try {
         // Any exception from here lands in the catch, including the NullPointerException that
         // storeCookies throws for empty input.
         manager.storeCookies(context, name, value, cookies);
         long expireAt;
         if (expire != null) {
            expireAt = expire;
         } else {
            long now;
            if ((1 & 1) != 0) {
               now = System.currentTimeMillis() / 1000L;
            } else {
               now = 0L;
            }

            // Random expiry between 6 and 12 hours from now, in seconds
            List candidates = CollectionsKt.toMutableList(new LongRange(6L * 60L * 60L + now, now + 12L * 60L * 60L));
            Collections.shuffle(candidates);
            expireAt = ((Number)CollectionsKt.first(candidates)).longValue();
         }

         manager.prefs.writeLong(context, "EXPIRE", expireAt);
      } catch (Exception e) {
         // The catch clears the partly stored state, then picks an expiry from the same 6 to 12
         // hour window and ignores the given expire.
         manager.clearCookies(context);
         if ((1 & 1) != 0) {
            fallbackNow = System.currentTimeMillis() / 1000L;
         }

         List candidates = CollectionsKt.toMutableList(new LongRange(6L * 60L * 60L + fallbackNow, fallbackNow + 12L * 60L * 60L));
         Collections.shuffle(candidates);
         long expireAt = ((Number)CollectionsKt.first(candidates)).longValue();
         manager.prefs.writeLong(context, "EXPIRE", expireAt);
      }
   }
}
