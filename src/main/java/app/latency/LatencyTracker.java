/*
 * Holds the per-request state that LatencyReportTask reads, and records per-stage timings into the
 * timing object. recordStart stamps a stage's start time and recordEnd turns it into elapsed
 * milliseconds. A slot holding 0 counts as unset, so each stage is recorded once and an end
 * without a prior start is ignored. Negative or out-of-range stages do nothing.
 */
package app.latency;

import android.content.Context;

import androidx.lifecycle.o_2;

import app.metrics.LatencyTarget;
import net.selvanex.WireLogger;
import app.request.RequestInfo;

public final class LatencyTracker {

    public LatencyTarget timing = null;
    public o_2 adUnit = null;
    public RequestInfo requestInfo = null;
    public WireLogger designInfo = null;

    public LatencyTracker(Context context, String adUnitId) {
        this.timing = new LatencyTarget(context);
        this.adUnit = new o_2(adUnitId);
        this.requestInfo = new RequestInfo();
        this.designInfo = new WireLogger();
    }

    public void recordStart(int stage) {
        if (timing == null) {
            return;
        }

        if (!timing.isEnabled()) {
            return;
        }

        if (stage < 0) {
            return;
        }

        if (stage >= timing.sentBytes.length) {
            return;
        }

        // A second start for the same stage is ignored, so the first timestamp is kept.
        if (timing.sentBytes[stage] != 0) {
            return;
        }

        long current = System.currentTimeMillis();
        timing.sentBytes[stage] = current;
    }

    public void recordEnd(int stage) {
        if (timing == null) {
            return;
        }

        if (!timing.isEnabled()) {
            return;
        }

        if (stage < 0) {
            return;
        }

        if (stage >= timing.recvBytes.length) {
            return;
        }

        if (timing.sentBytes[stage] == 0) {
            return;
        }
        if (timing.recvBytes[stage] != 0) {
            return;
        }

        long current = System.currentTimeMillis();
        // Example: a start stamped at 1000 and an end at 1250 store 250 in recvBytes[stage].
        long delta = current - timing.sentBytes[stage];
        timing.recvBytes[stage] = delta;
    }
}
