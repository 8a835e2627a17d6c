/*
 * Holds a set of launcher display settings, loads them from preferences and saves them back, and
 * tells registered listeners which settings changed. Callers assign a handler and then call
 * scheduleNotify. The posted runnable runs ChangeNotifier.notifyListeners, which compares the
 * current fields against a snapshot taken at the previous notification and builds a bit mask of
 * the differences. Each FilteredListener carries a mask and is called only when a changed bit
 * overlaps it, or when its mask is -1. The listener list lives in the shared notifier and is
 * guarded by locking on that notifier.
 */
package com.quabevik.aqua.launcher.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.room.s_2;
import app.maintain.MaintenanceScheduler;
import com.quabevik.common.util.PrefsHelper;

import java.util.ArrayList;

public class FenreVioView {
    /**
     * Its monitor guards both the listener list and the change snapshot, and it is shared by
     * addListener, removeListener and notifyListeners.
     */
    public final ChangeNotifier notifier = new ChangeNotifier();
    /**
     * This is the target for scheduleNotify, which does nothing while it is null, so it must be
     * assigned before any notification is wanted.
     */
    public Handler handler;
    /**
     * Created lazily on the main looper by scheduleInitialPost.
     */
    public Handler mainHandler = null;
    /**
     * Once this is set, later scheduleInitialPost calls post nothing.
     */
    public boolean mainPostPending = false;

    public boolean showIcons;
    public boolean showLabels;
    public boolean fullscreen;
    public boolean autoRotate;
    public boolean compactMode;
    public int rowCount;
    public String themeName;
    public int columnCount;
    public boolean lockLayout;

    public PrefsHelper.OnPrefsChangeListener<Boolean> showIconsListener;
    public PrefsHelper.OnPrefsChangeListener<Integer> columnCountListener;
    public PrefsHelper.OnPrefsChangeListener<String> themeNameListener;

    /**
     * Drops any further queued copies of itself, then notifies, so a burst of requests yields one
     * notification.
     */
    public Runnable notifyRunnable = new Runnable() {
        public void run() {
            if (handler != null)
                handler.removeCallbacks(this);
            FenreVioView.this.notifier.notifyListeners();
        }
    };

    public FenreVioView() {
    }

    /**
     * Copies only the settings fields. The new object gets its own empty notifier and no handlers,
     * so its first notification reports -1.
     */
    public FenreVioView(FenreVioView other) {
        copyFrom(other);
    }

    public boolean hasThemeName() {
        return themeName != null;
    }

    /**
     * Posts at most once per instance, because the main handler is created on the first call and
     * the pending flag blocks repeat posts.
     */
    public void scheduleInitialPost() {
        if (mainHandler == null) {
            Handler h = new Handler(Looper.getMainLooper());
            mainHandler = h;
        }
        if (mainPostPending) {
            return;
        }
        mainHandler.post(new s_2(this, 4));
        mainPostPending = true;
    };

    /**
     * Removing before posting keeps at most one notifyRunnable queued, so several changes made
     * before the handler runs collapse into a single notification.
     */
    public final void scheduleNotify() {
        if (handler == null) {
            return;
        }
        handler.removeCallbacks(notifyRunnable);
        handler.post(notifyRunnable);
    }

    /**
     * Copies the nine settings without touching handlers, listeners or the change snapshot, so the
     * next notification compares the copied values against whatever the notifier last saw.
     */
    public void copyFrom(FenreVioView other) {
        showIcons = other.showIcons;
        showLabels = other.showLabels;
        autoRotate = other.autoRotate;
        fullscreen = other.fullscreen;
        compactMode = other.compactMode;
        rowCount = other.rowCount;
        themeName = other.themeName;
        columnCount = other.columnCount;
        lockLayout = other.lockLayout;
    }

    /**
     * The pairing of keys to fields here must match savePrefs. Loading does not schedule a
     * notification, so callers call scheduleNotify afterwards.
     */
    public void loadPrefs(Context context) {
        setShowIcons(LauncherPrefsKeys.shortcutLabelVisible.getValue(context));
        setShowLabels(LauncherPrefsKeys.shortcutLabelDropShadow.getValue(context));
        setAutoRotate(LauncherPrefsKeys.shortcutLabelScrolling.getValue(context));
        setFullscreen(LauncherPrefsKeys.shortcutLabelCentered.getValue(context));
        setCompactMode(LauncherPrefsKeys.iconSizeUseCycling.getValue(context));
        setRowCount(LauncherPrefsKeys.iconSizeRows.getValue(context));
        setThemeName(LauncherPrefsKeys.gridSizeIconPack.getValue(context));
        // Assigned directly rather than through a setter, which gives the same result because the
        // setters only store the value.
        columnCount = LauncherPrefsKeys.gridSizeColumns.getValue(context);
        lockLayout = LauncherPrefsKeys.lockDesktop.getValue(context);
    }

    public void savePrefs(Context context) {
        PrefsHelper.beginEdit(context);
        // The finally block ends the PrefsHelper edit even when a write or
        // MaintenanceScheduler.runAll throws.
        try {
            LauncherPrefsKeys.shortcutLabelVisible.setValue(context, showIcons);
            LauncherPrefsKeys.shortcutLabelDropShadow.setValue(context, showLabels);
            LauncherPrefsKeys.shortcutLabelScrolling.setValue(context, autoRotate);
            LauncherPrefsKeys.shortcutLabelCentered.setValue(context, fullscreen);
            LauncherPrefsKeys.iconSizeUseCycling.setValue(context, compactMode);
            LauncherPrefsKeys.iconSizeRows.setValue(context, rowCount);
            LauncherPrefsKeys.gridSizeIconPack.setValue(context, themeName);
            LauncherPrefsKeys.gridSizeColumns.setValue(context, columnCount);
            LauncherPrefsKeys.lockDesktop.setValue(context, lockLayout);

            // Runs inside the edit, after all nine values are written.
            MaintenanceScheduler.runAll(context);
        } finally {
            PrefsHelper.endEdit();
        }
    }

    /**
     * Matching is by identity because FilteredListener.equals compares references. Registering the
     * same instance twice keeps one entry, while two distinct instances are both kept.
     */
    public void addListener(FilteredListener listener) {
        synchronized (notifier) {
            if (!notifier.listeners.contains(listener)) {
                notifier.listeners.add(listener);
            }
        }
    }

    public void removeListener(FilteredListener listener) {
        synchronized (notifier) {
            notifier.listeners.remove(listener);
        }
    }

    /**
     * It is an inner class, so it reads the enclosing object's settings fields directly.
     */
    public class ChangeNotifier {
        /**
         * Stays true until the first computeChanges call, which fills the snapshot instead of
         * comparing against it.
         */
        public boolean initialized = true;
        public ArrayList<FilteredListener> listeners = new ArrayList<>();

        public boolean lastShowIcons;
        public boolean lastShowLabels;
        public boolean lastAutoRotate;
        public boolean lastFullscreen;
        public boolean lastCompactMode;
        public int lastRowCount = -1;
        public String lastThemeName;
        public int lastColumnCount;
        public boolean lastLockLayout;

        // Returns a bit mask of the fields changed since the last call; the first call reports -1 (everything).
        public final int computeChanges() {
            int changes = 0;
            // On the first call the snapshot is taken and -1 is returned. Because -1 has every bit
            // set, every listener with a nonzero mask matches.
            if (initialized) {
                lastShowIcons = showIcons;
                lastShowLabels = showLabels;
                lastAutoRotate = autoRotate;
                lastFullscreen = fullscreen;
                lastCompactMode = compactMode;
                lastRowCount = rowCount;
                lastThemeName = themeName;
                lastColumnCount = columnCount;
                lastLockLayout = lockLayout;
                initialized = false;
                return -1;
            } else {
                if (lastShowIcons != showIcons) {
                    lastShowIcons = showIcons;
                    changes |= 0x1;
                }
                if (lastShowLabels != showLabels) {
                    lastShowLabels = showLabels;
                    changes |= 0x2;
                }
                if (lastAutoRotate != autoRotate) {
                    lastAutoRotate = autoRotate;
                    changes |= 0x4;
                }
                if (lastFullscreen != fullscreen) {
                    lastFullscreen = fullscreen;
                    changes |= 0x8;
                }
                if (lastCompactMode != compactMode) {
                    lastCompactMode = compactMode;
                    changes |= 0x10;
                }
                if (lastRowCount != rowCount) {
                    lastRowCount = rowCount;
                    changes |= 0x20;
                }
                // TextUtils.equals treats two nulls as equal, so a name that stays null counts as
                // no change.
                if (!TextUtils.equals(lastThemeName, themeName)) {
                    lastThemeName = themeName;
                    changes |= 0x40;
                }
                if (lastLockLayout != lockLayout) {
                    lastLockLayout = lockLayout;
                    changes |= 0x80;
                }
                // Column count owns the highest bit, 0x100, even though it is checked last. The
                // bit values come from these constants, not from the field order.
                if (lastColumnCount != columnCount) {
                    lastColumnCount = columnCount;
                    changes |= 0x100;
                }
                // For example, rowCount going from 4 to 5 plus a new theme name gives 0x20 | 0x40
                // = 0x60. A listener with mask 0x20 is called and receives 0x60. A result of 0
                // means nothing changed.
                return changes;
            }
        }

        public void notifyListeners() {
            ArrayList<FilteredListener> invokingListeners;
            int changes;
            // The list copy and the change computation happen under the same lock as addListener
            // and removeListener. Listeners are then called outside the lock, so they can add or
            // remove listeners without affecting this pass.
            synchronized (this) {
                invokingListeners = new ArrayList<>(listeners);
                changes = computeChanges();
            }
            // Walks the snapshot from the most recently added listener to the first.
            for (int i = invokingListeners.size() - 1; i >= 0; i--) {
                int mask = invokingListeners.get(i).mask;
                // A listener with mask 0 is never called. One with mask -1 is called on every
                // notification, even when changes is 0.
                if (((changes & mask) > 0 || mask == -1)) {
                    invokingListeners.get(i).onChanged(changes);
                }
            }
        }
    }

    public interface ChangeCallback {
        void onChanged(int changes);
    }

    /**
     * Holds the change bits this listener cares about, and subclasses supply onChanged.
     */
    public static abstract class FilteredListener implements ChangeCallback {
        public int mask;

        public FilteredListener(int changeMask) {
            mask = changeMask;
        }

        /**
         * Reference equality makes the list's contains and remove match only this exact instance.
         */
        public boolean equals(Object filteredListener) {
            return this == filteredListener;
        }
    }

    /**
     * The setters only store the value and none of them schedules a notification, so callers must
     * call scheduleNotify after changing settings.
     */
    public void setShowLabels(boolean showLabels) {
        if (this.showLabels == showLabels) {
            return;
        }
        this.showLabels = showLabels;
    }

    public void setShowIcons(boolean showIcons) {
        if (this.showIcons == showIcons) {
            return;
        }
        this.showIcons = showIcons;
    }

    public void setFullscreen(boolean fullscreen) {
        if (this.fullscreen == fullscreen) {
            return;
        }
        this.fullscreen = fullscreen;
    }

    public void setRowCount(int rowCount) {
        if (this.rowCount == rowCount) {
            return;
        }
        this.rowCount = rowCount;
    }

    public void setAutoRotate(boolean autoRotate) {
        if (this.autoRotate == autoRotate) {
            return;
        }
        this.autoRotate = autoRotate;
    }

    public void setCompactMode(boolean compactMode) {
        if (this.compactMode == compactMode) {
            return;
        }
        this.compactMode = compactMode;
    }

    public void setThemeName(String themeName) {
        if (TextUtils.equals(this.themeName, themeName)) {
            return;
        }
        this.themeName = themeName;
    }
}
