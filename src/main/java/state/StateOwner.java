package state;

/**
 * An object that keeps a feature's state between calls (app.data.StateHolder keeps the login
 * state of the A-Cookie library).
 */
public interface StateOwner {
}
