package com.quabevik.aqua.launcher.app.floatinglauncher;

import java.util.HashSet;
import java.util.Set;

/**
 * The packages whose shortcuts in the floating launcher were matched to an installed app
 * (marked) and not yet removed again (unmarked).
 */
public class PackageTracker {
    private final Set<String> markedPackages = new HashSet<>();

    public synchronized void markPackage(String packageName) {
        markedPackages.add(packageName);
    }

    public synchronized void unmarkPackage(String packageName) {
        markedPackages.remove(packageName);
    }
}
