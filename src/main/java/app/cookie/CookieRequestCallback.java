/*
 * One class that serves two roles, chosen by the constructor. Built with a CookieManager2 and a
 * RequestQueueElement, it implements CookieCallback: the success and cached outcomes record GAID
 * and opt-out, each outcome stores the request type and any pre-ID, and cookies and expiry are
 * written through CookieManager2. Built with a Context and a TaskHost, it serves
 * fetchUpdatePolicy, which downloads an update policy, copies it into LauncherUpdatePrefs and
 * emits the reloaded policy to an RxJava emitter. The fields are untyped so that both roles can
 * share them; a method of the other role fails at its casts with ClassCastException.
 */
package app.cookie;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import androidx.room.d0;

import com.quabevik.aqua.launcher.buzzhome.R;

import java.net.URI;
import java.util.Collections;
import java.util.List;

import io.reactivex.SingleEmitter;

import app.data.AppDataStore;
import app.text.TextBuilders;
import launcher.update.LauncherUpdatePolicy;
import launcher.update.LauncherUpdatePrefs;
import launcher.update.TaskHost;
import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;

import org.springframework.http.HttpMethod;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

import timber.log.Timber;

 public final class CookieRequestCallback implements CookieCallback {


   /**
    * ID string from the first constructor, cast back to String and written under GAID on success
    * and cached outcomes.
    */
   public Object gaid;
    // The cookie manager, or the Context when built for loading the update policy.
    public Object target;

    // The queued request, or the policy loader when built for loading the update policy.
    public Object request;

    /**
     * Written under OPTOUT next to GAID; it stays false in the update-policy role.
     */
    public boolean optOut;

    /**
     * Update-policy role: the running policy request, kept by LauncherUpdateChecker.startCheck.
     */
    public io.reactivex.disposables.Disposable subscription;

    /**
     * A fresh response clears TYPE by writing null, while onCachedResponse stores the request
     * type; preferences are initialized before the first write.
     */
    @Override
    public void onSuccess(CookieResponse cookieResponse) {
        ((CookieManager2) this.target).prefs.initPreferences(((RequestQueueElement) this.request).context,"YJACOOKIELIBRARY",0);
        ((CookieManager2) this.target).prefs.writeString(((RequestQueueElement) this.request).context,"TYPE",null);
        ((CookieManager2) this.target).prefs.writeString(((RequestQueueElement) this.request).context,"GAID",(String) this.gaid);
        ((CookieManager2) this.target).prefs.writeBoolean(((RequestQueueElement) this.request).context,"OPTOUT",optOut);

        // The pre-ID is written only when present, so an absent one keeps the previously stored
        // value.
        String preId = cookieResponse.preId;
        if (preId != null) {
            ((CookieManager2) this.target).preIdPrefs.initPreferences(((RequestQueueElement) this.request).context,"YJACOOKIELIBRARY",0);
            ((CookieManager2) this.target).preIdPrefs.writeString(((RequestQueueElement) this.request).context,"ACOOKIE_PRE_ID",preId);
        }

        // Stores name, value and raw cookies plus the response expiry, or a random expiry 8 to 12
        // hours out when expire is null or the save throws.
        CookieManager2.storeExpiry((CookieManager2) target,((RequestQueueElement) request).context,cookieResponse.name,cookieResponse.value,cookieResponse.webview,cookieResponse.expire);
    }

    /**
     * cookieError must be non-null because its fields are read directly; cookieResponse may be
     * null.
     */
    @Override
    public void onFailure(CookieResponse cookieResponse, CookieError cookieError) {
        StringBuilder builder = TextBuilders.startBuilder("Failed to request A-Cookie. httpCode=");
        builder.append(String.valueOf(cookieError.httpResponseCode));
        builder.append(", ");
        builder.append("httpMsg=");
        d0.appendAll(builder, cookieError.httpMessage, ", ", "aagCode=");
        // Null codes print as the text "null" through String.valueOf.
        String msgStr = builder.append(String.valueOf(cookieError.aagResponseCode)).append(", ").append("aagMsg=").append(cookieError.aagMessage).toString();
        Intrinsics.checkParameterIsNotNull(msgStr, "msg");
        Log.w("YJACookieLibrary",msgStr);
        AppDataStore prefs = ((CookieManager2) this.target).prefs;
        RequestQueueElement el = (RequestQueueElement) request;
        // Here TYPE is stored as the failing request's int type, where onSuccess writes it as
        // null.
        prefs.writeInt(el.context,"TYPE",el.type);
        int type = el.type;
        // Types 1 and 2 also clear the stored name, value and web view cookies; other types keep
        // them.
        if (type == 1 || type == 2) {
            ((CookieManager2) this.target).restoreCookies(el.context);
        }

        // An HTTP code of -1 leaves the expiry untouched.
        Integer httpResponseCode = cookieError.httpResponseCode;
        // A null code counts as not -1; the expiry is then the response's expire when given, else
        // a random 28800 to 43200 seconds after now, e.g. now 1000 gives 29800 to 44200.
        if (httpResponseCode == null || httpResponseCode.intValue() != -1) {
            if (cookieResponse == null) {
                long currentTimeMillis = System.currentTimeMillis() / 1000;
                List randomList = CollectionsKt.toMutableList(new kotlin.ranges.LongRange(28800 + currentTimeMillis, currentTimeMillis + 43200));
                Collections.shuffle(randomList);
                ((CookieManager2) this.target).prefs.writeLong(el.context,"EXPIRE",((Number) CollectionsKt.first(randomList)).longValue());
            }
            else if (cookieResponse.expire != null) {
                ((CookieManager2) this.target).prefs.writeLong(el.context,"EXPIRE",cookieResponse.expire);
            } else {
                long currentTimeMillis2 = System.currentTimeMillis() / 1000;
                List randomList2 = CollectionsKt.toMutableList(new kotlin.ranges.LongRange(28800 + currentTimeMillis2, currentTimeMillis2 + 43200));
                Collections.shuffle(randomList2);
                ((CookieManager2) this.target).prefs.writeLong(el.context,"EXPIRE",((Number) CollectionsKt.first(randomList2)).longValue());
            }
        }

        // The pre-ID is saved even on failure, as long as a response came back carrying one.
        if (cookieResponse != null) {
            String preId = cookieResponse.preId;
            if (preId != null) {
                ((CookieManager2) this.target).preIdPrefs.initPreferences(el.context,"YJACOOKIELIBRARY",0);
                ((CookieManager2) this.target).preIdPrefs.writeString(el.context,"ACOOKIE_PRE_ID",preId);
            }
        }
    }

    /**
     * Same writes as onSuccess, except that TYPE keeps the request type instead of being cleared;
     * cookies and expiry are rewritten from the cached response.
     */
    @Override
    public void onCachedResponse(CookieResponse cookieResponse) {

        Context context = ((RequestQueueElement) this.request).context;
        ((CookieManager2) this.target).prefs.initPreferences(context,"YJACOOKIELIBRARY",0);
        ((CookieManager2) this.target).prefs.writeInt(context,"TYPE",((RequestQueueElement) this.request).type);
        ((CookieManager2) this.target).prefs.writeString(context,"GAID",(String) this.gaid);
        ((CookieManager2) this.target).prefs.writeBoolean(context,"OPTOUT",this.optOut);

        String preId = cookieResponse.preId;
        if (preId != null) {
            ((CookieManager2) this.target).preIdPrefs.initPreferences(context,"YJACOOKIELIBRARY",0);
            ((CookieManager2) this.target).preIdPrefs.writeString(context,"ACOOKIE_PRE_ID",preId);
        }

        CookieManager2.storeExpiry((CookieManager2) this.target,context,cookieResponse.name,cookieResponse.value,cookieResponse.webview,cookieResponse.expire);
    }

    /**
     * Cookie-callback role; subscription stays null.
     */
    public CookieRequestCallback(CookieManager2 manager, RequestQueueElement element, String gaid, boolean optOut) {
        this.target = manager;
        this.request = element;
        this.gaid = gaid;
        this.optOut = optOut;
    }

    /**
     * Update-policy role: gaid stays null and optOut stays false; the Kotlin checks reject null
     * arguments with NullPointerException.
     */
    public CookieRequestCallback(Context context, TaskHost onCompletePolicyLoader) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(onCompletePolicyLoader, "onCompletePolicyLoader");
        this.target = context;
        this.request = onCompletePolicyLoader;
    }

    /**
     * Performs a blocking HTTP GET of the policy JSON from the URL in string resource
     * force_update_json_url, and RestTemplate deserializes it; a null body is reported through
     * emitter.onError.
     */
    public void fetchUpdatePolicy(SingleEmitter emitter) {
        RestTemplate client = new RestTemplate(true, new HttpComponentsClientHttpRequestFactory());
        Resources resources = ((Context) this.target).getResources();
        // If getResources returns null, URI.create(null) throws NullPointerException.
        URI uri = URI.create(resources != null ? resources.getString(R.string.force_update_json_url) : null);
        LauncherUpdatePolicy policy = client.getForObject(uri, LauncherUpdatePolicy.class);
        if (policy == null) {
            emitter.onError(new NullPointerException("launcherUpdatePolicy cannot be null"));
            return;
        }
        // Each policy field is copied into LauncherUpdatePrefs; popupShowingIntervalDay is stored
        // as nextCheckIntervalDay, and popup start and end as checkStartTime and checkEndTime.
        boolean updateStatus = policy.updateStatus;
        long popupShowingIntervalDay = policy.popupShowingIntervalDay;
        boolean forcibly = policy.forcibly;
        long popupStartTime = policy.popupStartTime;
        long popupEndTime = policy.popupEndTime;
        long policyIntervalDay = policy.policyIntervalDay;
        String message = policy.toString();
        Object[] args = new Object[0];
        Timber.d(message, args);
        LauncherUpdatePrefs.updateStatus.setValue((Context) this.target,updateStatus);
        LauncherUpdatePrefs.nextCheckIntervalDay.setValue((Context) this.target,popupShowingIntervalDay);
        LauncherUpdatePrefs.forcibly.setValue((Context) this.target,forcibly);
        LauncherUpdatePrefs.checkStartTime.setValue((Context) this.target,popupStartTime);
        LauncherUpdatePrefs.checkEndTime.setValue((Context) this.target,popupEndTime);
        LauncherUpdatePrefs.policyCheckIntervalDay.setValue((Context) this.target,policyIntervalDay);
        // lastCheckPolicyTime is in epoch milliseconds, unlike the seconds used for the cookie
        // expiry.
        LauncherUpdatePrefs.lastCheckPolicyTime.setValue((Context) this.target,Long.valueOf(System.currentTimeMillis()));
        // The emitted value is the policy reloaded from prefs rather than the downloaded object,
        // so the consumer receives what was persisted.
        LauncherUpdatePolicy loaded = LauncherUpdatePolicy.load((Context) this.target);
        if (loaded == null) {
            emitter.onError(new NullPointerException("launcherUpdatePolicy cannot be null"));
        } else {
            emitter.onSuccess(loaded);
        }
    }
}
