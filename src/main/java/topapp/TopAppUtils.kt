package topapp

import app.util4.PackageUtils
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.YJAppsManager

/** Facts about the portal's top app (YJAppsManager's package). */
object TopAppUtils {
    @JvmStatic
    fun isTopAppInstalled(): Boolean =
        PackageUtils.isPackageInstalled(LauncherApplication.getInstance(), YJAppsManager.YAHOO_YJAPP_PACKAGE_NAME)
}
