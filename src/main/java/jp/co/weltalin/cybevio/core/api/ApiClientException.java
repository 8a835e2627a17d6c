package jp.co.weltalin.cybevio.core.api;

/** A request of the login SDK's API client that failed or got no usable response. */
public class ApiClientException extends Exception {

    private static final long serialVersionUID = 1L;

    public ApiClientException(String message) {
        super(message);
    }
}
