package com.quabevik.aqua.launcher.app.wallpaper;

import android.view.View;

/**
 * Calls confirmAndApply with the fragment's fenrevioId as read at click time and the flag fixed at
 * construction.
 */
public final class PrimaryFlagClickListener implements View.OnClickListener {
    public final WallpaperDetailFragment owner;
    public final boolean enabled;

    @Override
    public final void onClick(View view) {
        WallpaperDetailFragment owner = this.owner;
        owner.confirmAndApply(owner.fenrevioId, this.enabled);
    }

    public PrimaryFlagClickListener(WallpaperDetailFragment wallpaperDetailFragment, boolean enabled) {
        this.owner = wallpaperDetailFragment;
        this.enabled = enabled;
    }
}
