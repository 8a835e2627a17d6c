/*
 * Carries an ID token failure as a checked exception with an error string and a description,
 * either of which can come with a cause. Both fields default to "", so constructors that skip them
 * leave empty strings rather than null.
 */
package jp.co.weltalin.cybevio.core.oidc.idtoken;

public class IdTokenException extends Exception {

    private static final long serialVersionUID = 1L;

    private String error = "";
    private String errorDescription = ""; // Error description

    public IdTokenException() {
        super();
    }

    /**
     * The description stays "", and the message comes from Throwable(cause), which uses the
     * cause's toString when the cause is non-null.
     */
    public IdTokenException(String error, Throwable cause) {
        super(cause);
        this.error = error;
    }

    public IdTokenException(String error, String errorDescription) {
        super(errorDescription);
        this.error = error;
        this.errorDescription = errorDescription;
    }

    public IdTokenException(String error, String errorDescription, Throwable cause) {
        super(errorDescription, cause);
        this.error = error;
        this.errorDescription = errorDescription;
    }

    public String getError() {
        return error;
    }
    public String getErrorDescription() {
        return errorDescription;
    }

    /**
     * The cause and the stack trace do not appear here, only the two fields.
     */
    @Override
    public String toString() {
        return new StringBuilder("error: ")
            .append(error)
            .append(" error_description: ")
            .append(errorDescription)
            .append(" (")
            .append("IdTokenException")
            .append(")")
            .toString();
    }
}
