package com.quabevik.aqua.launcher.app.error;

/**
 * Unchecked. External storage is not mounted or not writable, so a fenrevio can't be stored or read there.
 */
public class ExternalStorageNotAvailableException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ExternalStorageNotAvailableException() {
    }

    public ExternalStorageNotAvailableException(Throwable throwable) {
        super(throwable);
    }
}
