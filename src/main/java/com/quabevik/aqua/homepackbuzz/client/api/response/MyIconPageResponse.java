package com.quabevik.aqua.homepackbuzz.client.api.response;

import app.util2.c_2;

import java.util.List;

import paging.PageResponse;

/**
 * Page of MyIconResponse items. setContent only delegates to the parent, so the override is there
 * only to carry its annotation.
 */
public class MyIconPageResponse extends PageResponse<MyIconResponse> {
    @Override
    @c_2(contentAs = MyIconResponse.class)
    public void setContent(List<MyIconResponse> content) {
        super.setContent(content);
    }
}
