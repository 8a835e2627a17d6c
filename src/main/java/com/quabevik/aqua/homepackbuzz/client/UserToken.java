package com.quabevik.aqua.homepackbuzz.client;

import com.quabevik.aqua.homepackbuzz.client.api.response.OAuthTokenResponse;

/**
 * The signed-in user's tokens for the theme service. expiresAt is the time (ms since the epoch)
 * the access token ends, or null when the service gave no lifetime. An empty token (no access
 * token) means nobody is signed in.
 */
public class UserToken {
    private String accessToken;
    private String refreshToken;
    private Long expiresAt;

    public UserToken() {
    }

    public UserToken(OAuthTokenResponse response) {
        this.accessToken = response.getAccessToken();
        this.refreshToken = response.getRefreshToken();
        if (response.getExpiresIn() != null)
            this.expiresAt = System.currentTimeMillis() + response.getExpiresIn() * 1000L;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public Long getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(Long expiresAt) {
        this.expiresAt = expiresAt;
    }
}
