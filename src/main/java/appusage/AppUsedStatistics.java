package appusage;

/**
 * One usage counter of the app_used_statistics table: how often the item named name was used in
 * the given usage type ("execution", "activation", "relation", "preference"), and when last.
 */
public class AppUsedStatistics {
    public final String type;
    public final String name;
    public final int count;
    private final long lastUpdateTime;

    public AppUsedStatistics(String type, String name, int count, long lastUpdateTime) {
        this.type = type;
        this.name = name;
        this.count = count;
        this.lastUpdateTime = lastUpdateTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }
}
