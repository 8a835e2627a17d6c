package com.quabevik.aqua.launcher.app.myicon;

import com.quabevik.aqua.homepackbuzz.client.api.progress.ProgressListener;

import java.io.File;

/**
 * Where FenrevioMyIconLoader fetches a theme's my icons from (the theme service or a theme's local
 * files): each call writes the icon of the given id into the given file.
 */
public interface MyIconDownloader {
    void getFenrevioMyIcon(String myiconId, File destFile, ProgressListener progressListener) throws Exception;

    void getFenrevioMyIconThumbnail(String myiconId, File destFile, ProgressListener progressListener) throws Exception;

    void getLocalMyIcon(String iconId, File destFile, ProgressListener progressListener) throws Exception;
}
