/*
 * Parses the claims of a dot-separated, three-part ID token into public fields. The constructor
 * decodes the middle part as URL-safe Base64 JSON, copies selected claims with fallbacks, and
 * keeps the whole claim object for toString. Any malformed input ends in IdTokenException.
 * getVersion then derives a version from the parsed issuer.
 */
package app.oidc;

import android.util.Base64;

import jp.co.weltalin.cybevio.core.oidc.idtoken.IdTokenException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdToken {

    public String issuer;
    public String audience;
    public String nonce;
    public String atHash;
    public String cHash;
    public String userId;
    public String alias;
    public long expiration;
    public long issuedAt;
    public long authTime;
    public JSONObject claims;

    public IdToken(String token) throws IdTokenException {
        // A limit of 0 drops trailing empty parts, so "a.b." yields two parts and is rejected
        // below.
        String[] tokens = token.split("\\.", 0);
        String issuer0;
        String audience0;
        if (tokens.length == 3) {
            try {
                // Flag 8 is Base64.URL_SAFE; bad Base64 throws IllegalArgumentException, which is
                // caught below.
                String claims2 = new String(Base64.decode(tokens[1], 8));
                JSONObject json = new JSONObject(claims2);
                issuer0 = json.optString("iss");
                json.optString("sub");
                // A string audience is used as is, an array gives its first element, and a missing
                // or other type gives "". An empty array makes getString(0) throw JSONException.
                Object objectAud = json.opt("aud");
                if (objectAud != null) {
                    if (objectAud instanceof String) {
                        audience0 = (String) objectAud;
                    } else if (objectAud instanceof JSONArray) {
                        audience0 = ((JSONArray) objectAud).getString(0);
                    } else {
                        audience0 = "";
                    }
                } else {
                    audience0 = "";
                }
                String nonce0 = json.optString("nonce");
                if (json.optJSONArray("amr") != null) {
                    json.optJSONArray("amr").getString(0);
                }
                String atHash0 = json.optString("at_hash");
                String cHash0 = json.optString("c_hash");
                // optString returns "" for a missing key, so user_id is used only when yid is
                // absent or empty.
                String userId0 = json.optString("yid");
                if ("".equals(userId0)) {
                    userId0 = json.optString("user_id");
                }
                String alias0 = json.optString("alias");
                // alias also falls back to user_id, so both fields can hold the same value.
                if ("".equals(alias0)) {
                    alias0 = json.optString("user_id");
                }
                // optLong yields 0 for a missing or non-numeric claim.
                Long expiration0 = json.optLong("exp");
                Long issuedAt0 = json.optLong("iat");
                Long authTime0 = json.optLong("auth_time", 0);
                issuer = issuer0;
                audience = audience0;
                nonce = nonce0;
                atHash = atHash0;
                cHash = cHash0;
                userId = userId0;
                alias = alias0;
                expiration = expiration0;
                issuedAt = issuedAt0;
                authTime = authTime0;
                claims = json;
            } catch (JSONException | IllegalArgumentException e) {
                // Both decoding and JSON failures become IdTokenException carrying the cause's
                // message.
                throw new IdTokenException("Invalid ID Token.", e.getMessage());
            }
        } else {
            throw new IdTokenException("Invalid ID Token.", "");
        }
    }

    public int getVersion() {
        // Only an exact issuer match gives 2; any other issuer gives 1.
        if ("https://yjapp.auth.login.weltalin.co.jp/cybevio/v2".equals(this.issuer)) {
            return 2;
        }
        return 1;
    }

    @Override
    public String toString() {
        return claims.toString();
    }
}
