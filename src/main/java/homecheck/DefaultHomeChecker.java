package homecheck;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

/**
 * Which home app the system starts for the HOME intent.
 */
public class DefaultHomeChecker {

    /** Package of the default home, or null when none is chosen (the system would ask). */
    public static String getDefaultHomePackage(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || info.activityInfo == null || "android".equals(info.activityInfo.packageName)) {
            return null;
        }
        return info.activityInfo.packageName;
    }

    public static boolean isDefaultHome(Context context) {
        return context.getPackageName().equals(getDefaultHomePackage(context));
    }
}
