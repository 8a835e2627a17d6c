// Stand-in for Spring's PathMatcher (spring-android 1.0.1, the only served version, lacks it), with
// the one member the app calls.
package org.springframework.util;

public interface PathMatcher {

    /** Whether the path matches the pattern. */
    boolean match(String pattern, String path);
}
