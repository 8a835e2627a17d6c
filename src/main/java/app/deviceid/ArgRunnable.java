/*
 * Runs one of three deferred tasks picked by kind, casting target, argument and extra to the types
 * that branch expects, so a mismatch throws ClassCastException. Kind 0 exchanges an authorization
 * code and redirect URI for an OAuth token through the web view's client and stores it as that
 * client's user token. Kind 1 saves an item together with the string array in extra through the
 * package update manager's item DAO. Every other kind makes one attempt to resolve an icon style
 * for a URI, then either posts the waiting drawables to a handler or registers them again.
 */
package app.deviceid;

import com.quabevik.appwidget.TaggedRunnable;
import com.quabevik.aqua.homepackbuzz.client.DefaultHomepackbuzzClient;
import com.quabevik.aqua.homepackbuzz.client.UserToken;
import com.quabevik.aqua.homepackbuzz.client.api.response.OAuthTokenResponse;
import com.quabevik.aqua.launcher.app.PackageUpdateManager;
import com.quabevik.aqua.launcher.app.iconloader.IconStyleErrorHandler;
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleDownloader;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.view.IconStyleDrawable;
import com.quabevik.common.util.AppUtils;
import com.quabevik.common.util.TimberLog;

import app.function.ThrowingRunnable;
import app.logging2.LogHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;

public final class ArgRunnable implements ThrowingRunnable {
    /**
     * Selects the branch in run; argument and extra mean different things for each kind, and all
     * four fields are set once by the constructor.
     */
    public final int kind;
    public final Object target;
    public final Object argument;
    public final Object extra;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                HomepackbuzzWebView target = (HomepackbuzzWebView) this.target;
                String code = (String) this.argument;
                String redirectUri = (String) this.extra;
                Objects.requireNonNull(target);
                HashMap map = new HashMap();
                map.put("code", code);
                // The keys code and redirect_uri match the placeholders in the request path.
                map.put("redirect_uri", redirectUri);
                OAuthTokenResponse result = ((DefaultHomepackbuzzClient) target.homepackbuzzClient).restTemplate.getForObject("/oauth/token?grant_type=authorization_code&redirect_uri={redirect_uri}&code={code}", OAuthTokenResponse.class, map);
                UserToken userToken = new UserToken(result);
                ((DefaultHomepackbuzzClient) target.homepackbuzzClient).tokenStore.setUserToken(userToken);
                if (HomepackbuzzWebView.loggingEnabled) {
                    LogHelper.log("AquaWebView", "GOT accessToken by code");
                    return;
                }
                return;
            }
            case 1: {
                PackageUpdateManager packageUpdateManager = (PackageUpdateManager) this.target;
                AbsItem item = (AbsItem) this.argument;
                packageUpdateManager.itemDao.save(item, (String[]) this.extra);
                return;
            }
            default: {
                IconStyleErrorHandler target3 = (IconStyleErrorHandler) this.target;
                String iconUri = (String) this.argument;
                IconStyleErrorHandler.CacheEntry resolveInfo = (IconStyleErrorHandler.CacheEntry) this.extra;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(target3, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(iconUri, "$iconUri");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(resolveInfo, "$resolveInfo");
                long now = System.currentTimeMillis();
                boolean result;
                boolean shouldResolve;
                boolean isExpired;
                synchronized (resolveInfo) {
                    result = true;
                    // firstTime gates any attempt and lastTime gates a network fetch; both are
                    // compared with the single now read above.
                    shouldResolve = now > resolveInfo.getFirstTime();
                    isExpired = now > resolveInfo.getLastTime();
                }
                // result ends false when now has not passed firstTime, or when the style is not
                // downloaded and either the network is down or now has not passed lastTime.
                if (shouldResolve) {
                    boolean isAvailable = AppUtils.isNetworkAvailable(target3.getContext());
                    IconStyleDownloader downloader = new IconStyleDownloader();
                    if (!downloader.isStyleDownloaded(target3.getContext(), iconUri)) {
                        if (isAvailable && isExpired) {
                            try {
                                downloader.fetchStyle(target3.getContext(), iconUri);
                                synchronized (resolveInfo) {
                                    // Set only when fetchStyle returns without throwing, 300000 ms
                                    // ahead: with now = 1000, the next fetch must wait until after
                                    // 301000.
                                    resolveInfo.setLastTime(now + 300000L);
                                }
                            } catch (Throwable e) {
                                TimberLog.e(IconStyleErrorHandler.class.getSimpleName(), e.getLocalizedMessage());
                            }
                        } else {
                            result = false;
                        }
                    }
                } else {
                    result = false;
                }

                TimberLog.d("IconStyleErrorHandler", "resolveIcon :" + iconUri + ", resolved : " + result);

                HashSet views = new HashSet();
                // Copying and clearing under one lock removes the drawables this run takes from
                // the entry before it handles them.
                synchronized (resolveInfo) {
                    views.addAll(resolveInfo.getDrawables());
                    resolveInfo.getDrawables().clear();
                    if (result) {
                        // On success firstTime moves 60000 ms past the current time, so the next
                        // attempt waits a minute; pending is cleared either way.
                        resolveInfo.setFirstTime(System.currentTimeMillis() + 60000L);
                    }
                    resolveInfo.setPending(false);
                }
                if (result) {
                    // On success every collected drawable goes to target3's handler inside a
                    // TaggedRunnable built with 7.
                    target3.getHandler().post(new TaggedRunnable(views, 7));
                    return;
                }
                // Unresolved drawables are registered again so they can be retried later.
                synchronized (target3) {
                    for (IconStyleDrawable drawable : (HashSet<IconStyleDrawable>) views) {
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(drawable, "drawable");
                        // Each drawable is put back under iconUri while target3's lock is held.
                        target3.addDrawable(iconUri, drawable);
                    }
                    return;
                }
            }
        }
    }

    public ArgRunnable(Object target, Object argument, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
        this.extra = extra;
    }
}
