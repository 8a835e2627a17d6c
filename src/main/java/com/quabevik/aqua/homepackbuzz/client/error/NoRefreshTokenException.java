package com.quabevik.aqua.homepackbuzz.client.error;

/**
 * Unchecked. The user token has no refresh token, so the access token can't be renewed.
 */
public class NoRefreshTokenException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public NoRefreshTokenException(String detailMessage) {
        super(detailMessage);
    }
}
