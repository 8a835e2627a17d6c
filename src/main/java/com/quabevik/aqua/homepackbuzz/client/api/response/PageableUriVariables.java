/*
 * Map of URI template variables for paging; unlike the multi-value map, a null request still puts
 * every key, each with a null value.
 */
package com.quabevik.aqua.homepackbuzz.client.api.response;

import java.util.HashMap;

import com.quabevik.aqua.homepackbuzz.client.api.PageRequest;

public class PageableUriVariables extends HashMap<String, Object> {
    public PageableUriVariables(PageRequest pageable) {
        // One-based as well: request page 2 is stored as 3.
        put("page.page", (pageable == null ? null : pageable.page + 1));
        put("page.size", (pageable == null ? null : pageable.size));
        put("page.sort", null); // TODO: sorting
        put("page.sort.dir", null); // TODO: sorting
    }
}
