package vh;

/**
 * App-wide state flags the shrinker gathered into one class. I: the app is in the foreground
 * (set on the app lifecycle's ON_START, cleared on its ON_STOP).
 */
public final class c_2 {
    public static boolean I;

    private c_2() {
    }
}
