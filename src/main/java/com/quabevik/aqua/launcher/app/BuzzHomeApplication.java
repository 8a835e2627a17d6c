package com.quabevik.aqua.launcher.app;

import com.quabevik.aqua.launcher.app.yj.YJLauncherApplication;

/**
 * The application class the manifest names: the end of the LauncherApplication →
 * GlobalLauncherApplication → YJLauncherApplication chain, which supplies the controller loader.
 */
public class BuzzHomeApplication extends YJLauncherApplication {
}
