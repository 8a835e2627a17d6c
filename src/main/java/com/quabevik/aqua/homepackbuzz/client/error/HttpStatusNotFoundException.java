package com.quabevik.aqua.homepackbuzz.client.error;

import org.springframework.web.client.HttpClientErrorException;

/**
 * Unchecked. The theme service answered 404 for url; the client error is the cause.
 */
public class HttpStatusNotFoundException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public HttpStatusNotFoundException(HttpClientErrorException cause, String url) {
        super(url, cause);
    }
}
