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
        boolean enabled = this.enabled;
        owner.confirmAndApply(owner.fenrevioId, enabled);
    }

    public SecondaryFlagClickListener(WallpaperDetailFragment wallpaperDetailFragment, boolean enabled) {
        this.owner = wallpaperDetailFragment;
        this.enabled = enabled;
    }
}
