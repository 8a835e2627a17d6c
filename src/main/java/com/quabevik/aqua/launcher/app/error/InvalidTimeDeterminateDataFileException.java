package com.quabevik.aqua.launcher.app.error;

/**
 * A file of time-determinated server data could not be read or written.
 */
public class InvalidTimeDeterminateDataFileException extends Exception {
    public InvalidTimeDeterminateDataFileException(Throwable cause) {
        super(cause);
    }
}
