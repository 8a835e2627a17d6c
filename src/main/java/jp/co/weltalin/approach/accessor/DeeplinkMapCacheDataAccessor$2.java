/*
 * A single-element string list holding the given domain, which is also kept in a final field.
 */
package jp.co.weltalin.approach.accessor;

import java.util.ArrayList;

class DeeplinkMapCacheDataAccessor$2 extends ArrayList<String> {
    public DeeplinkMapCacheDataAccessor cacheAccessor;
    public final String domain;

    public DeeplinkMapCacheDataAccessor$2(DeeplinkMapCacheDataAccessor cacheAccessor, String domain) {
        this.domain = domain;
        // A null domain is added as a null element.
        add(domain);
    }
}
