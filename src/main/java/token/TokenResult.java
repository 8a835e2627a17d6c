package token;

/**
 * Tokens of one account. From the token endpoint, expiration is the lifetime in seconds
 * (expires_in); in AccountStore it is the absolute expiry in epoch seconds.
 */
public class TokenResult {

    public String accessToken;
    public long expiration;
    public String refreshToken;
    public String idToken;

    public TokenResult(String accessToken, long expiration) {
        this(accessToken, expiration, null);
    }

    public TokenResult(String accessToken, long expiration, String refreshToken) {
        this.accessToken = accessToken;
        this.expiration = expiration;
        this.refreshToken = refreshToken;
    }
}
