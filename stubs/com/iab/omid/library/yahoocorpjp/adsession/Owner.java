// Stand-in for the OMID ad-viewability SDK's Owner (vendor build, not on any served registry): who
// owns an ad session's events.
package com.iab.omid.library.yahoocorpjp.adsession;

public enum Owner {
    NATIVE,
    JAVASCRIPT,
    NONE
}
