/*
 * Default trim policy for FileStorageTrimmer. Any file may be removed, and the least recently
 * modified go first. A directory counts as the total size of all files beneath it. Trimming starts
 * above 20 MiB (20,971,520 bytes), aims for 70% of that, and removes at most 200 entries per pass.
 */
package com.quabevik.common.util.file;

import java.io.File;

public class DefaultFileStorageTimPolicy implements FileStorageTrimPolicy {
    public static final float TRIMMING_RATIO = 0.7f;
    public static final long STORAGE_MAX_SIZE = 20 * 1024 * 1024;
    public static final int MAX_REMOVE_COUNT_AT_ONCE = 200;

    @Override
    public boolean isRemovableFile(File file) {
        return true;
    }

    @Override
    public int compareFiles(File f1, File f2) {
        // Orders by ascending lastModified, so sorting puts the oldest file first. Equal times
        // compare as 0.
        if (f1.lastModified() == f2.lastModified()) {
            return 0;
        }
        return (f1.lastModified() < f2.lastModified()) ? -1 : 1;
    }

    @Override
    public void onPrepareRemoveFiles() {
    }

    @Override
    public long getContentSize(File file) {
        if (file.isDirectory()) {
            return getFolderContentSize(file);
        }
        return file.length();
    }

    @Override
    public float getTrimmingRatio() {
        return TRIMMING_RATIO;
    }

    @Override
    public long getStorageMaxSize() {
        return STORAGE_MAX_SIZE;
    }

    @Override
    public int getMaxRemoveCountAtOne() {
        return MAX_REMOVE_COUNT_AT_ONCE;
    }

    /**
     * Sums file lengths recursively. A directory whose listing returns null adds 0.
     */
    private long getFolderContentSize(File file) {
        final File[] listFiles = file.listFiles();
        long fileSize = 0;
        if (listFiles != null) {
            for (File f : listFiles) {
                if (f.isDirectory()) {
                    fileSize += getFolderContentSize(f);
                } else {
                    fileSize += f.length();
                }
            }
        }
        return fileSize;
    }
}
