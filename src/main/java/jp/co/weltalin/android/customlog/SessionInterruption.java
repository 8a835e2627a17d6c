package jp.co.weltalin.android.customlog;

/**
 * The previous session's interruption, attached once to the next dwell event: when it is
 * enabled, the session end and restart times, the device model and the connection type. Read and
 * written under the class lock.
 */
public final class SessionInterruption {

    public static boolean enabled;
    public static long sessionEndTime;
    public static long sessionStartTime;
    public static String deviceInfo = "";
    public static String networkType = "";

    private SessionInterruption() {
    }
}
