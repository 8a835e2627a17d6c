package jp.co.weltalin.cybevio.security.keystore;

/**
 * The Android keystore could not create, load or use the key that wraps the SDK's secret key.
 */
public class CybeVioSecureException extends Exception {

    private static final long serialVersionUID = 1L;

    public CybeVioSecureException(String message, Throwable cause) {
        super(message, cause);
    }
}
