package com.quabevik.aqua.launcher.app.error;

/**
 * The icon at the given URI, a local my-icon image, could not be loaded.
 */
public class InvalidLocalMyIconException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidLocalMyIconException(String uri) {
        super(uri);
    }
}
