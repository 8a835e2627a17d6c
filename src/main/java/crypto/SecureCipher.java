package crypto;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

import jp.co.weltalin.cybevio.security.keystore.CybeVioSecureException;

/**
 * Wraps and unwraps the SDK's secret key with an AES-GCM key kept in the Android keystore. The
 * wrapped form is the 12-byte IV followed by the ciphertext.
 */
public class SecureCipher {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private final Key key;

    public SecureCipher(Key key) {
        this.key = key;
    }

    public byte[] encrypt(byte[] plain) throws CybeVioSecureException {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] iv = cipher.getIV();
            byte[] encrypted = cipher.doFinal(plain);
            return ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array();
        } catch (GeneralSecurityException e) {
            throw new CybeVioSecureException("Failed to encrypt with the keystore key.", e);
        }
    }

    public byte[] decrypt(byte[] wrapped) throws CybeVioSecureException {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, wrapped, 0, IV_LENGTH));
            return cipher.doFinal(wrapped, IV_LENGTH, wrapped.length - IV_LENGTH);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new CybeVioSecureException("Failed to decrypt with the keystore key.", e);
        }
    }
}
