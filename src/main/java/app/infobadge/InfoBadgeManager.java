package app.infobadge;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quabevik.aqua.launcher.model.dao.InfoBadgeDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the badge updaters of the info badge table (by updater id), keeps their counts in it and
 * passes each badge change to the listeners (the home screen's badge registry).
 */
public class InfoBadgeManager implements InfoBadgeUpdater.Listener {

    /** Told of badges shown or taken away. */
    public interface BadgeUpdateListener {
        void onBadgeUpdated(String id, ComponentName cmpName, Bundle data);

        void onBadgeRemoved(String id, ComponentName cmpName);
    }

    /** Packages whose badges are never kept; their stored rows are deleted on upgrade. None at present. */
    public static final String[] EMPTY_NAMES = new String[0];

    public static boolean isSplashPackage(String packageName) {
        for (String name : EMPTY_NAMES) {
            if (name.equals(packageName)) return true;
        }
        return false;
    }

    public final Map<String, InfoBadgeUpdater> updaters = new HashMap<>();
    public final InfoBadgeDao infoBadgeDao;
    public final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BadgeUpdateListener> listeners = new CopyOnWriteArrayList<>();

    /** Takes the updaters of the stored rows; those switched on start at once. */
    public InfoBadgeManager(InfoBadgeDao infoBadgeDao) {
        this.infoBadgeDao = infoBadgeDao;
        List<BadgeRecord> records = infoBadgeDao.findAll();
        if (records == null) return;
        for (BadgeRecord record : records) {
            if (record.component == null || isSplashPackage(record.component.getPackageName())) continue;
            InfoBadgeUpdater updater = new InfoBadgeUpdater(record.updaterId, record.component, record.badgeCount, record.enabled);
            updater.setListener(this);
            updaters.put(record.updaterId, updater);
        }
        for (InfoBadgeUpdater updater : updaters.values()) {
            if (updater.isEnabled()) updater.start(handler);
        }
    }

    public void addListener(BadgeUpdateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(BadgeUpdateListener listener) {
        listeners.remove(listener);
    }

    public synchronized InfoBadgeUpdater getUpdater(String key) {
        return updaters.get(key);
    }

    /** The updater whose component belongs to the package, or null. */
    public synchronized InfoBadgeUpdater findUpdater(String packageName) {
        for (InfoBadgeUpdater updater : updaters.values()) {
            if (updater.getComponentName() != null && updater.getComponentName().getPackageName().equals(packageName)) {
                return updater;
            }
        }
        return null;
    }

    public void notifyListeners(InfoBadgeUpdater updater, Bundle data) {
        for (BadgeUpdateListener listener : listeners) {
            listener.onBadgeUpdated(updater.getUpdaterKey(), updater.getComponentName(), data);
        }
    }

    /** Stores the updater's count and shows it. */
    public void updateBadge(InfoBadgeUpdater updater, int count) {
        BadgeRecord record = infoBadgeDao.find(updater.getUpdaterKey());
        if (record != null && record.badgeCount != count) {
            record.badgeCount = count;
            infoBadgeDao.update(record);
        }
        notifyListeners(updater, updater.createBundle());
    }

    @Override
    public void onBadgeChanged(InfoBadgeUpdater updater) {
        if (updater.isEnabled()) updateBadge(updater, updater.getBadgeInfo());
    }

    /** Switches an updater on (its badge shows again) or off (its badge is taken away). */
    public void setUpdaterEnabled(String key, boolean enabled) {
        InfoBadgeUpdater updater = getUpdater(key);
        if (updater == null) return;
        updater.setEnabled(enabled);
        if (enabled) {
            updater.start(handler);
        } else {
            for (BadgeUpdateListener listener : listeners) {
                listener.onBadgeRemoved(updater.getUpdaterKey(), updater.getComponentName());
            }
        }
    }

    /** Shows every enabled badge again (after the badge style changed). */
    public void refreshBadges() {
        final List<InfoBadgeUpdater> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(updaters.values());
        }
        handler.post(() -> {
            for (InfoBadgeUpdater updater : snapshot) {
                if (updater.isEnabled()) updateBadge(updater, updater.getBadgeInfo());
            }
        });
    }
}
