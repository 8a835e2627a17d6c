package keys;

import java.security.PublicKey;

import jp.co.weltalin.cybevio.core.api.ApiClientException;

/**
 * Stand-in for the login SDK's public keys client. The login server that publishes the keys
 * signing its ID tokens can't be had here, so fetch() fails and no key is known: ID token checks
 * (TelvaTraHelper.verifySignatureAndClaims) stay in force and fail.
 */
public class PublicKeysClient {
    private long serverTime;

    public void fetch() throws ApiClientException {
        throw new ApiClientException("The login server's public keys are not available.");
    }

    /** Server time of the last fetched response; 0 until one is fetched. */
    public long getServerTime() {
        return serverTime;
    }

    public PublicKey getPublicKey(String kid) {
        return null;
    }
}
