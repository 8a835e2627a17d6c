/*
 * Page of MyIconResponse items; the overridden setter only adds a Jackson hint so each element of
 * the content list is read as MyIconResponse.
 */
package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

import com.quabevik.aqua.homepackbuzz.client.api.PageResponse;

public class MyIconPageResponse extends PageResponse<MyIconResponse> {
    @Override
    @JsonDeserialize(contentAs = MyIconResponse.class)
    public void setContent(List<MyIconResponse> content) {
        super.setContent(content);
    }
}
