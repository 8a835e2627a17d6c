package token;

/**
 * The owner of a token load (AuthorizationController): TokenLoaderCallbacks reports the loaded
 * tokens to it.
 */
public interface TokenLoaderListener {
}
