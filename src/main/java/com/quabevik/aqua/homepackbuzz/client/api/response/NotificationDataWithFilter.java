package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The pull notification the theme service has for this device. No field is read yet; unknown fields are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationDataWithFilter {
}
