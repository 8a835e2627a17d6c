package jp.co.weltalin.cybevio.sso;

/**
 * The response_mode request parameter: how the authorization endpoint returns its result.
 */
public enum ResponseMode {
    JSON("json");

    private final String value;

    ResponseMode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
