package app.function;

import com.quabevik.aqua.homepackbuzz.client.error.NoRefreshTokenException;

/**
 * A task that can fail with NoRefreshTokenException, which callers must handle.
 */
public interface ThrowingRunnable {
    void run() throws NoRefreshTokenException;
}
