package com.quabevik.aqua.launcher.ga.util;

import com.google.android.gms.tagmanager.ContainerHolder;

/**
 * Keeps the Tag Manager container holder that the last container load returned, for the trackers
 * that read configuration values from it.
 */
public final class ContainerHolderSingleton {
    private static ContainerHolder containerHolder;

    private ContainerHolderSingleton() {
    }

    public static synchronized ContainerHolder getContainerHolder() {
        return containerHolder;
    }

    public static synchronized void setContainerHolder(ContainerHolder holder) {
        containerHolder = holder;
    }
}
