// Stand-in for the login SDK's token-login (one-tap) callback, which the served SDKs lack; see
// TokenLoginHelper.
package tokenlogin;

public interface AuthListener {
    void onAuthRetry();

    void onAuthError(String message);
}
