/*
 * Keeps a directory under a size limit given by a FileStorageTrimPolicy. trimStorageIfNeeds locks
 * on the directory's absolute path and reads the entry count and total size from an XML log inside
 * the directory, recounting only when the count has changed. If the total exceeds the limit, it
 * deletes entries in the policy's order until the removed size reaches the total minus limit ×
 * ratio, or the per-pass count cap is hit. Any failure during a pass is logged as a warning and
 * ends that pass.
 */
package com.quabevik.common.util.file;

import com.quabevik.common.util.TimberLog;

import logging.ErrorLogger;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;

import org.simpleframework.xml.convert.ConvertException;
import org.simpleframework.xml.core.PersistenceException;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.NodeException;
import org.xmlpull.v1.XmlPullParserException;

public class FileStorageTrimmer {
    private static final String TAG = "FileStorageTrimmer";


    /**
     * The log is left out of the deletion candidates but still counted by getStorageUsedLog.
     */
    private static final String LOG_FILENAME = ".file_storage_log";
    public static final float DEFAULT_TRIMMING_RATIO = 0.7f;
    public static final long DEFAULT_STORAGE_MAX_SIZE = 20 * 1024 * 1024;
    public static final int DEFAULT_MAX_REMOVE_COUNT_AT_ONCE = 200;

    private static final boolean DEBUG = true;

    private final File targetDir;
    private final long storageMaxSize;
    private final float trimmingRatio;
    private final int maxRemoveCountAtOnce;
    private final FileStorageTrimPolicy trimPolicy;

    /**
     * Entries are added and never removed, so every trimmer for the same absolute path shares one
     * lock object.
     */
    private static final Map<String, Object> lockObjects = new HashMap<>();

    private Object getLockObject(String key) {
        synchronized(FileStorageTrimmer.class) {
            Object lockObject = lockObjects.get(key);
            if (lockObject == null) {
                lockObject = new Object();
                lockObjects.put(key, lockObject);
            }
            return lockObject;
        }
    }

    /**
     * The limits are read from the policy once here and not asked for again.
     */
    public FileStorageTrimmer(File targetDir, FileStorageTrimPolicy trimPolicy) {
        this.targetDir = targetDir;
        this.storageMaxSize = trimPolicy.getStorageMaxSize();
        this.trimmingRatio = trimPolicy.getTrimmingRatio();
        this.maxRemoveCountAtOnce = trimPolicy.getMaxRemoveCountAtOne();
        this.trimPolicy = trimPolicy;
    }

    /**
     * Removes targetDir itself along with its contents and the log. It does not take the per-path
     * lock.
     */
    public void clear() {
        FileUtils.deleteFile(targetDir);
    }

    public void trimStorageIfNeeds() {
        synchronized (getLockObject(targetDir.getAbsolutePath())) {
            try {
                final long thresholdSize = storageMaxSize;
                // With the default policy, 20,971,520 × 0.7 gives 14,680,064 bytes, the size a
                // pass trims toward.
                final long trimmingSize = (long) (thresholdSize * trimmingRatio);

                StorageLog storageLog = getStorageUsedLog();
                TimberLog.d(TAG, "checked storage log : " + storageLog);
                // The comparison is strict, so a total equal to the limit triggers nothing.
                if (thresholdSize < storageLog.getWholeFileSize()) {
                    long startTime = System.currentTimeMillis();
                    TimberLog.d(TAG, "Start trimming...threshold size : " + thresholdSize);

                    deleteLowPriorityFiles(storageLog, trimmingSize);

                    // Besides logging, this call recounts the directory and rewrites the log when
                    // the deletions changed the entry count.
                    TimberLog.d(TAG, "Updated storage log : " + getStorageUsedLog());
                    TimberLog.d(
                            TAG,
                            "Trim execute time is : " + (System.currentTimeMillis() - startTime)
                                    + "ms"
                    );
                }
            } catch (Exception e) {
                // This catches the IllegalArgumentException from getRemovableFiles and any log
                // read or write failure; none of them is rethrown.
                TimberLog.w(TAG, "Error occurred while trimming : ", e);
            }
        }
    }

    private void deleteLowPriorityFiles(StorageLog storageLog, long trimmingSize) {
        // For example, a total of 25,000,000 under the default policy gives 25,000,000 −
        // 14,680,064 = 10,319,936 bytes to remove.
        long removeFileSize = storageLog.getWholeFileSize() - trimmingSize;
        List<File> removedFiles = getRemovableFiles(removeFileSize);
        if (removedFiles == null || removedFiles.isEmpty()) {
            TimberLog.d(TAG, "There is no removable icons, so we can't do anything");
            return;
        }

        for (File removedFile : removedFiles) {
            FileUtils.deleteFile(removedFile);
        }
    }

    private List<File> getRemovableFiles(long removeFileSize) {
        if (removeFileSize <= 0) {
            throw new IllegalArgumentException("remove size is not valid");
        }
        FileFilter ff = f -> !f.getName().equals(LOG_FILENAME);
        File[] listFiles = targetDir.listFiles(ff);
        if (listFiles == null) {
            return null;
        }
        Arrays.sort(listFiles, (file0, file1) -> trimPolicy.compareFiles(file0, file1));

        List<File> removedFiles = new ArrayList<>();
        long removedFileSize = 0;

        trimPolicy.onPrepareRemoveFiles();
        for (File f : listFiles) {
            if (trimPolicy.isRemovableFile(f)) {
                // The target is checked before a file is added, so the last file taken can push
                // past it. With a target of 100 and files of 60 and 60, both are taken and 120
                // bytes are removed.
                if (removedFileSize >= removeFileSize) {
                    break;
                }
                removedFileSize += trimPolicy.getContentSize(f);
                removedFiles.add(f);

                // Ends the pass at the count cap even if the target is not met. A later call
                // continues the trimming.
                if (removedFiles.size() >= maxRemoveCountAtOnce) {
                    break;
                }
            }
        }
        return removedFiles;
    }

    private File getStorageLogFile() {
        return new File(targetDir, LOG_FILENAME);
    }

    private StorageLog getStorageUsedLog() throws Exception {
        StorageLog storageLog = readStorageLog();
        // The listing is unfiltered, so the log file counts toward both the entry count and the
        // size.
        File[] listFiles = targetDir.listFiles();

        int fileCount = 0;
        long wholeFileSize = 0;
        if (listFiles != null && listFiles.length > 0) {
            fileCount = listFiles.length;
            // The total is recomputed only when the entry count differs from the stored one;
            // otherwise the stored total is returned unchanged.
            if (storageLog.getFileCount() != fileCount) {
                for (File f : listFiles) {
                    wholeFileSize += trimPolicy.getContentSize(f);
                }
            }
        }
        // An empty or unlistable directory has a count of 0. A log that stored a nonzero count is
        // reset to 0 entries and 0 bytes, then rewritten.
        if (storageLog.getFileCount() != fileCount) {
            storageLog.setFileCount(fileCount);
            storageLog.setWholeFileSize(wholeFileSize);
            writeStorageLog(storageLog);
        }
        return storageLog;
    }

    private StorageLog readStorageLog() {
        File storageLogFile = getStorageLogFile();
        // A missing or unparsable log yields a fresh StorageLog with a count of 0, so any
        // non-empty directory gets recounted. Parse errors go to ErrorLogger.
        if (storageLogFile.exists()) {
            try (FileInputStream fileInputStream = new FileInputStream(storageLogFile)) {
                Persister persister = new Persister();
                return persister.read(StorageLog.class, fileInputStream);
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }
        return new StorageLog();
    }

    private void writeStorageLog(StorageLog storageLog)
            throws Exception {
        // Persister.write declares Exception.
        File storageLogFile = getStorageLogFile();

        // Overwrites the log with storageLog's XML form. Failures propagate to trimStorageIfNeeds.
        try (FileOutputStream fileOutputStream = new FileOutputStream(storageLogFile)) {
            Persister persister = new Persister();
            persister.write(storageLog, fileOutputStream);
        }
    }
}
