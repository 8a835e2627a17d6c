/*
 * Records the outcome of a cookie request (success, failure or a cached response) in the owner's
 * preference stores. The kind field sets the owner's type: 0 casts owner to ACookieManager and any
 * other value casts it to CookieSyncer. Each callback runs the same steps against that owner's
 * stores in both branches. Success and cached responses record GAID and opt-out state, save any
 * pre-ID in a second store, and then pass the cookie name, value, list and expiry to the owner's
 * save-and-schedule routine. Failures log the error, record the request type and store a fallback
 * expiry.
 */
package app.cookie;

import android.util.Log;

import java.util.Collections;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.LongRange;

public final class ACookieCallback implements CookieCallback {
   /**
    * Sets the owner's type in every callback: 0 needs an ACookieManager owner and any other value
    * needs a CookieSyncer owner. A mismatch fails with ClassCastException at the first cast.
    */
   public final int kind;
   public final Object owner;
   /**
    * Supplies the Context for every preference write, and the type code that the failure and
    * cached-response paths store under TYPE.
    */
   public final RequestQueueElement request;
   /**
    * Written under GAID only on success or a cached response, never on failure; the same holds for
    * optOut under OPTOUT.
    */
   public final String gaid;
   public final boolean optOut;

   public ACookieCallback(Object owner, RequestQueueElement request, String gaid, boolean optOut, int kind) {
      this.kind = kind;
      this.owner = owner;
      this.request = request;
      this.gaid = gaid;
      this.optOut = optOut;
   }

   @Override
   public void onSuccess(CookieResponse response) {
      // On success TYPE is cleared by writing null. The failure and cached paths store the
      // request's type there instead.
      switch(this.kind) {
         case 0: {
            ((ACookieManager)this.owner).prefs.initPreferences(this.request.context, "YJACOOKIELIBRARY", 0);
            ((ACookieManager)this.owner).prefs.writeString(this.request.context, "TYPE", (String)null);
            ((ACookieManager)this.owner).prefs.writeString(this.request.context, "GAID", this.gaid);
            ((ACookieManager)this.owner).prefs.writeBoolean(this.request.context, "OPTOUT", this.optOut);
            // The pre-ID goes to the separate prefsPreId store, re-initialised under the same
            // preference name, and only when the response carries one. A null pre-ID leaves any
            // saved value unchanged.
            String preId = response.preId;
            if (preId != null) {
               ((ACookieManager)this.owner).prefsPreId.initPreferences(this.request.context, "YJACOOKIELIBRARY", 0);
               ((ACookieManager)this.owner).prefsPreId.writeString(this.request.context, "ACOOKIE_PRE_ID", preId);
            }

            // Expiry and cookie list are passed on unchanged. saveAndSchedule picks a random 6 to
            // 12 hour expiry when expire is null, and clears the cookies if storing throws.
            ACookieManager.saveAndSchedule((ACookieManager)this.owner, this.request.context, response.name, response.value, response.webview, response.expire);
            return;
         }
         // Repeats case 0 against CookieSyncer's storage and fallbackStorage, so a change to one
         // branch needs the same change in the other.
         default: {
            ((CookieSyncer)this.owner).storage.initPreferences(this.request.context, "YJACOOKIELIBRARY", 0);
            ((CookieSyncer)this.owner).storage.writeString(this.request.context, "TYPE", (String)null);
            ((CookieSyncer)this.owner).storage.writeString(this.request.context, "GAID", this.gaid);
            ((CookieSyncer)this.owner).storage.writeBoolean(this.request.context, "OPTOUT", this.optOut);
            String preId = response.preId;
            if (preId != null) {
               ((CookieSyncer)this.owner).fallbackStorage.initPreferences(this.request.context, "YJACOOKIELIBRARY", 0);
               ((CookieSyncer)this.owner).fallbackStorage.writeString(this.request.context, "ACOOKIE_PRE_ID", preId);
            }

            CookieSyncer.scheduleExpiry((CookieSyncer)this.owner, this.request.context, response.name, response.value, response.webview, response.expire);
            return;
         }
      }
   }

   @Override
   public void onFailure(CookieResponse response, CookieError error) {
      // Here response may be null, unlike in the other two callbacks. The error fields are read
      // only for the log message and the -1 check.
      switch(this.kind) {
         case 0: {
            String message = "Failed to request A-Cookie. httpCode=" + error.httpResponseCode + ", httpMsg=" + error.httpMessage + ", aagCode=" + error.aagResponseCode + ", aagMsg=" + error.aagMessage;
            Log.w("YJACookieLibrary", message);
            ((ACookieManager)this.owner).prefs.writeInt(this.request.context, "TYPE", this.request.type);
            // Only request types 1 and 2 act on the stored cookies after a failure. Other types
            // keep the saved name, value and list.
            if (this.request.type == 1 || this.request.type == 2) {
               ((ACookieManager)this.owner).clearCookies(this.request.context);
            }

            Integer httpCode = error.httpResponseCode;
            // A null HTTP code still stores an expiry. Only an explicit -1 skips the EXPIRE write,
            // which leaves the previous expiry in place.
            if (httpCode == null || httpCode.intValue() != -1) {
               long expireAt;
               if (response == null) {
                  long now = System.currentTimeMillis() / 1000L;
                  // Random expiry between 6 and 12 hours from now, in seconds
                  List candidates = CollectionsKt.toMutableList(new LongRange(6L * 60L * 60L + now, now + 12L * 60L * 60L));
                  // LongRange is inclusive, so with now = 1000 the list holds 22600 through 44200,
                  // which is 21601 values. After the shuffle, the first element is the chosen
                  // expiry in epoch seconds.
                  Collections.shuffle(candidates);
                  expireAt = ((Number)CollectionsKt.first(candidates)).longValue();
               } else {
                  // A server-supplied expire takes precedence over the random window, even on
                  // failure.
                  Long expire = response.expire;
                  if (expire != null) {
                     expireAt = expire;
                  } else {
                     long now = System.currentTimeMillis() / 1000L;
                     List candidates = CollectionsKt.toMutableList(new LongRange(6L * 60L * 60L + now, now + 12L * 60L * 60L));
                     Collections.shuffle(candidates);
                     expireAt = ((Number)CollectionsKt.first(candidates)).longValue();
                  }
               }

               ((ACookieManager)this.owner).prefs.writeLong(this.request.context, "EXPIRE", expireAt);
            }

            // A pre-ID is stored even though the request failed, as long as a response object came
            // back.
            if (response != null) {
               String preId = response.preId;
               if (preId != null) {
                  ((ACookieManager)this.owner).prefsPreId.initPreferences(this.request.context, "YJACOOKIELIBRARY", 0);
                  ((ACookieManager)this.owner).prefsPreId.writeString(this.request.context, "ACOOKIE_PRE_ID", preId);
               }
            }
            return;
         }
         default: {
            String message = "Failed to request A-Cookie. httpCode=" + error.httpResponseCode + ", httpMsg=" + error.httpMessage + ", aagCode=" + error.aagResponseCode + ", aagMsg=" + error.aagMessage;
            Log.w("YJACookieLibrary", message);
            ((CookieSyncer)this.owner).storage.writeInt(this.request.context, "TYPE", this.request.type);
            // CookieSyncer calls restoreCookies here where ACookieManager calls clearCookies,
            // under the same type condition.
            if (this.request.type == 1 || this.request.type == 2) {
               ((CookieSyncer)this.owner).restoreCookies(this.request.context);
            }

            Integer httpCode = error.httpResponseCode;
            // Follows the same -1 rule and 6 to 12 hour fallback as case 0, but writes to storage
            // rather than prefs.
            if (httpCode == null || httpCode.intValue() != -1) {
               long expireAt;
               if (response == null) {
                  long now = System.currentTimeMillis() / 1000L;
                  List candidates = CollectionsKt.toMutableList(new LongRange(6L * 60L * 60L + now, now + 12L * 60L * 60L));
                  Collections.shuffle(candidates);
                  expireAt = ((Number)CollectionsKt.first(candidates)).longValue();
               } else {
                  Long expire = response.expire;
                  if (expire != null) {
                     expireAt = expire;
                  } else {
                     long now = System.currentTimeMillis() / 1000L;
                     List candidates = CollectionsKt.toMutableList(new LongRange(6L * 60L * 60L + now, now + 12L * 60L * 60L));
                     Collections.shuffle(candidates);
                     expireAt = ((Number)CollectionsKt.first(candidates)).longValue();
                  }
               }

               ((CookieSyncer)this.owner).storage.writeLong(this.request.context, "EXPIRE", expireAt);
            }

            if (response != null) {
               String preId = response.preId;
               if (preId != null) {
                  ((CookieSyncer)this.owner).fallbackStorage.initPreferences(this.request.context, "YJACOOKIELIBRARY", 0);
                  ((CookieSyncer)this.owner).fallbackStorage.writeString(this.request.context, "ACOOKIE_PRE_ID", preId);
               }
            }
            return;
         }
      }
   }

   @Override
   public void onCachedResponse(CookieResponse response) {
      // Runs the same steps as onSuccess, except that TYPE keeps the request's type instead of
      // being cleared.
      switch(this.kind) {
         case 0: {
            ((ACookieManager)this.owner).prefs.initPreferences(this.request.context, "YJACOOKIELIBRARY", 0);
            ((ACookieManager)this.owner).prefs.writeInt(this.request.context, "TYPE", this.request.type);
            ((ACookieManager)this.owner).prefs.writeString(this.request.context, "GAID", this.gaid);
            ((ACookieManager)this.owner).prefs.writeBoolean(this.request.context, "OPTOUT", this.optOut);
            String preId = response.preId;
            if (preId != null) {
               ((ACookieManager)this.owner).prefsPreId.initPreferences(this.request.context, "YJACOOKIELIBRARY", 0);
               ((ACookieManager)this.owner).prefsPreId.writeString(this.request.context, "ACOOKIE_PRE_ID", preId);
            }

            // response.expire may be null, in which case saveAndSchedule picks a time in the
            // random window.
            ACookieManager.saveAndSchedule((ACookieManager)this.owner, this.request.context, response.name, response.value, response.webview, response.expire);
            return;
         }
         default: {
            ((CookieSyncer)this.owner).storage.initPreferences(this.request.context, "YJACOOKIELIBRARY", 0);
            ((CookieSyncer)this.owner).storage.writeInt(this.request.context, "TYPE", this.request.type);
            ((CookieSyncer)this.owner).storage.writeString(this.request.context, "GAID", this.gaid);
            ((CookieSyncer)this.owner).storage.writeBoolean(this.request.context, "OPTOUT", this.optOut);
            String preId = response.preId;
            if (preId != null) {
               ((CookieSyncer)this.owner).fallbackStorage.initPreferences(this.request.context, "YJACOOKIELIBRARY", 0);
               ((CookieSyncer)this.owner).fallbackStorage.writeString(this.request.context, "ACOOKIE_PRE_ID", preId);
            }

            // Same hand-off as case 0, made through CookieSyncer's static scheduleExpiry.
            CookieSyncer.scheduleExpiry((CookieSyncer)this.owner, this.request.context, response.name, response.value, response.webview, response.expire);
            return;
         }
      }
   }
}
