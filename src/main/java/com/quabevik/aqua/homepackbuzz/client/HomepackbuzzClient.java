/*
 * Exposes the RestTemplate a client sends through, and keeps per-thread connect and read timeouts
 * that the timeout request factory applies to one connection and then clears.
 */
package com.quabevik.aqua.homepackbuzz.client;

import org.springframework.web.client.RestTemplate;

public interface HomepackbuzzClient {
    RestTemplate getRestTemplate();

    static final class TimeoutHolder {
        public static final ThreadLocal<Integer> connectTimeout = new ThreadLocal<Integer>();
        public static final ThreadLocal<Integer> readTimeout = new ThreadLocal<Integer>();
    }
}
