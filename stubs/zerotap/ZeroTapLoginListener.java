// Stand-in for the login SDK's zero-tap login callback, which the served SDKs lack; see ZeroTapLogin.
package zerotap;

public interface ZeroTapLoginListener {
    void onZeroTapLoginSuccess();

    void onZeroTapLoginFailure(String token);
}
