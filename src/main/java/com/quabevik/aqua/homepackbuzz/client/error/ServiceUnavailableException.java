package com.quabevik.aqua.homepackbuzz.client.error;

/**
 * Unchecked. The theme service could not be reached or answered 503; the cause is passed through.
 */
public class ServiceUnavailableException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ServiceUnavailableException(Throwable throwable) {
        super(throwable);
    }
}
