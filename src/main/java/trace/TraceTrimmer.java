package trace;

/** Shortens a stack trace before it is reported. */
public interface TraceTrimmer {
    StackTraceElement[] trim(StackTraceElement[] trace);
}
