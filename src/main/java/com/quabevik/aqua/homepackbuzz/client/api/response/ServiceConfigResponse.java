package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A service setting the theme service sends to the launcher. No field is read yet; unknown fields are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceConfigResponse {
}
