/*
 * Runs a call repeatedly with growing delays while a supplied condition holds, up to an attempt
 * limit. retry sleeps, runs the call, checks retryCondition and then recurses with the next
 * attempt number.
 */
package net.jalvovia;

import app.data.LevelLogger;

import java.io.IOException;

public class RetryExecutor {
    public int maxRetries;
    public int retryDelayMs;
    public double backoffMultiplier;
    public RetryCondition retryCondition;

    @FunctionalInterface
    public interface RetryCondition {
        boolean shouldRetry();
    }
    
    @FunctionalInterface
    public interface RetryCall {
        void call();
    }
    
    public static class RetryConfig {
        public int maxRetries;
        public int retryDelayMs;
        public double backoffMultiplier;
        public RetryCondition retryCondition;
    }

    public RetryExecutor(RetryConfig config) {
        this.maxRetries = config.maxRetries;
        this.retryDelayMs = config.retryDelayMs;
        this.backoffMultiplier = config.backoffMultiplier;
        this.retryCondition = config.retryCondition;
    }

    public final void retry(RetryCall retryCall, int attempt) throws IOException {
        // With maxRetries 3 and a start at 0, the call runs at attempts 0, 1 and 2; a condition
        // still true after attempt 2 leads to this throw. With maxRetries 0 it throws before any
        // call.
        if (attempt >= this.maxRetries) {
            throw new IOException("reached retry max attempt");
        } else {
            try {
                if (attempt == 0) {
                    Thread.sleep(this.retryDelayMs);
                } else {
                    // Later delays are backoffMultiplier raised to the attempt number, in seconds:
                    // a multiplier of 2 gives 2000 ms at attempt 1 and 4000 ms at attempt 2.
                    Thread.sleep((long) (Math.pow(this.backoffMultiplier, attempt) * 1000));
                }
            } catch (InterruptedException e) {
                // An interruption is rethrown as a RuntimeException rather than an IOException.
                throw new RuntimeException(e);
            }

            // try to call
            retryCall.call();

            // retry again while the condition holds
            if (retryCondition.shouldRetry()) {
                LevelLogger.logInfo("a", "retry condition is true. retry call");
                // recursive call
                retry(retryCall, attempt + 1);
            }
        }
    }
}
