/*
 * Declares an interface with no members in the other-launcher package.
 */
package com.quabevik.aqua.launcher.app.otherlauncher

interface OtherLauncherListener
