package authresponse;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters an authorization endpoint returned to the client (code, id_token,
 * service_url, state, ...).
 */
public abstract class AuthorizationResponse {

    public final Map<String, String> parameters = new HashMap<>();
}
