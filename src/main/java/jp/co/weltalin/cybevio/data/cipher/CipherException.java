package jp.co.weltalin.cybevio.data.cipher;

/**
 * A checked crypto failure of AesCipher (missing algorithm, bad key or block size), rethrown
 * unchecked.
 */
public class CipherException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public CipherException(Throwable cause) {
        super(cause);
    }
}
