package com.quabevik.aqua.launcher.app.error;

/**
 * Unchecked. A fenrevio file could not be downloaded; the cause is the download's own error.
 */
public class FileDownloadException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FileDownloadException(Throwable throwable) {
        super(throwable);
    }
}
