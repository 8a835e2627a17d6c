package com.quabevik.aqua.launcher.app.error;

/**
 * Unchecked. The preview of a fenrevio could not be built; the cause is passed through.
 */
public class FenrevioPreviewFailedException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FenrevioPreviewFailedException(Throwable throwable) {
        super(throwable);
    }
}
