package android.app.wallpaper;

/**
 * Host fill, not program code: Robolectric 4.18.1's ShadowWallpaperManager names this API 36 class, which the
 * SDK 35 android-all jar lacks, so WallpaperManager could not load in tests. Nothing calls it.
 */
public final class WallpaperDescription {
}
