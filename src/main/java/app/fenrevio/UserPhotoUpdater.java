/*
 * Runs as an RxJava Action whose behaviour depends on classId. With 0 it refreshes a PhotoCache
 * with the logged-in user's photo and then stores the user's role. With any other value it shows a
 * no-internet-access toast for a WidgetBindRetryer. The PhotoCache path touches cache fields only
 * inside synchronized blocks on the cache and announces changes through notifyListeners(102). It
 * does blocking network reads on the calling thread.
 */
package app.fenrevio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.quabevik.appwidget.AppWidgetHelper;
import com.quabevik.aqua.homepackbuzz.client.api.response.UserResponse;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.common.util.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;

import jp.co.weltalin.android.kisekae.appwidget.service.WidgetBindRetryer;
import com.quabevik.aqua.homepackbuzz.client.api.DefaultHomepackbuzzClientApi;
import logging.ErrorLogger;
import io.reactivex.functions.Action;
import ui.ToastUtils;
import kotlin.jvm.internal.Intrinsics;

public final class UserPhotoUpdater implements Action {
    public final int classId;
    public final Object target;

    /**
     * target must match classId: a PhotoCache for 0 and a WidgetBindRetryer for anything else, or
     * run throws a ClassCastException.
     */
    public UserPhotoUpdater(Object target, int classId) {
        this.classId = classId;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.classId) {
            case 0:
                PhotoCache photoCache = (PhotoCache) this.target;
                Objects.requireNonNull(photoCache);
                LauncherApplication launcherApplication = LauncherApplication.getInstance2();
                boolean isLoggedIn = launcherApplication.getHomepackbuzzClient().isLoggedIn();
                Bitmap bitmap = null;
                // When logged out, the application's own photoCache, which need not be target, is
                // emptied and marked not stale. Because loadedAt is 0, isValid still reports
                // false, so the next logged-in run refills it. The stored user role is cleared as
                // well.
                if (!isLoggedIn) {
                    PhotoCache photoCache2 = launcherApplication.photoCache;
                    synchronized (photoCache2) {
                        photoCache2.stale = false;
                        photoCache2.userId = 0;
                        photoCache2.photoUrl = null;
                        photoCache2.photo = null;
                        photoCache2.loadedAt = 0;
                        photoCache2.notifyListeners(102);
                    }
                    AppWidgetHelper instance = AppWidgetHelper.getInstance(launcherApplication);
                    instance.userRoleKey.setValue(instance.context, null);
                    return;
                }
                // Without a network connection the run changes nothing.
                if (AppUtils.isNetworkAvailable(launcherApplication)) {
                    UserResponse userInfo = ((DefaultHomepackbuzzClientApi) launcherApplication.getHomepackbuzzClient().getApi()).getRestTemplate()
                            .getForObject("https:/api/v0/auth/getUser", UserResponse.class);
                    String loginPhotoUrl = userInfo.getLoginPhotoUrl();
                    long id = userInfo.getId();
                    String cachedPhotoUrl;
                    synchronized (photoCache) {
                        cachedPhotoUrl = photoCache.photoUrl;
                    }
                    // TextUtils.equals treats two nulls as equal, so an unchanged URL, including
                    // none at all, reuses the cached bitmap instead of downloading it again.
                    if (TextUtils.equals(cachedPhotoUrl, loginPhotoUrl)) {
                        synchronized (photoCache) {
                            bitmap = photoCache.photo;
                        }
                    } else {
                        // A failed download is logged and leaves bitmap null, and that null can
                        // still be written to the cache below.
                        try {
                            InputStream inputStream = new URL(loginPhotoUrl).openStream();
                            bitmap = BitmapFactory.decodeStream(inputStream);
                            inputStream.close();
                        } catch (MalformedURLException e) {
                            ErrorLogger.log(e);
                        } catch (IOException e2) {
                            ErrorLogger.log(e2);
                        }
                    }
                    synchronized (photoCache) {
                        // Writes only when the cache is stale or older than five minutes. Data
                        // stored by another refresh within that window is kept, and this fetch is
                        // dropped.
                        if (!photoCache.isValid()) {
                            photoCache.userId = id;
                            photoCache.photoUrl = loginPhotoUrl;
                            photoCache.photo = bitmap;
                            photoCache.loadedAt = System.currentTimeMillis();
                            photoCache.stale = false;
                            photoCache.notifyListeners(102);
                        }
                    }
                    // The user role is stored even when the cache write above was skipped.
                    String userRole = launcherApplication.getWidgetClient().widgetApi.getUserRole();
                    AppWidgetHelper instance2 = AppWidgetHelper.getInstance(launcherApplication);
                    instance2.userRoleKey.setValue(instance2.context, userRole);
                    return;
                }
                return;
            default:
                WidgetBindRetryer widgetBindRetryer = (WidgetBindRetryer) this.target;
                Intrinsics.checkNotNullParameter(widgetBindRetryer, "this$0");
                ToastUtils.showMessage(widgetBindRetryer.view, R.string.message_failed_to_internet_access);
                return;
        }
    }
}
