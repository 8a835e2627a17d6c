/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, using 256-bit keys
 * from generateKey. encrypt returns the IV together with the ciphertext, and decrypt needs that
 * same pair and the same key to recover the data. Checked crypto failures are rethrown as
 * CipherException, which needs no throws clause. The exception is BadPaddingException in decrypt,
 * which reaches the caller, for example when the key or the data does not match.
 */
package jp.co.weltalin.cybevio.data.cipher;

import app.data.LevelLogger;

import androidx.core.util.Pair;

import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES暗号ユーティリティ
 */
public class AesCipher {
    /**
     * PKCS5 padding always adds 1 to 16 bytes, so 20 bytes of input give 32 bytes of ciphertext,
     * and exactly 16 bytes also give 32.
     */
    private static final String TRANS = "AES/CBC/PKCS5Padding";

    /**
     * 鍵生成
     * @return AES鍵
     */
    public static byte[] generateKey() {
        try {
            SecureRandom secureRandom=SecureRandom.getInstance("SHA1PRNG");
            UUID uuid = UUID.randomUUID();
            String uuidString = uuid.toString();
            // A seed from a fresh random UUID string is given to the generator before the key
            // generator draws from it.
            secureRandom.setSeed(uuidString.getBytes(Charset.forName("UTF-8")));

            KeyGenerator keyGen=KeyGenerator.getInstance("AES");
            // 256 bits gives a 32-byte array from getEncoded. A key array of another length makes
            // encrypt or decrypt fail with a wrapped InvalidKeyException.
            keyGen.init(256, secureRandom);
            LevelLogger.logInfo("a", "Generate new SecretKey.");
            return keyGen.generateKey().getEncoded();
        } catch (NoSuchAlgorithmException e) {
            throw new CipherException(e);
        }
    }

    /**
     * 暗号化
     * @param key 鍵
     * @param data 暗号化対象のデータ
     * @return 暗号化されたデータとIV
     */
    public static Pair<byte[], byte[]> encrypt(byte[] key, byte[] data) {
        try {
            final Cipher cipher = Cipher.getInstance(TRANS);
            // No IV is passed, so the cipher creates a random one, and every call gives a
            // different IV and ciphertext for the same data.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));

            // The IV must be read from this same cipher instance, because nothing else records it.
            final byte[] iv = cipher.getIV();
            byte[] bytes = cipher.doFinal(data);
            // first holds the IV and second the ciphertext; decrypt reads them in that order.
            return new Pair<>(iv, bytes);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
            throw new CipherException(e);
        }
    }

    /**
     * 復号
     * @param key 鍵
     * @param helper 暗号化されたデータとIV
     * @return 復号されたデータ
     */
    public static byte[] decrypt(byte[] key, Pair<byte[], byte[]> helper) throws BadPaddingException {
        try {
            final Cipher cipher = Cipher.getInstance(TRANS);
            // helper.first must be the 16-byte IV from encrypt. Another length fails with a
            // wrapped InvalidAlgorithmParameterException.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(helper.first));
            return cipher.doFinal(helper.second);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | InvalidAlgorithmParameterException e) {
            throw new CipherException(e);
        }
    }

    /**
     * For this AES transformation the value is 16 bytes.
     */
    public static int getBlockSize() {
        try {
            return Cipher.getInstance(TRANS).getBlockSize();
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new CipherException(e);
        }
    }
}
