/*
 * Matches a path of keys against key names offered one depth at a time, where "*" matches any
 * single key and "**" matches any run of keys. Depth is the index of the path key being compared.
 * Callers use partiallyMatchesKey to decide whether to descend, depthIncrement to move depth
 * forward, matches to spot a full match and propagatesTo to carry on into children. Adding a key
 * or a resolved element copies the path rather than changing it in place.
 */
package keypath;

import app.text.TextBuilders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KeyPath {
    public final List<String> keys;
    public KeyPathElement resolvedKey;

    public KeyPath(String... keys) {
        this.keys = Arrays.asList(keys);
    }

    public KeyPath(KeyPath keyPath) {
        // The keys are copied into an ArrayList because the varargs constructor's Arrays.asList
        // list is fixed-size, and addKey must append to it.
        keys = new ArrayList<>(keyPath.keys);
        resolvedKey = keyPath.resolvedKey;
    }

    public KeyPath addKey(String key) {
        KeyPath newKeyPath = new KeyPath(this);
        newKeyPath.keys.add(key);
        return newKeyPath;
    }

    public final boolean endsWithGlobstar() {
        return keys.get(keys.size() - 1).equals("**");
    }

    public boolean matches(String key, int depth) {
        if (depth >= keys.size()) {
            return false;
        }
        boolean isLastDepth = depth == keys.size() - 1;
        String keyInDepth = keys.get(depth);
        if (!keyInDepth.equals("**")) {
            // A plain key completes the match only at the last depth, or at the depth just before
            // a trailing "**"; for ["a","**"], matches("a", 0) is true.
            boolean complete = isLastDepth || (depth == keys.size() - 2 && endsWithGlobstar());
            boolean matches = keyInDepth.equals(key) || keyInDepth.equals("*");
            return complete && matches;
        } else {
            // For ["a","**","c"], matches("c", 1) finds "c" right after the globstar and returns
            // true.
            boolean skipNameInDepth = !isLastDepth && keys.get(depth + 1).equals(key);
            if (skipNameInDepth) {
                // The key matches the name after the globstar; that name has to be the last key...
                return depth == keys.size() - 2 ||
                        // ...or be followed only by a trailing globstar.
                        (depth == keys.size() - 3 && endsWithGlobstar());
            }
            if (isLastDepth) {
                // A trailing globstar matches any key.
                return true;
            }
            if (depth + 1 < keys.size() - 1) {
                // If the next key name isn't the end then this doesn't match.
                return false;
            }
            return keys.get(depth + 1).equals(key);
        }
    }

    public int depthIncrement(String key, int depth) {
        if (key.equals("__container")) {
            // This is the root container.
            return 0;
        }
        String keyInDepth = keys.get(depth);
        if (!keyInDepth.equals("**")) {
            return 1;
        }
        // Skipping both the globstar and the name it matched moves two keys ahead. For
        // ["a","**","c"], depthIncrement("c", 1) is 2, while any other key stays at depth 1.
        boolean skipNameInDepth = depth != keys.size() - 1 && keys.get(depth + 1).equals(key);
        if (skipNameInDepth) {
            return 2;
        }
        return 0;
    }

    public boolean partiallyMatchesKey(String key, int depth) {
        if (key.equals("__container")) {
            return true;
        }
        if (depth >= keys.size()) {
            return false;
        }
        return keys.get(depth).equals(key) || (keys.get(depth).equals("**") || keys.get(depth).equals("*"));
    }

    public boolean propagatesTo(String key, int depth) {
        if (key.equals("__container")) return true;
        return depth < keys.size() - 1 || keys.get(depth).equals("**");
    }

    public KeyPath resolve(KeyPathElement resolved) {
        KeyPath newKeyPath = new KeyPath(this);
        newKeyPath.resolvedKey = resolved;
        return newKeyPath;
    }

    @Override
    public String toString() {
        return TextBuilders.startBuilder("KeyPath{keys=")
                .append(keys)
                .append(",resolved=").append(resolvedKey != null)
                .append('}').toString();
    }
}
