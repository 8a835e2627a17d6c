package com.quabevik.aqua.launcher.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quabevik.common.util.PrefsHelper;

import java.util.ArrayList;

/**
 * The workspace display options (the later form of WorkspaceDisplayOptions). Flags name which
 * option changed: 1 status bar (showIcons), 2 indicator (showLabels), 4 dock (autoRotate),
 * 8 label (fullscreen), 16 cycle (compactMode), 32 display mode (rowCount), 64 icon style
 * (themeName), 128 label shadow (lockLayout), 256 label color (columnCount). Setters change fields
 * only; listeners hear of changes through scheduleInitialPost() or scheduleNotify().
 */
public class AppSettingsState {
    public static final int FLAG_ALL = -1;

    public boolean showIcons;
    public boolean showLabels;
    public boolean autoRotate;
    public boolean fullscreen;
    public boolean compactMode;
    public int rowCount;
    public String themeName;
    public boolean lockLayout;
    public int columnCount;
    // The status-bar transparency option makes the status and navigation bars translucent together
    // (LauncherUtils); read only, so it has no change flag.
    public boolean navigationBarTransparent;

    public final Notifier notifier = new Notifier();
    public boolean mainPostPending;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable mainPostRunnable = new Runnable() {
        @Override
        public void run() {
            notifier.dispatch();
            // Cleared after dispatch, so a later change can post again.
            mainPostPending = false;
        }
    };

    private final Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            notifier.dispatch();
        }
    };

    public AppSettingsState() {
    }

    public AppSettingsState(AppSettingsState src) {
        copyFrom(src);
    }

    /**
     * Copies option values only; listeners stay and nothing is sent.
     */
    public void copyFrom(AppSettingsState src) {
        showIcons = src.showIcons;
        showLabels = src.showLabels;
        autoRotate = src.autoRotate;
        fullscreen = src.fullscreen;
        compactMode = src.compactMode;
        rowCount = src.rowCount;
        themeName = src.themeName;
        lockLayout = src.lockLayout;
        columnCount = src.columnCount;
        navigationBarTransparent = src.navigationBarTransparent;
    }

    public void setShowIcons(boolean value) {
        showIcons = value;
    }

    public void setShowLabels(boolean value) {
        showLabels = value;
    }

    public void setAutoRotate(boolean value) {
        autoRotate = value;
    }

    public void setFullscreen(boolean value) {
        fullscreen = value;
    }

    public void setCompactMode(boolean value) {
        compactMode = value;
    }

    public void setRowCount(int value) {
        rowCount = value;
    }

    public void setThemeName(String value) {
        themeName = value;
    }

    public boolean hasThemeName() {
        return !TextUtils.isEmpty(themeName);
    }

    public void addListener(FilteredListener listener) {
        notifier.add(listener);
    }

    public void removeListener(FilteredListener listener) {
        notifier.remove(listener);
    }

    /**
     * Coalesces calls into one post on the main looper; calls while a post is pending return.
     */
    public void scheduleInitialPost() {
        if (mainPostPending) return;
        handler.post(mainPostRunnable);
        mainPostPending = true;
    }

    /**
     * Removing before posting merges a burst of preference changes into one notification.
     */
    public void scheduleNotify() {
        handler.removeCallbacks(notifyRunnable);
        handler.post(notifyRunnable);
    }

    /**
     * Goes through the setters, so listeners are not told.
     */
    public void loadPrefs(Context context) {
        setShowIcons(HomePrefs.WORKSPACE_DISPLAY_OPTION_STATUSBAR.getValue(context));
        setShowLabels(HomePrefs.WORKSPACE_DISPLAY_OPTION_INDICATOR.getValue(context));
        setAutoRotate(HomePrefs.WORKSPACE_DISPLAY_OPTION_DOCK.getValue(context));
        setFullscreen(HomePrefs.WORKSPACE_DISPLAY_OPTION_LABEL.getValue(context));
        setCompactMode(HomePrefs.WORKSPACE_DISPLAY_OPTION_CYCLE.getValue(context));
        setRowCount(HomePrefs.WORKSPACE_DISPLAY_OPTION_DISPLAY_MODE.getValue(context));
        setThemeName(HomePrefs.WORKSPACE_DISPLAY_OPTION_ICONSTYLE.getValue(context));
        lockLayout = HomePrefs.WORKSPACE_DISPLAY_OPTION_LABEL_SHADOW.getValue(context);
        columnCount = HomePrefs.WORKSPACE_DISPLAY_OPTION_LABEL_COLOR.getValue(context);
        navigationBarTransparent = HomePrefs.WORKSPACE_DISPLAY_OPTION_STATUSBAR_TRANSPARENCY.getValue(context);
    }

    public void savePrefs(Context context) {
        // Batches the writes; the finally block closes the batch even if a write throws.
        PrefsHelper.beginEdit(context);
        try {
            HomePrefs.WORKSPACE_DISPLAY_OPTION_STATUSBAR.setValue(context, showIcons);
            HomePrefs.WORKSPACE_DISPLAY_OPTION_INDICATOR.setValue(context, showLabels);
            HomePrefs.WORKSPACE_DISPLAY_OPTION_DOCK.setValue(context, autoRotate);
            HomePrefs.WORKSPACE_DISPLAY_OPTION_LABEL.setValue(context, fullscreen);
            HomePrefs.WORKSPACE_DISPLAY_OPTION_CYCLE.setValue(context, compactMode);
            HomePrefs.WORKSPACE_DISPLAY_OPTION_DISPLAY_MODE.setValue(context, rowCount);
            HomePrefs.WORKSPACE_DISPLAY_OPTION_ICONSTYLE.setValue(context, themeName);
            HomePrefs.WORKSPACE_DISPLAY_OPTION_LABEL_SHADOW.setValue(context, lockLayout);
            HomePrefs.WORKSPACE_DISPLAY_OPTION_LABEL_COLOR.setValue(context, columnCount);
        } finally {
            PrefsHelper.endEdit();
        }
    }

    /**
     * Tells listeners which options changed since the last dispatch.
     */
    public class Notifier {
        private final ArrayList<FilteredListener> listeners = new ArrayList<>();
        private AppSettingsState previous;

        synchronized void add(FilteredListener listener) {
            if (!listeners.contains(listener)) listeners.add(listener);
        }

        synchronized void remove(FilteredListener listener) {
            listeners.remove(listener);
        }

        /**
         * The first dispatch reports FLAG_ALL; later ones only the options that differ from the
         * previous snapshot. Listeners run last-added first on a copy of the list, so they may add
         * or remove listeners while running.
         */
        public void dispatch() {
            ArrayList<FilteredListener> copy;
            int flags;
            synchronized (this) {
                copy = new ArrayList<>(listeners);
                flags = changedFlags();
            }
            for (int i = copy.size() - 1; i >= 0; i--) {
                FilteredListener listener = copy.get(i);
                if ((flags & listener.mask) != 0 || listener.mask == FLAG_ALL) {
                    listener.onChanged(flags);
                }
            }
        }

        private int changedFlags() {
            AppSettingsState cur = AppSettingsState.this;
            int flags = 0;
            if (previous == null) {
                previous = new AppSettingsState();
                flags = FLAG_ALL;
            } else {
                if (previous.showIcons != cur.showIcons) flags |= 1;
                if (previous.showLabels != cur.showLabels) flags |= 2;
                if (previous.autoRotate != cur.autoRotate) flags |= 4;
                if (previous.fullscreen != cur.fullscreen) flags |= 8;
                if (previous.compactMode != cur.compactMode) flags |= 16;
                if (previous.rowCount != cur.rowCount) flags |= 32;
                if (!TextUtils.equals(previous.themeName, cur.themeName)) flags |= 64;
                if (previous.lockLayout != cur.lockLayout) flags |= 128;
                if (previous.columnCount != cur.columnCount) flags |= 256;
            }
            previous.copyFrom(cur);
            return flags;
        }
    }

    /**
     * mask is the set of flags this listener wants; FLAG_ALL hears every dispatch.
     */
    public abstract static class FilteredListener {
        public final int mask;

        public FilteredListener(int mask) {
            this.mask = mask;
        }

        public abstract void onChanged(int flags);
    }
}
