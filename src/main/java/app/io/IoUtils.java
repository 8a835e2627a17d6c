package app.io;

import java.io.Closeable;
import java.io.IOException;

/** Closing of streams whose close failure does not matter to the caller. */
public final class IoUtils {
    private IoUtils() {
    }

    /** Closes closeable if it is not null; an IOException from close is ignored. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
