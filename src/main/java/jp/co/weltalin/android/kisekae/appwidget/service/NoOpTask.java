/*
 * An RxJava Action whose run does nothing; EMPTY is one shared instance, since it holds no state.
 */
package jp.co.weltalin.android.kisekae.appwidget.service;

public final class NoOpTask implements io.reactivex.functions.Action {
    public static final NoOpTask EMPTY = new NoOpTask();

    @Override
    public final void run() {
        // Intentionally does nothing.
    }
}
