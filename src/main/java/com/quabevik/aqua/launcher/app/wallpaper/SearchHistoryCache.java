/*
 * Keeps up to five recent search keywords, newest first, in a process-wide singleton stored as a
 * JSON string array in the app cache directory. The constructor starts a background load, and the
 * methods that read or edit the list hold the instance lock and wait in awaitLoadedLocked until
 * that load sets dataLoaded. Each edit then passes a copy of the list to startWriteDisk, which
 * writes it on the general executor under the separate writeLock.
 */
package com.quabevik.aqua.launcher.app.wallpaper;

import android.content.Context;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.common.util.PrefsHelper;
import com.quabevik.common.util.ThreadPoolManager;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SearchHistoryCache {
    private static final int MAX_HISTORY_COUNT = 5;
    private static final String INFO_FILE_NAME = "search_history.json";
    private static final String CACHE_DIR = "wallpaper_browse";
    /**
     * Preference read and set by the search screen; it defaults to true.
     */
    public static PrefsHelper.BoolKey WALLPAPER_SEARCH_HISTORY_ENABLED = new PrefsHelper.BoolKey("wallpaper_search_history_enabled", true);

    /**
     * Writes lock on this instead of the instance, so callers of the synchronized methods do not
     * wait for disk I/O while writes still never overlap.
     */
    private Object writeLock = new Object();
    private boolean dataLoaded = false;
    private List<String> historyKeywords = new ArrayList<String>();
    
    private static File getCacheFile(Context context) {
        File cacheDir = new File(context.getCacheDir(), CACHE_DIR);
        if (!cacheDir.exists())
            cacheDir.mkdirs();

        File infoFile = new File(cacheDir, INFO_FILE_NAME);
        return infoFile;
    }

    private static SearchHistoryCache singletonInstance = null;
    public static SearchHistoryCache getInstance() {
        if (singletonInstance == null) {
            synchronized (SearchHistoryCache.class) {
                if (singletonInstance == null)
                    singletonInstance = new SearchHistoryCache();
            }
        }
        return singletonInstance;
    }

    private SearchHistoryCache() {
        refreshCacheFromDisk();
    }

    public synchronized void addKeyword(String keyword) {
        awaitLoadedLocked();

        // A repeat moves to the front instead of appearing twice: [a, b, c] plus c gives [c, a,
        // b], and a full [a, b, c, d, e] plus f gives [f, a, b, c, d].
        if (historyKeywords.contains(keyword))
            historyKeywords.remove(keyword);

        historyKeywords.add(0, keyword);
        if( historyKeywords.size() > MAX_HISTORY_COUNT){
            for (int i = historyKeywords.size()-1; i >= MAX_HISTORY_COUNT; i--) {
                historyKeywords.remove(i);
            }
        }
        startWriteDisk();
    }

    public synchronized void removeKeyword(String keyword) {
        awaitLoadedLocked();

        historyKeywords.remove(keyword);
        startWriteDisk();
    }

    public synchronized void removeAllKeyword() {
        awaitLoadedLocked();

        historyKeywords.clear();
        startWriteDisk();
    }

    public synchronized List<String> getHistoryKeywords() {
        awaitLoadedLocked();
        return new ArrayList<String>(this.historyKeywords);
    }

    public synchronized void refreshCacheFromDisk() {
        startLoadFromDisk();
    }

    /**
     * Needs the instance monitor held; wait releases it so the loader can run, and interrupts are
     * ignored so it returns only once loading is done.
     */
    private void awaitLoadedLocked() {
        while (!dataLoaded) {
            try {
                wait();
            } catch (InterruptedException e) {}
        }
    }

    private void startLoadFromDisk() {
        synchronized (this) {
            // Cleared before queuing so calls in between block rather than reading the old list.
            dataLoaded = false;
        }
        ThreadPoolManager.getGeneralExecutor().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (SearchHistoryCache.this) {
                    try {
                        // Clearing first makes a refresh replace the list instead of appending.
                        historyKeywords.clear();
                        loadInfoFromDiskLocked();
                    } catch(Exception e){
                        e.printStackTrace();
                    } finally {
                        // In finally so waiters wake even if loading throws.
                        dataLoaded = true;
                        SearchHistoryCache.this.notifyAll();
                    }
                }
            }
        });
    }

    private void startWriteDisk() {
        // Copied while the caller holds the instance lock, giving the writer a snapshot unaffected
        // by later edits.
        final List<String> keywords = new ArrayList<String>(historyKeywords);
        ThreadPoolManager.getGeneralExecutor().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (writeLock) {
                    try {
                        writeDiskLocked(keywords);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void loadInfoFromDiskLocked() {
        File cacheFile = getCacheFile(LauncherApplication.getInstance());
        if (cacheFile.exists()) {
            try {
                FileInputStream is = new FileInputStream(cacheFile);
                ObjectMapper mapper = new ObjectMapper();
                String[] values = mapper.readValue(is, String[].class);
                is.close();
                // A missing or unparsable file leaves the list empty.
                if (values != null) {
                    for (String value : values)
                        historyKeywords.add(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void writeDiskLocked(List<String> historyKeywords) {
        File cacheFile = getCacheFile(LauncherApplication.getInstance());

        try {
            // An empty list deletes the file, so the next load finds none.
            if (historyKeywords.isEmpty()) {
                cacheFile.delete();
            } else {
                FileOutputStream os = new FileOutputStream(cacheFile);
                ObjectMapper mapper = new ObjectMapper();
                String[] keywords = new String[historyKeywords.size()];
                keywords = historyKeywords.toArray(keywords);
                mapper.writeValue(os, keywords);
                os.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
