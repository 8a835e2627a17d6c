/*
 * Launcher activity that adds nothing of its own; all behaviour comes from HomeActivity.
 */
package com.quabevik.aqua.launcher.app.yj;

import com.quabevik.aqua.launcher.app.HomeActivity;

public class YJLauncherActivity extends HomeActivity {
}
