/*
 * Declares a single no-argument cancel operation for anything that can stop.
 */
package app.function;

public interface Cancelable {
    void cancel();
}
