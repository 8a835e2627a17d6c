package com.quabevik.aqua.launcher.app.error;

/**
 * Unchecked. An icon that is served only from a cache file was not in the cache or could not be
 * read from it.
 */
public class CacheLoadException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public CacheLoadException() {
        super();
    }
}
