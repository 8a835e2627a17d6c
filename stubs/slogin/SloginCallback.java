// Stand-in for the login SDK's silent-login (slogin) callback, which the served SDKs lack; see
// SloginClientLoaderCallback.
package slogin;

public interface SloginCallback {
    void onSloginSuccess();

    void onSloginFailure(String errorCode);
}
