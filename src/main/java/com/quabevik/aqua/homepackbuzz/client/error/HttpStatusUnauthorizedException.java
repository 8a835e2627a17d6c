package com.quabevik.aqua.homepackbuzz.client.error;

import org.springframework.web.client.HttpClientErrorException;

/**
 * Unchecked. The theme service answered 401 for url; the client error is the cause.
 */
public class HttpStatusUnauthorizedException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public HttpStatusUnauthorizedException(HttpClientErrorException cause, String url) {
        super(url, cause);
    }
}
