/*
 * A connection type that is Cancellable and declares no members of its own.
 */
package app.net;

import callback.Cancellable;

public interface ManagedConnection extends Cancellable {
}
