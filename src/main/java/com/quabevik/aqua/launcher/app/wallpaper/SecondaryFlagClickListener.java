package com.quabevik.aqua.launcher.app.wallpaper;

import android.view.View;

/**
 * Same behaviour as PrimaryFlagClickListener: fenrevioId is read on click and the flag is fixed at
 * construction.
 */
public final class SecondaryFlagClickListener implements View.OnClickListener {
    public final WallpaperDetailFragment owner;
    public final boolean enabled;

    @Override
    public final void onClick(View view) {
        WallpaperDetailFragment owner = this.owner;
        owner.confirmAndApply(owner.fenrevioId, this.enabled);
    }

    public SecondaryFlagClickListener(WallpaperDetailFragment wallpaperDetailFragment, boolean enabled) {
        this.owner = wallpaperDetailFragment;
        this.enabled = enabled;
    }
}
