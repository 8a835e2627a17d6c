package jp.co.weltalin.cybevio.sso;

/**
 * A failed login step: errorCode names the step or the server error (e.g. "get_token_error",
 * "interaction_required"), errorMessage describes it.
 */
public class YJLoginException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String errorCode;
    private final String errorMessage;

    public YJLoginException(String errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
