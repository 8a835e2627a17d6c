package com.quabevik.aqua.homepackbuzz.client.api.response;

import app.util2.c_2;

import java.util.List;

import paging.PageResponse;

/**
 * Page of UserNotificationData items. setContent only delegates to the parent, so the override is
 * there only to carry its annotation.
 */
public class UserNotificationDataPageResponse extends PageResponse<UserNotificationData> {
    @Override
    @c_2(contentAs = UserNotificationData.class)
    public void setContent(List<UserNotificationData> content) {
        super.setContent(content);
    }
}
