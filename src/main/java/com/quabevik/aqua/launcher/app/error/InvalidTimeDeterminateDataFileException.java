package com.quabevik.aqua.launcher.app.error;

/**
 * A time-determinated data file (cached server parameter) that cannot be written or read back.
 */
public class InvalidTimeDeterminateDataFileException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidTimeDeterminateDataFileException(String detailMessage) {
        super(detailMessage);
    }

    public InvalidTimeDeterminateDataFileException(Throwable throwable) {
        super(throwable);
    }
}
