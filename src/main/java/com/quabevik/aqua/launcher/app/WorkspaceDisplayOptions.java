/*
 * Keeps six workspace display settings (status bar, indicator, dock, label, cycle mode and display
 * mode), moves them to and from HomePrefs, and tells registered observers which settings changed.
 * Setters and loadFromPrefs only change fields; observers hear of a change only when
 * notifyObservers runs, or when a preference listener from startListeningPrefs reacts to a stored
 * change. Each notification compares current values with the snapshot held by WDOObservable and
 * passes a bitmask of the changed settings. Only observers whose subscription mask overlaps that
 * bitmask, or whose mask is FLAG_DISPLAY_OPTION_ALL, are called. The first notification reports
 * FLAG_DISPLAY_OPTION_ALL.
 */
package com.quabevik.aqua.launcher.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quabevik.aqua.launcher.analytics.maintain.MaintainPeriod;
import com.quabevik.aqua.launcher.model.Desktop;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.common.util.PrefsHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class WorkspaceDisplayOptions {
    public static final int DISPLAY_MODE_UNKNOWN = -1;
    public static final int DISPLAY_MODE_DESKTOP = 0;
    public static final int DISPLAY_MODE_PANEL = 1;
    
    /**
     * One bit per setting, so a change mask such as DOCK | LABEL = 4 | 8 = 12 can report several
     * settings at once.
     */
    public static final int FLAG_DISPLAY_OPTION_STATUSBAR = 1;
    public static final int FLAG_DISPLAY_OPTION_INDICATOR = 1 << 1;
    public static final int FLAG_DISPLAY_OPTION_DOCK = 1 << 2;
    public static final int FLAG_DISPLAY_OPTION_LABEL = 1 << 3;
    public static final int FLAG_DISPLAY_OPTION_CYCLE = 1 << 4;
    public static final int FLAG_DISPLAY_OPTION_DISPLAYMODE = 1 << 5;
    /**
     * -1 has every bit set, so ANDing it with any single flag gives that flag back.
     */
    public static final int FLAG_DISPLAY_OPTION_ALL = -1;

    private WDOObservable observable;

    public WorkspaceDisplayOptions() {
        observable = new WDOObservable();
    }

    public WorkspaceDisplayOptions(WorkspaceDisplayOptions src) {
        observable = new WDOObservable();
        set(src);
    }

    /**
     * Copies only the six values; the observer list and the change snapshot stay with this
     * instance, and no observer is notified.
     */
    public void set(WorkspaceDisplayOptions src) {
        this.statusbarShown = src.statusbarShown;
        this.indicatorShown = src.indicatorShown;
        this.dockShown = src.dockShown;
        this.labelShown = src.labelShown;
        this.cycleMode = src.cycleMode;
        this.displayMode = src.displayMode;
    }

    private boolean statusbarShown;
    private boolean indicatorShown;
    private boolean dockShown;
    private boolean labelShown;
    private boolean cycleMode;
    private int displayMode;

    public boolean isStatusbarShown() {
        return statusbarShown;
    }

    public void setStatusbarShown(boolean statusbar) {
        // An unchanged value returns early; either way nothing is notified here, so the caller
        // must trigger notification itself.
        if (this.statusbarShown == statusbar) return;

        this.statusbarShown = statusbar;
    }

    public boolean isIndicatorShown() {
        return indicatorShown;
    }

    public void setIndicatorShown(boolean indicator) {
        if (this.indicatorShown == indicator) return;

        this.indicatorShown = indicator;
    }

    public boolean isDockShown() {
        return dockShown;
    }

    public void setDockShown(boolean dock) {
        if (this.dockShown == dock) return;

        this.dockShown = dock;
    }

    public boolean isLabelShown() {
        return labelShown;
    }

    public void setLabelShown(boolean label) {
        if (this.labelShown == label) return;

        this.labelShown = label;
    }

    public boolean isCycleMode() {
        return cycleMode;
    }

    public void setCycleMode(boolean cycle) {
        if (this.cycleMode == cycle) return;

        this.cycleMode = cycle;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(int displayMode) {
        if (this.displayMode != displayMode) {
            this.displayMode = displayMode;
        }
    }

    /**
     * Goes through the setters, so fields change silently; the next notification reports whichever
     * values differ from the snapshot.
     */
    public void loadFromPrefs(Context context) {
        setStatusbarShown(HomePrefs.WORKSPACE_DISPLAY_OPTION_STATUSBAR.getValue(context));
        setIndicatorShown(HomePrefs.WORKSPACE_DISPLAY_OPTION_INDICATOR.getValue(context));
        setDockShown(HomePrefs.WORKSPACE_DISPLAY_OPTION_DOCK.getValue(context));
        setLabelShown(HomePrefs.WORKSPACE_DISPLAY_OPTION_LABEL.getValue(context));
        setCycleMode(HomePrefs.WORKSPACE_DISPLAY_OPTION_CYCLE.getValue(context));
        setDisplayMode(HomePrefs.WORKSPACE_DISPLAY_OPTION_DISPLAY_MODE.getValue(context));
    }

    public void saveToPrefs(Context context) {
        // All six writes and the maintain-period reset happen inside one edit batch, and the
        // finally block ends the batch even if a write throws.
        PrefsHelper.beginEdit(context);
        try {
            HomePrefs.WORKSPACE_DISPLAY_OPTION_STATUSBAR.setValue(context, this.statusbarShown);
            HomePrefs.WORKSPACE_DISPLAY_OPTION_INDICATOR.setValue(context, this.indicatorShown);
            HomePrefs.WORKSPACE_DISPLAY_OPTION_DOCK.setValue(context, this.dockShown);
            HomePrefs.WORKSPACE_DISPLAY_OPTION_LABEL.setValue(context, this.labelShown);
            HomePrefs.WORKSPACE_DISPLAY_OPTION_CYCLE.setValue(context, this.cycleMode);
            HomePrefs.WORKSPACE_DISPLAY_OPTION_DISPLAY_MODE.setValue(context, this.displayMode);

            MaintainPeriod.resetMaintainPeriodIfNeeded(context);
        } finally {
            PrefsHelper.endEdit();
        }
    }

    public void addObserver(WDBOObserverDataSet wdboObserverDataSet) {
        observable.addObserver(wdboObserverDataSet);
    }

    public void deleteObserver(WDBOObserverDataSet wdboObserverDataSet) {
        // Removal relies on WDBOObserverDataSet.equals, which is identity, so only the same
        // instance that was added is removed.
        observable.remove(wdboObserverDataSet);
    }

    public void deleteObservers() {
        observable.removeAll();
    }

    private Handler notifyObserversHandler = null;
    private boolean notifyObserversSchduleFlag = false;

    /**
     * Posts to the main looper whatever thread calls it; while a post is still pending, further
     * calls return early, so a burst of calls produces one notification.
     */
    public void notifyObservers() {
        if(notifyObserversHandler == null) {
            final Looper looper = Looper.getMainLooper();
            notifyObserversHandler = new Handler(looper);
        }

        if (notifyObserversSchduleFlag) return;

        Runnable r = new Runnable() {
            @Override
            public void run() {
                observable.notifyObserver();
                // Cleared only after observers have run, so a call made while the post is pending
                // adds no second one.
                notifyObserversSchduleFlag = false;
            }
        };

        notifyObserversHandler.post(r);
        notifyObserversSchduleFlag = true;
    }

    private PrefsHelper.OnPrefsChangeListener<Boolean> prefsChangeListener;
    private PrefsHelper.OnPrefsChangeListener<Integer> intPrefsChangeListener;
    private Handler handler;

    /**
     * Must run on a thread with a Looper, because new Handler() binds to the calling thread's
     * looper and later preference-driven notifications run there. Listeners are registered only
     * while their fields are null, so calling again without stopListeningPrefs adds no duplicates.
     */
    public void startListeningPrefs(Context context) {
        final Collection<PrefsHelper.BoolKey> keys = Arrays.asList(
                HomePrefs.WORKSPACE_DISPLAY_OPTION_STATUSBAR,
                HomePrefs.WORKSPACE_DISPLAY_OPTION_INDICATOR,
                HomePrefs.WORKSPACE_DISPLAY_OPTION_DOCK,
                HomePrefs.WORKSPACE_DISPLAY_OPTION_LABEL,
                HomePrefs.WORKSPACE_DISPLAY_OPTION_CYCLE
        );
        final Collection<PrefsHelper.IntKey> intKeys = Arrays.asList(
                HomePrefs.WORKSPACE_DISPLAY_OPTION_DISPLAY_MODE
        );

        handler = new Handler();

        if (prefsChangeListener == null) {
            prefsChangeListener = new PrefsHelper.OnPrefsChangeListener<Boolean>() {
                @Override
                public void onPrefsChange(Context context, PrefsHelper.Key<Boolean> key) {
                    boolean value = key.getValue(context);
                    if(key == HomePrefs.WORKSPACE_DISPLAY_OPTION_STATUSBAR) {
                        setStatusbarShown(value);
                    }else if(key == HomePrefs.WORKSPACE_DISPLAY_OPTION_INDICATOR) {
                        setIndicatorShown(value);
                    }else if(key == HomePrefs.WORKSPACE_DISPLAY_OPTION_DOCK) {
                        setDockShown(value);
                    }else if(key == HomePrefs.WORKSPACE_DISPLAY_OPTION_LABEL) {
                        setLabelShown(value);
                    }else if(key == HomePrefs.WORKSPACE_DISPLAY_OPTION_CYCLE) {
                        setCycleMode(value);
                    } else {
                        // A key outside the five boolean settings schedules no notification.
                        return;
                    }
                    scheduleNotifyObservers();
                }
            };

            PrefsHelper.addOnPrefsChangeListener(context, keys, prefsChangeListener);
        }

        if (intPrefsChangeListener == null) {
            intPrefsChangeListener = new PrefsHelper.OnPrefsChangeListener<Integer>() {
                @Override
                public void onPrefsChange(Context context, PrefsHelper.Key<Integer> key) {
                    int value = key.getValue(context);
                    if(key == HomePrefs.WORKSPACE_DISPLAY_OPTION_DISPLAY_MODE) {
                        setDisplayMode(value);
                        scheduleNotifyObservers();
                    }
                }
            };

            PrefsHelper.addOnPrefsChangeListener(context, intKeys, intPrefsChangeListener);
        }
    }

    /**
     * Calling removeCallbacks on itself drops any copy posted again before it ran, so a burst of
     * preference changes yields one notification.
     */
    private Runnable notifyObserversRunnable = new Runnable() {
        @Override
        public void run() {
            observable.notifyObserver();
            handler.removeCallbacks(this);
        }
    };

    private void scheduleNotifyObservers() {
        // Removing before posting keeps at most one notification queued on handler.
        handler.removeCallbacks(notifyObserversRunnable);
        handler.post(notifyObserversRunnable);
    }

    /**
     * Unregisters both listeners and nulls them so startListeningPrefs can register again; a
     * notification already posted to handler still runs.
     */
    public void stopListeningPrefs(Context context) {
        if (prefsChangeListener != null) {
            PrefsHelper.removeOnPrefsChangeListener(context, prefsChangeListener);
            prefsChangeListener = null;
        }
        if (intPrefsChangeListener != null) {
            PrefsHelper.removeOnPrefsChangeListener(context, intPrefsChangeListener);
            intPrefsChangeListener = null;
        }
    }

    /**
     * Reads the stored mode directly and leaves the displayMode field unchanged; only an UNKNOWN
     * stored value makes it derive and store a default.
     */
    public int loadDisplayModeWithDefaultSet(Context context, Desktop desktop) {
        int displayMode = HomePrefs.WORKSPACE_DISPLAY_OPTION_DISPLAY_MODE.getValue(context);
        if (displayMode == DISPLAY_MODE_UNKNOWN)
            displayMode = setBackgroundDefaultType(context, desktop);

        return displayMode;
    }

    /**
     * Any panel with a background gives PANEL, and panels without one give DESKTOP. For example,
     * panels [no background, background] give DESKTOP, then PANEL, then the loop stops. With no
     * panels the result stays UNKNOWN and is written back, so the next call derives it again.
     */
    private int setBackgroundDefaultType(Context context, Desktop desktop) {
        int displayMode = DISPLAY_MODE_UNKNOWN;
        for(Panel panel : desktop.children(Panel.class)) {
            if(panel.getBackground() != null) {
                displayMode = DISPLAY_MODE_PANEL;
                break;
            } else
                displayMode = WorkspaceDisplayOptions.DISPLAY_MODE_DESKTOP;
        }
        HomePrefs.WORKSPACE_DISPLAY_OPTION_DISPLAY_MODE.setValue(context, displayMode);

        return displayMode;
    }

    /**
     * Keeps the registered observers and a snapshot of the values last reported, which
     * notifyObserver diffs against the outer fields.
     */
    class WDOObservable {
        /**
         * While true, the next notification copies every value into the snapshot and reports
         * FLAG_DISPLAY_OPTION_ALL instead of diffing.
         */
        private boolean initialize = true;
        private boolean preStatusbarShown;
        private boolean preIndicatorShown;
        private boolean preDockShown;
        private boolean preLabelShown;
        private String preIconStyleUri;
        private boolean preCycleMode;
        private int preDisplayMode = DISPLAY_MODE_UNKNOWN;
        private ArrayList<WDBOObserverDataSet> observers;

        public WDOObservable() {
            this.observers = new ArrayList<>();
        }

        public synchronized void addObserver(WDBOObserverDataSet wdboObserverDataSet) {
            addWDBOObserverDataSet(wdboObserverDataSet);
        }

        public synchronized void remove(WDBOObserverDataSet wdboObserverDataSet) {
            this.observers.remove(wdboObserverDataSet);
        }

        /**
         * Duplicates are skipped by identity, so an observer registered twice is called once.
         */
        private void addWDBOObserverDataSet(WDBOObserverDataSet wdboObserverDataSet) {
            if (!this.observers.contains(wdboObserverDataSet))
                this.observers.add(wdboObserverDataSet);
        }

        public synchronized void removeAll() {
            this.observers.clear();
        }

        public void notifyObserver() {
            ArrayList<WDBOObserverDataSet> cloneData;
            int flag;

            // Copies the list and computes the diff under one lock, so observers can add or remove
            // entries during their own update without disturbing this loop.
            synchronized (this) {
                cloneData = new ArrayList<>(observers);
                flag = getFlagOptionValueAndUpdatePrevious();
            }

            // Walks from the end, so the most recently registered observers are called first.
            for (int i = cloneData.size() - 1 ; i >= 0 ; i--) {
                int dataSetFlag = cloneData.get(i).getFlag();
                // When nothing changed the flag is 0, and only observers subscribed with
                // FLAG_DISPLAY_OPTION_ALL still receive update(0).
                boolean isCall = isCallUpdate(flag, dataSetFlag);
                if (isCall) {
                    WODObserver observer = cloneData.get(i);
                    observer.update(flag);
                }
            }
        }

        /**
         * Each changed setting sets its bit and refreshes its snapshot value, so the same change
         * is never reported twice; unchanged settings contribute 0.
         */
        private int getFlagOptionValueAndUpdatePrevious() {
            int flag = 0;
            if (initialize) {
                preStatusbarShown = statusbarShown;
                preIndicatorShown = indicatorShown;
                preDockShown = dockShown;
                preLabelShown = labelShown;
                preCycleMode = cycleMode;
                preDisplayMode = displayMode;

                initialize = false;
                flag = FLAG_DISPLAY_OPTION_ALL;
            } else {
                if (preStatusbarShown != statusbarShown) {
                    preStatusbarShown = statusbarShown;
                    flag |= FLAG_DISPLAY_OPTION_STATUSBAR;
                }

                if (preIndicatorShown != indicatorShown) {
                    preIndicatorShown = indicatorShown;
                    flag |= FLAG_DISPLAY_OPTION_INDICATOR;
                }

                if (preDockShown != dockShown) {
                    preDockShown = dockShown;
                    flag |= FLAG_DISPLAY_OPTION_DOCK;
                }

                if (preLabelShown != labelShown) {
                    preLabelShown = labelShown;
                    flag |= FLAG_DISPLAY_OPTION_LABEL;
                }

                if (preCycleMode != cycleMode) {
                    preCycleMode = cycleMode;
                    flag |= FLAG_DISPLAY_OPTION_CYCLE;
                }

                if (preDisplayMode != displayMode) {
                    preDisplayMode = displayMode;
                    flag |= FLAG_DISPLAY_OPTION_DISPLAYMODE;
                }
            }

            return flag;
        }

        /**
         * For example, with flag 12 (DOCK | LABEL) and key 8 (LABEL), 12 & 8 = 8 > 0, so the call
         * is made; with key 1 (STATUSBAR), 12 & 1 = 0, so it is not.
         */
        private boolean isCallUpdate(int flag, int key) {
            boolean isCallUpdate = false;

            if ((flag & key) > 0 || key == FLAG_DISPLAY_OPTION_ALL) isCallUpdate = true;

            return isCallUpdate;
        }
    }

    public interface WODObserver {
        /**
         * Receives the bitmask of changed settings, or FLAG_DISPLAY_OPTION_ALL on the first
         * notification.
         */
        public void update(int flag);
    }

    /**
     * Pairs an observer with the mask of settings it subscribes to; the mask is fixed at
     * construction.
     */
    public static abstract class WDBOObserverDataSet implements WODObserver{
        private int flag = 0;

        public WDBOObserverDataSet(int flag) {
            this.flag = flag;
        }

        public int getFlag() {
            return flag;
        }

        @Override
        public boolean equals(Object o) {
            WDBOObserverDataSet obj = (WDBOObserverDataSet)o;
            return this == obj;
        }
    }
}
