/*
 * An Rx Action whose run may throw only NoRefreshTokenException, narrowing Action's Exception.
 */
package app.function;

import com.quabevik.aqua.homepackbuzz.client.error.NoRefreshTokenException;

public interface ThrowingRunnable extends io.reactivex.functions.Action {
    void run() throws NoRefreshTokenException;
}
