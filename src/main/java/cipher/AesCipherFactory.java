/*
 * Supplies AES encryptors and decryptors that run as StreamTransformer pipelines: bytes written to
 * a transformer's input pipe go through a javax.crypto Cipher in 512-byte pieces into its output
 * pipe. The two concrete classes differ only in the mode their initCipher passes to Cipher.init.
 * Callers write data, call finish2 to emit the bytes the cipher still holds, and read the results
 * from the output pipe.
 */
package cipher;

import java.security.InvalidKeyException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.algorithms.Algorithm;

public class AesCipherFactory implements Algorithm {
    public static abstract class AesTransformer extends StreamTransformer {
        public final Cipher cipher;
        public final byte[] chunk = new byte[512];

        public abstract void initCipher(Cipher cipher, SecretKeySpec secretKeySpec) throws InvalidKeyException;

        public AesTransformer(byte[] key) {
            super(key);
            try {
                this.cipher = Cipher.getInstance("AES");
                // Repeat the given key bytes to fill a 16-byte AES key
                byte[] keyBytes = new byte[16];
                if (key.length > 0) {
                    for (int i = 0; i < keyBytes.length; i++) {
                        // A 5-byte key k0..k4 becomes k0..k4, k0..k4, k0..k4, k0, and a key longer
                        // than 16 bytes is cut to its first 16.
                        keyBytes[i] = key[i % key.length];
                    }
                }
                // initCipher runs inside the superclass constructor, before subclass fields are
                // initialised, so implementations should rely only on their arguments.
                initCipher(this.cipher, new SecretKeySpec(keyBytes, "AES"));
            } catch (Exception e) {
                // Checked failures from getInstance or init surface as an unchecked exception from
                // the constructor.
                throw new RuntimeException(e);
            }
        }

        @Override
        public void processChunk(Source input, Sink output, byte[] key) {
            // Drains the input pipe 512 bytes at a time, and update can return fewer bytes than it
            // was given while an incomplete block is held back.
            while (true) {
                byte[] buffer = this.chunk;
                int read = ((ByteBufferPipe) input).read(buffer, 0, buffer.length);
                if (read > 0) {
                    byte[] update = this.cipher.update(this.chunk, 0, read);
                    ((ByteBufferPipe) output).write(update, 0, update.length);
                } else {
                    return;
                }
            }
        }

        @Override
        public void processFinal(Source input, Sink output, byte[] key) {
            // Consumes any remaining input first, then doFinal releases what the cipher still
            // holds.
            processChunk(input, output, key);
            try {
                byte[] doFinal = this.cipher.doFinal();
                ((ByteBufferPipe) output).write(doFinal, 0, doFinal.length);
            } catch (Exception e) {
                // Lets checked exceptions from doFinal, such as BadPaddingException, propagate
                // without being wrapped.
                throw rethrow(e);
            }
        }

        // Throws the given exception unchanged without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    public static class AesDecryptor extends AesTransformer implements Decrypting {
        public AesDecryptor(byte[] key) {
            super(key);
        }

        @Override
        public void initCipher(Cipher cipher, SecretKeySpec secretKeySpec) throws InvalidKeyException {
            // 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, secretKeySpec);
        }
    }

    public static class AesEncryptor extends AesTransformer implements Encrypting {
        public AesEncryptor(byte[] key) {
            super(key);
        }

        @Override
        public void initCipher(Cipher cipher, SecretKeySpec secretKeySpec) throws InvalidKeyException {
            // 1 is Cipher.ENCRYPT_MODE.
            cipher.init(1, secretKeySpec);
        }
    }

    @Override
    public Encrypting createEncrypting(byte[] key) {
        return new AesEncryptor(key);
    }

    @Override
    public Decrypting createDecrypting(byte[] key) {
        return new AesDecryptor(key);
    }
}
