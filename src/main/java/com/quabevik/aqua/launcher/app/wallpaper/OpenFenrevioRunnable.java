package com.quabevik.aqua.launcher.app.wallpaper;

import app.text.TextBuilders;

import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity;

/**
 * Opens the fenrevio page for the stored id. The path is "/fenrevio/" followed by the id, so an id
 * of 42 gives "/fenrevio/42".
 */
public final class OpenFenrevioRunnable implements Runnable {
    public final WallpaperDetailFragment owner;
    public final long fenrevioId;

    public OpenFenrevioRunnable(WallpaperDetailFragment fragment, long fenrevioId) {
        this.owner = fragment;
        this.fenrevioId = fenrevioId;
    }

    @Override // java.lang.Runnable
    public final void run() {
        WallpaperDetailFragment fragment = this.owner;
        long fenrevioId = this.fenrevioId;
        HomepackbuzzActivity.Launcher.showDelayed(fragment.getActivity(), fragment.effectView, TextBuilders.concatLong("/fenrevio/", fenrevioId), null);
    }
}
