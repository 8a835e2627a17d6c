/*
 * Launcher kind that, besides its package and authority, swaps the base widget type code and dock
 * container id, so isDockItem and getItemTypeAppWidget report different values from the other
 * kinds.
 */
package com.quabevik.aqua.launcher.app.otherlauncher;

public class LauncherKindNemus extends AbsLauncherKindImpl {
    /**
     * Also replaces the default widgetFlag 2 and dockContainerValue -101 with 5 and -2.
     */
    public LauncherKindNemus(){
        packageName = "com.nemustech.launcher";
        settingsAuthority = "com.nemustech.launcher.settings";
        widgetFlag = 5;
        dockContainerValue = -2;
    }

    @Override
    public String getSettingsAuthority() {
        return settingsAuthority;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }
}
