// Stand-in for the OMID ad-viewability SDK's session state publisher (vendor build, not on any
// served registry). It holds only what the app reads and sets: the session's one ad-events object
// (b) and one media-events object (c).
package com.iab.omid.library.yahoocorpjp.publisher;

public class AdSessionStatePublisher {
    public Object b;
    public Object c;
}
