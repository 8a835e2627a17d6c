/*
 * Holds the ordered list of launcher kinds that the provider scan checks, filled once when the
 * class loads. OtherLauncherProviderGetter walks this list in order, so the order here sets the
 * order of matched results.
 */
package com.quabevik.aqua.launcher.app.otherlauncher;

import com.quabevik.aqua.launcher.app.AvailableLauncherWorkspaceImporter;

import java.util.ArrayList;
import java.util.List;

public class LauncherKindManager {
    public static List<AvailableLauncherWorkspaceImporter.LauncherKind> launcherKinds = new ArrayList<AvailableLauncherWorkspaceImporter.LauncherKind>();
    static {
        launcherKinds.add(new LauncherKindTouchWiz());
        launcherKinds.add(new LauncherKindLauncherPro());
        launcherKinds.add(new LauncherKindLauncher2());
        launcherKinds.add(new LauncherKindApex());
        launcherKinds.add(new LauncherKindAtom());
        launcherKinds.add(new LauncherKindLge());
        launcherKinds.add(new LauncherKindNova());
        launcherKinds.add(new LauncherKindNemus());
        launcherKinds.add(new LauncherKindPantech());
    }
}
