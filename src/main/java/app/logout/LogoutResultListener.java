/*
 * Callbacks that receive the outcome of one logout attempt.
 */
package app.logout;

/**
 * Logout Listener
 */
public interface LogoutResultListener {
    void onSuccess();
    void onFailure();
}
