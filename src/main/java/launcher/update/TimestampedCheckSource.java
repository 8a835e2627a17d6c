/*
 * Pairs a LauncherUpdateChecker with a time in milliseconds as a TaskHost, holding both values
 * without adding behaviour.
 */
package launcher.update;

public class TimestampedCheckSource implements TaskHost {
    public final LauncherUpdateChecker checker;
    public final long timeMillis;

    public TimestampedCheckSource(LauncherUpdateChecker checkSource, long timeMillis) {
        this.checker = checkSource;
        this.timeMillis = timeMillis;
    }
}
