package com.quabevik.aqua.launcher.app.error.homepackexport;

/**
 * Unchecked. Writing or reading a fenrevio zip failed with an IOException, passed through as the cause.
 */
public class FilesZipIOException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FilesZipIOException(Throwable throwable) {
        super(throwable);
    }
}
