/*
 * Unchecked exception signalling a failed model merge, built from a message, a message with a
 * cause, or a cause alone.
 */
package com.quabevik.aqua.launcher.app.error;

public class FenrevioModelMergeFailedException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FenrevioModelMergeFailedException(String detailMessage) {
        super(detailMessage);
    }

    public FenrevioModelMergeFailedException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public FenrevioModelMergeFailedException(Throwable throwable) {
        super(throwable);
    }

}
