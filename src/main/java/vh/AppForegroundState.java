package vh;

/**
 * App-wide state flags the shrinker gathered into one class. isForeground: the app is in the foreground
 * (set on the app lifecycle's ON_START, cleared on its ON_STOP).
 */
public final class AppForegroundState {
    public static boolean isForeground;

    private AppForegroundState() {
    }
}
