// Stand-in for the memory-tool SDK (ysmarttool lib, not on any served registry), with the members
// the app calls: whether the smart tool app itself is installed.
package jp.co.weltalin.android.ysmarttool.lib.launcher;

import android.content.Context;
import android.content.pm.PackageManager;

public final class SmartToolLauncher {
    private static final String SMART_TOOL_PACKAGE = "jp.co.weltalin.android.ysmarttool";

    private final PackageManager packageManager;

    public SmartToolLauncher(Context context, PackageManager packageManager) {
        this.packageManager = packageManager;
    }

    public boolean hasSmartTool() {
        try {
            packageManager.getPackageInfo(SMART_TOOL_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
