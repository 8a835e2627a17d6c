package com.quabevik.aqua.launcher.app;

import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.ChosenImage;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.ThemeMaterials;
import com.quabevik.common.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import app.ads.LauncherIntents;
import app.data.AppDataStore;
import kotlin.collections.CollectionsKt;

/**
 * The collection of simple tasks
 */
public final class MultiTask implements Runnable {
    public static final MultiTask CLEAR_SETTINGS = new MultiTask(0);
    public static final MultiTask FLUSH_FENREVIO = new MultiTask(1);
    public static final MultiTask NOOP = new MultiTask(2);
    public static final MultiTask PRUNE_BACKGROUNDS = new MultiTask(3);
    /** Posted after a theme's views failed to merge: the home restarts and rebuilds from the saved model. */
    public static final MultiTask mergeFailedTask = new MultiTask(4);
    /**
     * Chooses the branch in run(): 0 clears settings, 1 queues a fenrevio flush, 2 does nothing,
     * 4 restarts the launcher, and 3 or any other value prunes stored background ids.
     */
    public final int kind;

    public MultiTask(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                LauncherApplication.AppRuntime.requireInstance().clearSettings();
                return;
            case 1:
                // The flush is only handed to the general executor, so run() returns before it has
                // finished.
                ThreadPoolManager.getGeneralExecutor().execute(FenrevioTask.FLUSH_TASK);
                return;
            case 2:
                return;
            case 4:
                LauncherApplication.AppRuntime.requireInstance().restartLauncher();
                return;
            // Any kind not matched above lands here, not only 3.
            default:
                {
                    Iterable backgrounds = ThemeMaterials.Companion.getHolder().getBackgrounds();
                    // This is only a capacity hint. It uses the collection's size, or 10 when the
                    // Iterable is not a Collection.
                    ArrayList backgroundIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(backgrounds, 10));
                    for (ChosenImage chosenImage : (Iterable<ChosenImage>) backgrounds) {
                        backgroundIds.add(Long.valueOf(chosenImage.getId()));
                    }
                    // drop stored ids whose background no longer exists
                    AppDataStore appDataStore = LauncherIntents.appDataStore;
                    // With no store, nothing is pruned.
                    if (appDataStore != null) {
                        Iterator storedIds = ((Set) appDataStore.payload).iterator();
                        while (storedIds.hasNext()) {
                            // The long is boxed to Long, so contains() compares values. Each
                            // stored id costs a linear scan of the current background ids.
                            if (!backgroundIds.contains(((Number) storedIds.next()).longValue())) {
                                storedIds.remove();
                            }
                        }
                    }
                    return;
                }
        }
    }
}
