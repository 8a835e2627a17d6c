/*
 * Stores HTTP credentials per authentication scope and answers lookups with an exact scope match
 * first, falling back to the stored scope that matches best.
 */
package http.auth;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import common.ErrorDialogs;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.client.CredentialsProvider;

/**
 * Implementation of {@link CredentialsProvider} backed by a concurrent map.
 */
public class CredentialsStore implements CredentialsProvider {

    /**
     * ConcurrentHashMap rejects null keys and values, so storing null credentials throws
     * NullPointerException.
     */
    public final ConcurrentHashMap<AuthScope, Credentials> credentialsMap;

    public CredentialsStore() {
        super();
        this.credentialsMap = new ConcurrentHashMap<AuthScope, Credentials>();
    }

    public void clear() {
        this.credentialsMap.clear();
    }

    @Override
    public Credentials getCredentials(final AuthScope authscope) {
        ErrorDialogs.checkNotNull(authscope, "Authentication scope");
        Credentials creds = this.credentialsMap.get(authscope);
        if (creds == null) {
            // AuthScope.match returns a negative score when there is no match, so starting at -1
            // lets only scores of zero or more win. A scope scoring 3 beats one scoring 1, and on
            // equal scores the first one iterated is kept.
            int bestMatchScore = -1;
            AuthScope bestMatchAuthScope = null;
            for (AuthScope current: this.credentialsMap.keySet()) {
                int score = authscope.match(current);
                if (score > bestMatchScore) {
                    bestMatchScore = score;
                    bestMatchAuthScope = current;
                }
            }
            if (bestMatchAuthScope != null) {
                creds = this.credentialsMap.get(bestMatchAuthScope);
            }
        }
        return creds;
    }

    @Override
    public void setCredentials(final AuthScope authscope, final Credentials credentials) {
        ErrorDialogs.checkNotNull(authscope, "Authentication scope");
        this.credentialsMap.put(authscope, credentials);
    }

    @Override
    public String toString() {
        return this.credentialsMap.toString();
    }

}
