/*
 * Reports whether a package is installed by asking the PackageManager for its info; a
 * NameNotFoundException yields false.
 */
package app.util4;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {
    public static final boolean isPackageInstalled(Context context, String packageName) {
        boolean exists = false;
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            exists = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return exists;
    }
}
