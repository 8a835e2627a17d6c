/*
 * Static file helpers: a channel-based copy of one file, recursive copy and delete of directory
 * trees, splitting names at dots, and unique temp files under a folder in the app cache directory.
 * Failures are logged or ignored rather than thrown, and the copy and delete helpers return
 * nothing that signals success.
 */
package com.quabevik.common.util.file;

import android.content.Context;

import logging.ErrorLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.UUID;

public abstract class FileUtils {
    private static final String GLOBAL_TEMP_DIR = "global_temp_files";

    public static void copyFile(File src, File dst) {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inputStream = new FileInputStream(src);
            outputStream = new FileOutputStream(dst);
            inChannel = inputStream.getChannel();
            outChannel = outputStream.getChannel();
            // Copies the whole source from offset 0. An exception from opening or transferring is
            // logged, and the finally block then closes everything, ignoring close errors.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        } finally {
            if (outChannel != null) {
                try {
                    outChannel.close();
                } catch (IOException igonre) {
                }
            }
            if (inChannel != null) {
                try {
                    inChannel.close();
                } catch (IOException igonre) {
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignore) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    public static void copyFilesRecursive(File src, File dest) {
        if (src.isDirectory()) {
            File[] listFiles = src.listFiles();
            if (listFiles == null) {
                return;
            }
            // A directory is copied as a child named after itself. Copying /a/b, which holds
            // c.txt, into /x gives /x/b/c.txt. An empty source directory creates nothing, because
            // folders are made only when a file is copied into them.
            File childDest = new File(dest, src.getName());
            for (File child : listFiles) {
                copyFilesRecursive(new File(src, child.getName()), childDest);
            }
        } else if (src.exists()) {
            dest.mkdirs();
            File temp = new File(dest, src.getName());
            copyFile(src, temp);
        }
    }

    public static void deleteFile(File file) {
        if (file == null) {
            return;
        }

        // Children are deleted first, so the directory is empty when renameAndDelete reaches it.
        // If the listing returns null, the directory and its contents stay in place.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null) {
                return;
            }
            for (File child : files) {
                deleteFile(child);
            }
        }

        renameAndDelete(file);
    }

    public static String getBaseName(String filename) {
        if (filename != null) {
            // Splits at every dot. "photo.tar.gz" gives the base "photo", and getExtensionName
            // gives "tar". A name without a dot is its own base and has a null extension.
            final String[] split = filename.split("\\.");
            if (split.length > 0) {
                return split[0];
            }
        }
        return null;
    }

    public static String getExtensionName(String filename) {
        if (filename != null) {
            final String[] split = filename.split("\\.");
            if (split.length > 1) {
                return split[1];
            }
        }
        return null;
    }

    public static File getNewGlobalTempFile(Context context) {
        File globalTempDir = new File(context.getCacheDir(), GLOBAL_TEMP_DIR);
        if (!globalTempDir.exists()) {
            globalTempDir.mkdir();
        }
        File file;
        // Draws random UUID names until one is free. The file is only named here, not created.
        while (true) {
            file = new File(globalTempDir, UUID.randomUUID().toString());
            if (!file.exists()) {
                break;
            }
        }
        return file;
    }

    public static void clearGlobalTempFiles(Context context) {
        deleteFile(new File(context.getCacheDir(), GLOBAL_TEMP_DIR));
    }

    public static void clearGlobalFiles(final Context context, final String filename) {
        deleteFile(new File(context.getCacheDir(), filename));
    }

    private static boolean renameAndDelete(File file) {
        // Appends the current milliseconds to the path, then deletes the renamed path. The
        // renameTo result is ignored, so if the rename fails, delete returns false and the
        // original file remains.
        File renamed = new File(file.getAbsolutePath() + System.currentTimeMillis());
        file.renameTo(renamed);
        return renamed.delete();
    }
}
