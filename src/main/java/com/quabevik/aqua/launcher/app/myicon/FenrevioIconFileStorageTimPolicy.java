/*
 * Decides which files in the icon storage directory may be deleted when that directory is trimmed.
 * The limits are a 50 MB cap (52,428,800 bytes), a 0.7 trimming ratio and at most 200 removals at
 * once, with files ordered by modification time. onPrepareRemoveFiles takes snapshots of two path
 * lists, one from the workspace and one from the image database. isRemovableFile checks each file
 * against those lists, so the preparation must run first, and again whenever the workspace or the
 * records change.
 */
package com.quabevik.aqua.launcher.app.myicon;

import app.fenrevio.icons.IconUtils;
import app.fenrevio.icons.ImageUris;
import android.net.Uri;

import com.quabevik.aqua.launcher.model.ImageData;
import com.quabevik.aqua.launcher.model.Workspace;
import com.quabevik.aqua.launcher.model.dao.ImageDataDao;
import com.quabevik.common.util.file.FileStorageTrimPolicy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class FenrevioIconFileStorageTimPolicy implements FileStorageTrimPolicy {
    public static final long STORAGE_MAX_SIZE = 50 * 1024 * 1024;
    public static final float TRIMMING_RATIO = 0.7f;
    public static final int MAX_REMOVE_COUNT_ATONCE = 200;
    
    /**
     * Paths of the icon and thumbnail files that the workspace's icon URIs refer to; filled by
     * onPrepareRemoveFiles.
     */
    final List<String> usedIconFiles = new ArrayList<String>();
    /**
     * Paths of the data and thumbnail files of preset and user image records, which are kept
     * whether or not the workspace uses them.
     */
    final List<String> localIconPaths = new ArrayList<String>();
    
    private IconManager iconManager;
    private Workspace workspace;
    
    public FenrevioIconFileStorageTimPolicy(IconManager iconManager, Workspace workspace) {
        this.iconManager = iconManager;
        this.workspace = workspace;
    }

    @Override
    public long getStorageMaxSize() {
        return STORAGE_MAX_SIZE;
    }

    @Override
    public float getTrimmingRatio() {
        return TRIMMING_RATIO;
    }

    @Override
    public int getMaxRemoveCountAtOne() {
        return MAX_REMOVE_COUNT_ATONCE;
    }

    @Override
    public long getContentSize(File file) {
        return file.length();
    }

    @Override
    public int compareFiles(File lhs, File rhs) {
        // Older files sort first: lastModified 100 against 200 gives -1, and equal times give 0.
        return lhs.lastModified() == rhs.lastModified() ? 0 : lhs.lastModified() < rhs.lastModified() ? -1 : 1;
    }
    
    @Override
    public void onPrepareRemoveFiles() {
        // Both lists are cleared first, so a repeated preparation does not keep paths from an
        // earlier workspace.
        usedIconFiles.clear();
        localIconPaths.clear();

        Set<Uri> usedIconUris = IconUtils.collectIconUris(workspace);
        for (Uri uri : usedIconUris) {
            ImageData imageData = iconManager.getImageData(uri.toString());
            String iconPath = imageData.getData();
            String thumbPath = imageData.getThumb();
            if (iconPath != null)
                usedIconFiles.add(iconPath);
            if (thumbPath != null)
                usedIconFiles.add(thumbPath);
        }
        
        ImageDataDao imageDataDao = iconManager.getImageDataDao();
        List<ImageData> imageDataPool = new ArrayList<ImageData>();
        imageDataPool.addAll(imageDataDao.findByTypes(ImageUris.presetType, "image"));
        imageDataPool.addAll(imageDataDao.findByTypes(ImageUris.userType, "image"));
        for (ImageData imageData : imageDataPool) {
            localIconPaths.add(imageData.getData());
            localIconPaths.add(imageData.getThumb());
        }
    }
    
    @Override
    public boolean isRemovableFile(File file) {
        String path = file.getAbsolutePath();
        // A file is removable only when it is in neither list; for example, a file used only by a
        // preset image record is kept even if no shortcut uses it.
        boolean notUsedForShortcut = !usedIconFiles.contains(path);
        boolean usedForLocalIcon = localIconPaths.contains(path);
        
        // do not remove files used by a local icon.
        return notUsedForShortcut && !usedForLocalIcon; 
    }
    
    /**
     * The return value of delete is ignored, so a file that cannot be removed is skipped without
     * notice.
     */
    public void deleteFiles(List<File> pooledFiles) {
        for (File file : pooledFiles)
            file.delete();
    }
    
}
