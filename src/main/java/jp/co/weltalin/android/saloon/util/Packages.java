/*
 * Looks up an installed package's versionCode through PackageManager, returning the caller's
 * default when the context is null, the name is null or empty, or the package is not installed,
 * which is also logged.
 */
package jp.co.weltalin.android.saloon.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class Packages {

    private Packages() {
    }

    public static int getVersionCode(Context context, String packageName, int defaultVersionCode) {
        if (context != null && !TextUtils.isEmpty(packageName)) {
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo info = pm.getPackageInfo(packageName, 0);
                return info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                Logger.error(e);
            }
        }
        return defaultVersionCode;
    }
}
