/*
 * Progress listener that ignores every update; the shared INSTANCE fills any place that needs a
 * listener.
 */
package app.animation;

import com.quabevik.aqua.homepackbuzz.client.api.progress.ProgressListener;

public final class NoOpProgressListener implements ProgressListener {
    public static final NoOpProgressListener INSTANCE = new NoOpProgressListener();

    @Override
    public final void onProgressUpdate(long current, long max) {
    }
}
