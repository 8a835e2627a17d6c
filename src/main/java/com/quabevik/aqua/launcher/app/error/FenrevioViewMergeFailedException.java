package com.quabevik.aqua.launcher.app.error;

/**
 * Unchecked. Merging a fenrevio into the home screen views failed; the cause is passed through.
 */
public class FenrevioViewMergeFailedException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FenrevioViewMergeFailedException(Throwable throwable) {
        super(throwable);
    }
}
