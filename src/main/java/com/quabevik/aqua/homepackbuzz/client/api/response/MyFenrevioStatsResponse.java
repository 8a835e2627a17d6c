package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Statistics of the signed-in user's fenrevios. No field is read yet; unknown fields are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MyFenrevioStatsResponse {
}
