/*
 * Builds key strings from an authority id, an optional playlist id and an optional value. It
 * digests them with an Algorithm chosen by the authority id.
 */
package app.keys;

import app.algorithms.Algorithm;
import cipher.AesCipherFactory;
import cipher.PassThroughFactory;

public class KeyBuilder {
    public static KeyBuilder instance;

    public static KeyBuilder getInstance() {
        if (instance == null) {
            instance = new KeyBuilder();
        }
        return instance;
    }

    /**
     * Example: authorityId 26, playlistId 255 and value "a" give "1a-ff-a". Negative ids appear as
     * unsigned hex, so -1 gives "ffffffff".
     */
    public final byte[] buildKeyBytes(int authorityId, Long playlistId, String value) {
        StringBuilder b = new StringBuilder();

        b.append(Integer.toHexString(authorityId));

        if (playlistId != null) {
            b.append('-');
            b.append(Long.toHexString(playlistId));
        }

        if (value != null) {
            b.append('-');
            b.append(value);
        }

        return b.toString().getBytes();
    }

    public final Algorithm createAlgorithm(int authorityId) {
        switch (authorityId) {
            case 1:
                return new AesCipherFactory();
            case 2:
                return new PassThroughFactory();
            default:
                return null;
        }
    }

    /**
     * Returns null for an authority with no Algorithm. Otherwise the key is built from authorityId
     * and value only.
     */
    public Algorithm.Result hashKey(int authorityId, Long value, String caption) {
        Algorithm algo = createAlgorithm(authorityId);
        if (algo == null) {
            return null;
        }
        return algo.digest(this.buildKeyBytes(authorityId, value, null));
    }
}
