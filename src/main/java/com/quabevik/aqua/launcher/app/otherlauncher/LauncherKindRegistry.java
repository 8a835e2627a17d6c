/*
 * Keeps a static list of launcher kinds, filled once when the class loads; LauncherTask task 0
 * walks it in this order and reports each kind whose package and authority match an exported
 * provider.
 */
package com.quabevik.aqua.launcher.app.otherlauncher;

import com.quabevik.aqua.launcher.app.ItemExtractorFromOtherLauncherInfo.LauncherKind;

import java.util.ArrayList;
import java.util.List;

public class LauncherKindRegistry {

    /**
     * Public and mutable, so the list can be changed after the class has loaded.
     */
    public static List<LauncherKind> launcherKinds;

    static {
        launcherKinds = new ArrayList<LauncherKind>();

        launcherKinds.add(new LauncherKindTouchWiz());
        launcherKinds.add(new LauncherKindLauncherPro());
        launcherKinds.add(new LauncherKindLauncher2());
        launcherKinds.add(new LauncherKindApex());
        launcherKinds.add(new LauncherKindAtom());
        launcherKinds.add(new LauncherKindLge());
        launcherKinds.add(new LauncherKindNova());
        launcherKinds.add(new LauncherKindNemus());
        launcherKinds.add(new LauncherKindPantech());
        launcherKinds.add(new LauncherKindPixelLuancher());
    }
}
