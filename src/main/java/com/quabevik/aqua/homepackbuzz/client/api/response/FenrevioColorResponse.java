/*
 * A JSON-bound name and colour pair, read-only through getters, with a named list type for reading
 * arrays of these pairs. Unknown properties are skipped.
 */
package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FenrevioColorResponse {
    /**
     * There are no setters. A property missing from the JSON leaves its field null.
     */
    private String name;
    private String color;

    public String getName() {
        return name;
    }
    public String getColor() {
        return color;
    }

    /**
     * The named subclass keeps FenrevioColorResponse as the element type at runtime, despite
     * erasure.
     */
    @JsonDeserialize(contentAs = FenrevioColorResponse.class)
    public static class FenrevioColorListResponse extends ArrayList<FenrevioColorResponse> {
        private static final long serialVersionUID = 1L;
    }
}
