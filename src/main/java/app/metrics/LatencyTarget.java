package app.metrics;

import android.content.Context;

/**
 * The latency figures of one ad request (LatencyTracker): per stage, when it started (sentBytes) and
 * how long it took (recvBytes), and the log URL they are reported to (label). Stages: 0 pre-processing,
 * 1 response, 2 post-processing, 3 the whole request. Recording is off until a log URL is set.
 */
public class LatencyTarget {
    public final Context context;
    public final long[] sentBytes = new long[4];
    public final long[] recvBytes = new long[4];
    public String label;

    public LatencyTarget(Context context) {
        this.context = context;
    }

    public boolean isEnabled() {
        return label != null && !label.isEmpty();
    }
}
