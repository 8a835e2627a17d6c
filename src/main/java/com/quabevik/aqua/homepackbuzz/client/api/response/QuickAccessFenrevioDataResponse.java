package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Holds one fenrevioId. If the payload omits it, the value stays 0.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QuickAccessFenrevioDataResponse {

    public long getFenrevioId() {
        return fenrevioId;
    }

    public void setFenrevioId(long fenrevioId) {
        this.fenrevioId = fenrevioId;
    }

    private long fenrevioId;
}
