package hashing;

/**
 * A one-way transform of bytes (a hash or a key-bound cipher) that CryptoUtils.hashToBase64
 * encodes as Base64.
 */
public interface Hasher {
    byte[] hash(byte[] data);
}
