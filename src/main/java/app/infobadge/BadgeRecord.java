package app.infobadge;

import android.content.ComponentName;

/**
 * One row of the info badge table: the badge updater, the app component whose icon shows the
 * badge, the unread count and whether the badge is switched on.
 */
public class BadgeRecord {
    public String updaterId;
    public ComponentName component;
    public int badgeCount;
    public boolean enabled;
    /**
     * The name the badge settings list shows; set there, not stored.
     */
    public String title;

    public BadgeRecord(String updaterId, ComponentName component, int badgeCount, boolean enabled) {
        this.updaterId = updaterId;
        this.component = component;
        this.badgeCount = badgeCount;
        this.enabled = enabled;
    }
}
