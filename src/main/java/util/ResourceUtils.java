package util;

import java.util.Collection;

/** Checks on values that a resource or a response may leave out. */
public final class ResourceUtils {
    private ResourceUtils() {
    }

    public static boolean isNullOrEmpty(Collection<?> values) {
        return values == null || values.isEmpty();
    }
}
