/*
 * Keeps a list of search keywords, read from and written to a JSON array file at
 * wallpaper_browse/search_history.json under the app cache directory. A lazily created shared
 * instance starts a background load when constructed. That task appends the file's entries to
 * history under the instance monitor, sets loaded and notifies waiters. Callers that need the data
 * hold the instance monitor and call awaitLoaded, which waits for that flag. save writes a given
 * list back and deletes the file when the list is empty, so an empty history and a missing file
 * load the same way.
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
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.weltalin.android.saloon.preference.PrefsKey;
import logging.ErrorLogger;

public class SearchHistoryStore {
    public static SearchHistoryStore instance;
    public static PrefsHelper.BoolKey SEARCH_HISTORY_ENABLED = new PrefsHelper.BoolKey(PrefsKey.WALLPAPER_SEARCH_HISTORY_ENABLED, true);

    public Object lock = new Object();
    /**
     * Guarded by the instance monitor: false until the background task has finished load(), then
     * true for the life of the instance.
     */
    public boolean loaded = false;
    /**
     * Filled by load() from the file by appending, so entries already in the list are kept and the
     * file's entries follow them.
     */
    public List<String> history = new ArrayList<>();

    public SearchHistoryStore() {
        synchronized (this) {
            synchronized (this) {
                this.loaded = false;
            }
            // Loads the stored history in the background and wakes up waiting threads when done.
            ThreadPoolManager.getGeneralExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Threads waiting on lock are woken before the load starts, not after it.
                    synchronized (lock) {
                        lock.notifyAll();
                    }

                    // The load and the flag update run under the same monitor that awaitLoaded
                    // waits on, so a waiter wakes only after history is fully filled.
                    synchronized (SearchHistoryStore.this) {
                        load();

                        loaded = true;
                        SearchHistoryStore.this.notifyAll();
                    }
                }
            });
        }
    }

    /**
     * Creates the single instance on first call under the class lock; the second null check stops
     * two first callers from each building an instance and starting two loads.
     */
    public static SearchHistoryStore getInstance() {
        if (instance == null) {
            synchronized (SearchHistoryStore.class) {
                if (instance == null) {
                    instance = new SearchHistoryStore();
                }
            }
        }

        return instance;
    }

    /**
     * Only the parent directory is created here; the JSON file itself appears only when save
     * writes a non-empty list.
     */
    public static File getHistoryFile(Context context) {
        final File dir = new File(context.getCacheDir(), "wallpaper_browse");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "search_history.json");
    }

    // Blocks until the history has been loaded; the caller must hold this object's monitor.
    public final void awaitLoaded() {
        // The flag is re-checked after every wake, so only the load task's update ends the wait;
        // an interrupt is reported and the wait resumes instead of returning early.
        while (!loaded) {
            try {
                this.wait();
            } catch (InterruptedException e) {
                ErrorLogger.report(e);
            }
        }
    }

    public final void load() {
        final File historyFile = SearchHistoryStore.getHistoryFile(LauncherApplication.getInstance());
        if (historyFile.exists()) {
            try {
                InputStream in = new FileInputStream(historyFile);

                final ObjectMapper objectMapper = new ObjectMapper();
                // Expects one JSON array of strings; any read or parse error is logged and leaves
                // history unchanged, because addAll runs only after a successful read.
                final String[] keywords = objectMapper.readValue(in, String[].class);
                in.close();

                if (keywords != null) {
                    Collections.addAll(history, keywords);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    public final void save(List<String> history) {
        final File historyFile = SearchHistoryStore.getHistoryFile(LauncherApplication.getInstance());
        try {
            // An empty list removes the file instead of writing an empty array, so the next load
            // finds no file and adds nothing.
            if (history.isEmpty()) {
                historyFile.delete();
            } else {

                OutputStream out = new FileOutputStream(historyFile);

                final ObjectMapper objectMapper = new ObjectMapper();
                // Written as a String array so the file matches the String[].class type that load
                // reads back; FileOutputStream replaces the whole file on each save.
                objectMapper.writeValue(out, history.toArray(new String[history.size()]));
                out.close();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

}
