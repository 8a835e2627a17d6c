package app.fenrevio.icons;

/**
 * Told how a copyright load ended: null for an empty result, else the error.
 */
public interface ThrowableCallback {
    void onResult(Throwable throwable);
}
