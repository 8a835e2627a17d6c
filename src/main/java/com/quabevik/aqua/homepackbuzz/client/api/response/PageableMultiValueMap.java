/*
 * Multi-value parameter map filled with paging fields from a PageRequest; with a null request the
 * map stays empty.
 */
package com.quabevik.aqua.homepackbuzz.client.api.response;

import org.springframework.util.LinkedMultiValueMap;

import com.quabevik.aqua.homepackbuzz.client.api.PageRequest;

public class PageableMultiValueMap extends LinkedMultiValueMap<String, String> {
    public PageableMultiValueMap(PageRequest pageable) {
        if (pageable == null)
            return;

        // The page goes out one-based: request page 0 is sent as "1".
        add("page.page", String.valueOf(pageable.page + 1));
        add("page.size", String.valueOf(pageable.size));
        add("page.sort", null); // TODO: sorting
        add("page.sort.dir", null); // TODO: sorting
    }
}
