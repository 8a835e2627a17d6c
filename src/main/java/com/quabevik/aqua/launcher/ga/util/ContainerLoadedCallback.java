package com.quabevik.aqua.launcher.ga.util;

import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;

/**
 * Called when a newer Tag Manager container becomes available: the holder is kept and the new
 * container gets the app's callbacks.
 */
public final class ContainerLoadedCallback implements ContainerHolder.ContainerAvailableListener {

    @Override
    public void onContainerAvailable(ContainerHolder containerHolder, String containerVersion) {
        ContainerHolderSingleton.setContainerHolder(containerHolder);
        registerCallbacksForContainer(containerHolder.getContainer());
    }

    /**
     * The app defines no function-call macros or tags, so a container needs no callbacks; this is
     * the one place they would be registered.
     */
    public static void registerCallbacksForContainer(Container container) {
    }
}
