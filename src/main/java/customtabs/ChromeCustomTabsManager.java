package customtabs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import java.util.List;

/**
 * Opens login pages in a browser's Custom Tabs (the browser's own service, found through the
 * Custom Tabs service action; no Custom Tabs library is bundled).
 */
public class ChromeCustomTabsManager {
    public static final String ACTION_CUSTOM_TABS_CONNECTION = "android.support.customtabs.action.CustomTabsService";
    public static final String EXTRA_SESSION = "android.support.customtabs.extra.SESSION";

    private static ChromeCustomTabsManager instance;

    public static synchronized ChromeCustomTabsManager getInstance() {
        if (instance == null) {
            instance = new ChromeCustomTabsManager();
        }
        return instance;
    }

    /**
     * The default browser when it serves Custom Tabs, else the first browser that does; null when
     * none does.
     */
    public static String getBrowserPackage(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        ResolveInfo defaultInfo = pm.resolveActivity(view, 0);
        String defaultPackage = defaultInfo != null && defaultInfo.activityInfo != null ? defaultInfo.activityInfo.packageName : null;
        String first = null;
        List<ResolveInfo> browsers = pm.queryIntentActivities(view, 0);
        for (ResolveInfo info : browsers) {
            String packageName = info.activityInfo.packageName;
            Intent service = new Intent(ACTION_CUSTOM_TABS_CONNECTION).setPackage(packageName);
            if (pm.resolveService(service, 0) != null) {
                if (packageName.equals(defaultPackage)) {
                    return packageName;
                }
                if (first == null) {
                    first = packageName;
                }
            }
        }
        return first;
    }

    public static boolean isAvailable(Context context) {
        return getBrowserPackage(context) != null;
    }

    /**
     * Opens uri as a Custom Tab of packageName; with no package the system picks the browser.
     */
    public void launchUrl(Activity activity, String packageName, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        Bundle extras = new Bundle();
        extras.putBinder(EXTRA_SESSION, null);
        intent.putExtras(extras);
        if (packageName != null) {
            intent.setPackage(packageName);
        }
        activity.startActivity(intent);
    }

    /**
     * Binds to the browser's Custom Tabs service, which starts the browser, then unbinds. Fails
     * at once when no browser serves Custom Tabs or the service can't be bound.
     */
    public void warmUp(Context context, Uri uri, WarmUpCallback callback) {
        final Context appContext = context.getApplicationContext();
        String packageName = getBrowserPackage(appContext);
        if (packageName == null) {
            callback.onWarmUpFailed();
            return;
        }
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The browser process is up once its service is connected.
                appContext.unbindService(this);
                callback.onWarmUpSucceeded();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent service = new Intent(ACTION_CUSTOM_TABS_CONNECTION).setPackage(packageName);
        if (!appContext.bindService(service, connection, Context.BIND_AUTO_CREATE)) {
            callback.onWarmUpFailed();
        }
    }
}
