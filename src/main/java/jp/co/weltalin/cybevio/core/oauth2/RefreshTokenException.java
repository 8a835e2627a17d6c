/*
 * Reports a failed token refresh as an IOException that carries a server-style error string, a
 * description and an optional error code. The description is also the exception message.
 * needsLogin checks these fields to decide whether the user must sign in again. The fields start
 * as "", so a two-argument instance never matches on the code.
 */
package jp.co.weltalin.cybevio.core.oauth2;

import java.io.IOException;

public class RefreshTokenException extends IOException {

    private static final String INVALID_TOKEN_ERROR_CODE = "104";
    private static final long serialVersionUID = 1L;

    private String error = "";
    private String errorDescription = ""; // Error description
    private String errorCode = "";

    public RefreshTokenException(String error, String errorDescription) {
        super(errorDescription);
        this.error = error;
        this.errorDescription = errorDescription;
    }

    /**
     * Only this constructor sets errorCode; the two-argument form keeps it "".
     */
    public RefreshTokenException(String error, String errorDescription, String errCode) {
        super(errorDescription);
        this.error = error;
        this.errorDescription = errorDescription;
        this.errorCode = errCode;
    }

    private boolean isAuthenticationError() {
        return "authentication_error".equals(error);
    }

    private boolean isIdTokenExpired() {
        return "expired_idToken".equals(error);
    }

    private boolean isInvalidGrant() {
        // Matches on the error string first, and otherwise on the code alone. So "invalid_grant"
        // with any code is true, and any error string with code INVALID_TOKEN_ERROR_CODE is also
        // true. A null error or code compares false, because equals is called on the constant.
        if ("invalid_grant".equals(error)) {
            return true;
        }
        return INVALID_TOKEN_ERROR_CODE.equals(errorCode);
    }

    public String getError() {
        return error;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    /**
     * True if the error is "invalid_grant", "expired_idToken" or "authentication_error", or if the
     * code is INVALID_TOKEN_ERROR_CODE.
     */
    public boolean needsLogin() {
        return isInvalidGrant() || isIdTokenExpired() || isAuthenticationError();
    }

    @Override
    public String toString() {
        // With error "invalid_grant", description "x" and no code, this gives "error:
        // invalid_grant error_description: x (RefreshTokenException) error_code: ".
        return new StringBuilder()
            .append("error: ")
            .append(error)
            .append(" error_description: ")
            .append(errorDescription)
            .append(" (")
            .append("RefreshTokenException")
            .append(") error_code: ")
            .append(errorCode)
            .toString();
    }
}
