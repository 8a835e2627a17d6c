// Stand-in for Spring's AntPathMatcher (spring-android 1.0.1, the only served version, lacks it).
// Ant-style patterns on "/" segments: ? matches one character and * any characters within a
// segment; a ** segment matches any number of segments, including none.
package org.springframework.util;

import java.util.regex.Pattern;

public class AntPathMatcher implements PathMatcher {

    @Override
    public boolean match(String pattern, String path) {
        return matchSegments(pattern.split("/", -1), 0, path.split("/", -1), 0);
    }

    private static boolean matchSegments(String[] pattern, int p, String[] path, int s) {
        if (p == pattern.length) {
            return s == path.length;
        }
        if ("**".equals(pattern[p])) {
            for (int skip = s; skip <= path.length; skip++) {
                if (matchSegments(pattern, p + 1, path, skip)) {
                    return true;
                }
            }
            return false;
        }
        return s < path.length && matchSegment(pattern[p], path[s]) && matchSegments(pattern, p + 1, path, s + 1);
    }

    private static boolean matchSegment(String pattern, String segment) {
        StringBuilder regex = new StringBuilder();
        StringBuilder literal = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            if (c == '*' || c == '?') {
                regex.append(Pattern.quote(literal.toString())).append(c == '*' ? ".*" : ".");
                literal.setLength(0);
            } else {
                literal.append(c);
            }
        }
        regex.append(Pattern.quote(literal.toString()));
        return segment.matches(regex.toString());
    }
}
