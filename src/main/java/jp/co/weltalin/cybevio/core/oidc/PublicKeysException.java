package jp.co.weltalin.cybevio.core.oidc;

/** The public keys response of the login server could not be read. */
public class PublicKeysException extends Exception {

    private static final long serialVersionUID = 1L;

    public PublicKeysException(String message) {
        super(message);
    }
}
