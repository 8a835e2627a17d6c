/*
 * An RxJava Action whose behaviour is selected by a fixed index, with shared instances for indices
 * 0, 1 and 2.
 */
package com.quabevik.aqua.launcher.app.iconloader;

import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.IconChooserFragment;

public final class IndexedRunnable implements io.reactivex.functions.Action {
    public static final IndexedRunnable EMPTY = new IndexedRunnable(0);

    public static final IndexedRunnable CHOOSER_RESET = new IndexedRunnable(1);

    public static final IndexedRunnable SECOND_RESET = new IndexedRunnable(2);

    public final int index;

    public IndexedRunnable(int index) {
        this.index = index;
    }

    @Override
    public final void run() {
        // Index 1 reads IconChooserFragment.defaultPosition into a local and returns; every other
        // index returns at once.
        switch (index) {
            case 1:
                {
                    int requestCode = IconChooserFragment.defaultPosition;
                    return;
                }
            default:
                return;
        }
    }
}
