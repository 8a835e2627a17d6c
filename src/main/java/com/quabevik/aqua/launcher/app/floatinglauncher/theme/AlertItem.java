/*
 * Declares one query, isResolve, which implementers answer with a boolean.
 */
package com.quabevik.aqua.launcher.app.floatinglauncher.theme;

public interface AlertItem {

    public boolean isResolve();

}
