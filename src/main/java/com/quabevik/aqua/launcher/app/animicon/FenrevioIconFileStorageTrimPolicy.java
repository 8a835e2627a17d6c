/*
 * Storage trim policy for icon files that protects files still referenced from the workspace.
 * onPrepareRemoveFiles rebuilds the list of kept paths for the configured target: myicon images
 * and thumbnails, or animated images. isRemovableFile then refuses any file on that list. If
 * building the list throws, every file is refused until the next successful preparation; the other
 * methods supply fixed limits and an oldest-first ordering by modification time.
 */
package com.quabevik.aqua.launcher.app.animicon;

import android.net.Uri;

import com.quabevik.appwidget.DispatchingCallback;
import com.quabevik.aqua.launcher.model.ImageData;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.model.Workspace;
import com.quabevik.common.util.file.FileStorageTrimPolicy;

import app.fenrevio.icons.IconManager;
import app.fenrevio.icons.IconUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FenrevioIconFileStorageTrimPolicy implements FileStorageTrimPolicy {
    public static enum TrimIconTarget {
        MYICON, ANIMATED_ICON,
    }

    public Workspace workspace;
    public IconManager dataStore;
    public final List<String> trimKeepPaths = new ArrayList<String>();
    public TrimIconTarget target;
    /**
     * Set when collecting kept paths failed; while true, no file is removable.
     */
    private boolean keepPathsIncomplete;

    public FenrevioIconFileStorageTrimPolicy(IconManager dataStore, Workspace workspace, TrimIconTarget target) {
        this.dataStore = dataStore;
        this.workspace = workspace;
        this.target = target;
    }

    @Override
    public boolean isRemovableFile(File file) {
        String path = file.getAbsolutePath();
        // Matches the absolute path exactly against the stored strings, so a kept path stored in
        // another form does not protect its file.
        return !keepPathsIncomplete && !trimKeepPaths.contains(path);
    }

    @Override
    public long getStorageMaxSize() {
        // 50 MiB, that is 52,428,800 bytes.
        return 50 * 1024 * 1024;
    }

    @Override
    public float getTrimmingRatio() {
        return 0.7F;
    }

    @Override
    public long getContentSize(File file) {
        return file.length();
    }

    @Override
    public void onPrepareRemoveFiles() {
        // With a null target neither branch runs and the list stays empty, so every file becomes
        // removable.
        keepPathsIncomplete = false;
        try {
            trimKeepPaths.clear();
            if (target == TrimIconTarget.MYICON) {
                collectMyIconPaths();
            } else if (target == TrimIconTarget.ANIMATED_ICON) {
                collectAnimatedIconPaths();
            }
        } catch (Exception e) {
            keepPathsIncomplete = true;
        }
    }

    public final void collectAnimatedIconPaths() {
        HashSet<Uri> uris = new HashSet<Uri>();
        // The callback fills the uris set during the traversal; only the data path of each
        // matching record is kept.
        ModelTreeUtil.traverse(workspace, new DispatchingCallback(null, uris, 2));
        for (Uri uri : uris) {
            ImageData imageData = dataStore.findImageByAnimatedUri(uri.toString());
            if (imageData == null) {
                continue;
            }
            String imagePath = imageData.getData();
            if (imagePath != null) {
                trimKeepPaths.add(imagePath);
            }
        }
    }

    public final void collectMyIconPaths() {
        Set<Uri> uris = IconUtils.collectIconUris(workspace);
        for (Uri uri : uris) {
            ImageData imageData = dataStore.findImageByUri(uri.toString());
            if (imageData == null) {
                continue;
            }
            String imagePath = imageData.getData();
            String thumbPath = imageData.getThumb();
            if (imagePath != null) {
                trimKeepPaths.add(imagePath);
            }
            // Both the full image and its thumbnail are kept for each myicon found in the
            // workspace.
            if (thumbPath != null) {
                trimKeepPaths.add(thumbPath);
            }
        }
    }

    @Override
    public int getMaxRemoveCountAtOne() {
        return 200;
    }

    @Override
    public int compareFiles(File lhs, File rhs) {
        if (lhs.lastModified() == rhs.lastModified()) {
            return 0;
        }
        // Older files sort first, e.g. a lastModified of 100 against 200 gives -1.
        return lhs.lastModified() < rhs.lastModified() ? -1 : 1;
    }
}
