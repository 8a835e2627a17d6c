package app.algorithms;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A key algorithm of the my-icon file format: digests a key into a {@link Result} and makes the
 * stream transformers a file's payload is written and read through (1 = AES, 2 = pass-through;
 * see KeyBuilder.createAlgorithm).
 */
public interface Algorithm {

    /** Turns plain payload bytes into stored bytes: write, read what is ready, finish2 at the end. */
    interface Encrypting {
        void write(byte[] buf, int offset, int length);

        int read(byte[] into, int offset, int length);

        void finish2();
    }

    /** Turns stored payload bytes back into plain bytes: write, read what is ready, finish2 at the end. */
    interface Decrypting {
        void write(byte[] buf, int offset, int length);

        int read(byte[] into, int offset, int length);

        void finish2();
    }

    Encrypting createEncrypting(byte[] key);

    Decrypting createDecrypting(byte[] key);

    /** The SHA-256 digest of the key bytes, kept with this algorithm. */
    default Result digest(byte[] keyBytes) {
        try {
            return new Result(this, MessageDigest.getInstance("SHA-256").digest(keyBytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A digested key and its algorithm: each call makes a fresh transformer for one stream. */
    final class Result {
        public final Algorithm algorithm;
        public final byte[] key;

        public Result(Algorithm algorithm, byte[] key) {
            this.algorithm = algorithm;
            this.key = key;
        }

        public Encrypting createEncrypting() {
            return algorithm.createEncrypting(key);
        }

        public Decrypting createDecrypting() {
            return algorithm.createDecrypting(key);
        }
    }
}
