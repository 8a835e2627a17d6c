/*
 * Page of UserNotificationData items; the overridden setter only adds a Jackson hint so each
 * element of the content list is read as UserNotificationData.
 */
package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

import com.quabevik.aqua.homepackbuzz.client.api.PageResponse;

public class UserNotificationDataPageResponse extends PageResponse<UserNotificationData> {
    @Override
    @JsonDeserialize(contentAs = UserNotificationData.class)
    public void setContent(List<UserNotificationData> content) {
        super.setContent(content);
    }
}
