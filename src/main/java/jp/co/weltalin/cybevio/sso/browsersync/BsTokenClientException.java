/*
 * Checked exception carrying the failure message from BsTokenClient; BsTokenTask logs that message
 * and returns null.
 */
package jp.co.weltalin.cybevio.sso.browsersync;

/**
 * トークンリクエストクライアントの例外クラス
 */
class BsTokenClientException extends Exception {
    private String errorMessage;
    public BsTokenClientException(String message) {
        super(message);
        errorMessage = message;
    }
}
