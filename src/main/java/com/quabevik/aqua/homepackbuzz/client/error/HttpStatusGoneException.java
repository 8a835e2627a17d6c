package com.quabevik.aqua.homepackbuzz.client.error;

import org.springframework.web.client.HttpClientErrorException;

/**
 * Unchecked. The theme service answered 410 for url; the client error is the cause.
 */
public class HttpStatusGoneException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public HttpStatusGoneException(HttpClientErrorException cause, String url) {
        super(url, cause);
    }
}
