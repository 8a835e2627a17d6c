package com.quabevik.aqua.launcher.app.error.homepackexport;

/**
 * Unchecked. Writing the fenrevio XML file of an export failed; the cause is passed through.
 */
public class FenrevioXmlFileWriteException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FenrevioXmlFileWriteException(Throwable throwable) {
        super(throwable);
    }
}
