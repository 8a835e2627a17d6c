/*
 * Pairs an updated flag with a list of icon styles. There are no setters, and the content is null
 * unless filled.
 */
package com.quabevik.aqua.homepackbuzz.client.api.response;

import java.util.List;

public class IconStyleListWithUpdateResult {

    private boolean updated;
    private List<IconStyleInfo> content;

    public List<IconStyleInfo> getContent() {
        return content;
    }

    public boolean isUpdated() {
        return updated;
    }
}
