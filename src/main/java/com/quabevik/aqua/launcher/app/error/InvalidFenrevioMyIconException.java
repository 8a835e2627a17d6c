package com.quabevik.aqua.launcher.app.error;

/**
 * The icon at the given URI, a theme's (fenrevio) my-icon, could not be loaded.
 */
public class InvalidFenrevioMyIconException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidFenrevioMyIconException(String uri) {
        super(uri);
    }
}
