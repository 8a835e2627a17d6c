/*
 * Declares a single cancel operation that reports its outcome as a boolean.
 */
package callback;

public interface Cancellable {

	boolean cancel();
}
