package jp.co.weltalin.cybevio.sso;

/**
 * How a login or authorization flow was started. The value is sent as the login_type_detail
 * parameter and recorded by the login trackers.
 */
public enum SSOLoginTypeDetail {
    CYBEVIO_LOGIN("cybevio_login"),
    REQUEST_LOGIN("request_login"),
    LOGIN_ANOTHER_ACCOUNT("login_another_account"),
    PROMOTION_LOGIN("promotion_login"),
    ZERO_TAP_LOGIN("zero_tap_login"),
    CHROME_ZERO_TAP_LOGIN("chrome_zero_tap_login"),
    UPDATE_ZERO_TAP_LOGIN("update_zero_tap_login"),
    DEEP_LINK_LOGIN("deep_link_login"),
    REFRESH_TOKEN_LOGIN("refresh_token_login"),
    SWITCH_ACCOUNT("switch_account"),
    BROWSER_LOGIN_SYNC("browser_login_sync"),
    FIDO("fido");

    private final String value;

    SSOLoginTypeDetail(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
