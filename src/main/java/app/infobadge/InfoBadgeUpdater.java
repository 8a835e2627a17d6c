package app.infobadge;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;

/**
 * The unread badge of one app component: its updater id (the component's hashCode as a string, or
 * a name such as "MissedCall"), the count and whether it is switched on. Changes go to its listener
 * (the InfoBadgeManager), on the handler it was started with.
 */
public class InfoBadgeUpdater {

    /** Told when an updater's badge changed. */
    public interface Listener {
        void onBadgeChanged(InfoBadgeUpdater updater);
    }

    private final String updaterKey;
    private final ComponentName componentName;
    private volatile boolean enabled;
    private volatile int badgeCount;
    private Listener listener;
    private Handler handler;

    public InfoBadgeUpdater(String updaterKey, ComponentName componentName, int badgeCount, boolean enabled) {
        this.updaterKey = updaterKey;
        this.componentName = componentName;
        this.badgeCount = badgeCount;
        this.enabled = enabled;
    }

    public String getUpdaterKey() {
        return updaterKey;
    }

    public ComponentName getComponentName() {
        return componentName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized void setListener(Listener listener) {
        this.listener = listener;
    }

    /** The count this updater holds now. */
    public int getBadgeInfo() {
        return badgeCount;
    }

    /** Sets the count; the listener hears of it when the count changed. */
    public void setBadgeCount(int count) {
        if (badgeCount == count) return;
        badgeCount = count;
        notifyChanged();
    }

    /** The badge as the home screen reads it: "count", and "badge_dot" for a dot without a number. */
    public Bundle createBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("count", badgeCount);
        bundle.putBoolean("badge_dot", false);
        return bundle;
    }

    /** Starts reporting changes on the handler's thread, the first report being the current count. */
    public void start(Handler handler) {
        synchronized (this) {
            this.handler = handler;
        }
        notifyChanged();
    }

    private void notifyChanged() {
        final Listener l;
        final Handler h;
        synchronized (this) {
            l = listener;
            h = handler;
        }
        if (l == null) return;
        if (h != null) {
            h.post(() -> l.onBadgeChanged(this));
        } else {
            l.onBadgeChanged(this);
        }
    }
}
