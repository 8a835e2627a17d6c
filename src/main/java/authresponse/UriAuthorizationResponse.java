package authresponse;

import android.net.Uri;

import jp.co.weltalin.cybevio.core.oauth2.AuthorizationException;

/**
 * An authorization response delivered as a redirect to the client's redirect URI. The query and
 * fragment parameters are read (fragment values win); a redirect to another URI, an "error"
 * parameter, or a "state" other than the expected one is an AuthorizationException.
 */
public class UriAuthorizationResponse extends AuthorizationResponse {

    public UriAuthorizationResponse(Uri uri, String redirectUri, String expectedState)
            throws AuthorizationException {
        if (redirectUri != null && !uri.toString().startsWith(redirectUri)) {
            throw new AuthorizationException("invalid_redirect_uri", "The redirect URI does not match.");
        }
        for (String name : uri.getQueryParameterNames()) {
            parameters.put(name, uri.getQueryParameter(name));
        }
        String fragment = uri.getEncodedFragment();
        if (fragment != null) {
            Uri fragmentParams = Uri.parse("?" + fragment);
            for (String name : fragmentParams.getQueryParameterNames()) {
                parameters.put(name, fragmentParams.getQueryParameter(name));
            }
        }
        String error = parameters.get("error");
        if (error != null) {
            throw new AuthorizationException(error, parameters.get("error_description"));
        }
        String state = parameters.get("state");
        if (expectedState != null && !expectedState.equals(state)) {
            throw new AuthorizationException("invalid_state", "The state does not match.");
        }
    }
}
