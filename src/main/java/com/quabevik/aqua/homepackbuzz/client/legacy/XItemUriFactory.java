package com.quabevik.aqua.homepackbuzz.client.legacy;

import android.net.Uri;

/**
 * Builds URIs for fenrevio items, and the constants are the schemes those URIs use. Of these, only
 * the file scheme is read by XFenrevioContext.getCommonFile.
 */
public interface XItemUriFactory {

    public static final String RESICON_SCHEME = "res";
    public static final String IMAGE_SCHEME = "image";
    public static final String THEME_SCHEME = "theme";
    public static final String FILE_SCHEME = "file";
    public static final String TRANSPARENTICON_SCHEME = "transparent";
    public static final String MYICON_SCHEME = "myicon";
    public static final String SCREENSHOT_SCHEME = "scr";

    public abstract Uri getMyIconUri(Uri icon);

    public abstract Uri getNextCommonFileUri();
    public abstract Uri getNextScreenshotUri();
    public abstract Uri getThemeUri(String themeName);
    public abstract Uri getResUri(String resPakcageName, String resName);
    public abstract Uri getTransparentIconUri();

}
