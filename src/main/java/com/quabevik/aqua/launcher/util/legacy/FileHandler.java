package com.quabevik.aqua.launcher.util.legacy;

import com.quabevik.common.util.file.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * File helpers of the backup, theme export and icon code: folders for files about to be written,
 * copies, and deleting folders (optionally keeping some files).
 */
public final class FileHandler {
    private FileHandler() {
    }

    /** Makes the folders the file will be written into. */
    public static void makeDirectoryOnFilename(File file) {
        File dir = file.getParentFile();
        if (dir != null) dir.mkdirs();
    }

    public static void makeDirectoryOnFilename(String path) {
        makeDirectoryOnFilename(new File(path));
    }

    /** Copies src to dst (errors are logged; dst may then be partial). */
    public static void copy(File src, File dst) {
        makeDirectoryOnFilename(dst);
        FileUtils.copyFile(src, dst);
    }

    /** Deletes the folder with everything in it. */
    public static void deleteFolder(File dir) {
        FileUtils.deleteFile(dir);
    }

    /**
     * Deletes everything in the folder except the files whose names start with one of keepNames
     * (a kept database keeps its journal files too), and the folders that still hold kept files.
     */
    public static void deleteFolderIfNeedKeep(File dir, String[] keepNames) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteFolderIfNeedKeep(file, keepNames);
                } else if (!isKept(file.getName(), keepNames)) {
                    file.delete();
                }
            }
        }
        dir.delete();
    }

    private static boolean isKept(String name, String[] keepNames) {
        for (String keep : keepNames) {
            if (name.startsWith(keep)) return true;
        }
        return false;
    }

    /** Creates a new empty file with a name not used yet, as the callback names it. */
    public static File createNewFile(DefaultCreateNewFileCallback callback) throws IOException {
        while (true) {
            File file = callback.nextFile();
            makeDirectoryOnFilename(file);
            if (file.createNewFile()) return file;
        }
    }

    /** Names new files prefix_<random> in the folder. */
    public static class DefaultCreateNewFileCallback {
        private final File dir;
        private final String prefix;

        public DefaultCreateNewFileCallback(File dir, String prefix) {
            this.dir = dir;
            this.prefix = prefix;
        }

        public File nextFile() {
            return new File(dir, prefix + "_" + UUID.randomUUID());
        }
    }
}
