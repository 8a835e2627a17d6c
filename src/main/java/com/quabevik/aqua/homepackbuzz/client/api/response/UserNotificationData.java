package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A notification the theme service keeps for the signed-in user. No field is read yet; unknown fields are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserNotificationData {
}
