/*
 * Counts failed HTTP responses and computes when the next attempt may run. canRetry and onResponse
 * share failureCount and nextAllowedTime under the instance monitor.
 */
package app.retry;

import java.util.concurrent.TimeUnit;

import time.Clock;

public class RetryPolicy {
    public static final long defaultDelay = TimeUnit.HOURS.toMillis(24);
    public static final long maxDelay = TimeUnit.MINUTES.toMillis(30);

    public final Clock clock = Clock.system();
    public long nextAllowedTime;
    public int failureCount;

    public synchronized boolean canRetry() {
        // With no failures a retry is allowed at once; otherwise only after nextAllowedTime has
        // passed.
        return (failureCount == 0 || clock.now() > nextAllowedTime);
    }

    public void onResponse(int code) {
        synchronized (this) {
            // A 2xx, 401 or 404 clears the failure count and leaves nextAllowedTime unchanged.
            if (200 <= code && code < 300 || code == 401 || code == 404) {
                synchronized (this) {
                    failureCount = 0;
                }
                return;
            }
            failureCount++;

            long backoff;
            synchronized (this) {
                if (code == 429 || 500 <= code && code < 600) {
                    // The delay is 2^failureCount plus a random 0–999 ms, capped at 30 minutes;
                    // for a third failure that is 8 ms plus the random part.
                    backoff = (long) Math.min(
                            Math.pow(2, failureCount) + (long) (1000 * Math.random()),
                            maxDelay);
                } else {
                    // Every other failing code waits 24 hours, which is not limited by maxDelay.
                    backoff = defaultDelay;
                }
            }

            nextAllowedTime = clock.now() + backoff;
        }
    }
}
