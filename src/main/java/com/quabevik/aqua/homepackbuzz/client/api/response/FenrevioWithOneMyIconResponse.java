package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A downloaded fenrevio together with one of its my-icons. No field is read yet; unknown fields are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FenrevioWithOneMyIconResponse {
}
