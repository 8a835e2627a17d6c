package launcher.update;

/**
 * What a launcher-update check is started for (LauncherUpdateChecker.startCheck); the check's
 * callback casts it back to its own kind, such as TimestampedCheckSource.
 */
public interface TaskHost {
}
