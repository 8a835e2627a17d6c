package jp.co.weltalin.cybevio.sso.api.authorization;

/**
 * What the authorization redirect carried: the code to exchange for tokens, the ID token and
 * the optional service URL to open afterwards.
 */
public class AuthorizationResult {

    private final String code;
    private final String idToken;
    private final String serviceUrl;

    public AuthorizationResult(String code, String idToken, String serviceUrl) {
        this.code = code;
        this.idToken = idToken;
        this.serviceUrl = serviceUrl;
    }

    public String getCode() {
        return code;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }
}
