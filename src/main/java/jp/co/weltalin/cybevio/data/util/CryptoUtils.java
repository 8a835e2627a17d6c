package jp.co.weltalin.cybevio.data.util;

import android.util.Base64;

import androidx.core.util.Pair;

import java.nio.charset.Charset;

import javax.crypto.BadPaddingException;

import jp.co.weltalin.cybevio.data.cipher.AesCipher;

import crypto.SecureCipher;
import jp.co.weltalin.cybevio.security.keystore.CybeVioSecureException;

/**
 * 暗号に関する機能群を提供する
 */
public final class CryptoUtils {
    /** {@code String.getBytes}で利用するUTF-8エンコード定数 */
    public static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * 鍵と初期ベクター(IV)で暗号化された文字列を復号する
     * 暗号文・IVは文字列をバイト配列に変換した後、Base64エンコードされている状態であると仮定する
     *
     * @param bcipher AES暗号文をBase64エンコードした文字列
     * @param bInitialVector AES初期ベクターをBase64エンコードした文字列
     * @param rawKey AES鍵
     * @return 復号された文字列
     * @exception BadPaddingException バイト配列のパディング文字が壊れている場合など、復号操作に失敗した場合
     */
    public static String decryptString(String bcipher, String bInitialVector,
                                         byte[] rawKey) throws BadPaddingException {
        // Base64文字列をバイト配列(暗号鍵・暗号文)に戻す
        byte[] iv = Base64.decode(bInitialVector, Base64.DEFAULT);
        // Unlike decryptWithEmbeddedIv, the IV and ciphertext arrive as two separate Base64
        // strings, which is the shape encryptToParts produces.
        final byte[] encrypted = Base64.decode(bcipher, Base64.DEFAULT);

        // 復号を行う
        byte[] bclear = AesCipher.decrypt(rawKey, new Pair<>(iv, encrypted));
        // UTF-8エンコードされた文字列に変換する
        return new String(bclear, UTF8);
    }

    /**
     * converse a string to byte encoded by base64 with inverting.
     * And also, return bits-inverted byte array.
     *
     * @param value string encoded by base64
     * @return inverted byte array
     */
    public static byte[] decodeInverted(String value) {
        // Base64エンコードをデコードする
        byte[] encrypted = Base64.decode(value.getBytes(), Base64.DEFAULT);

        // そのバイト配列のBit列を反転する
        int encryptedLength = encrypted.length;
        // Each byte becomes its bitwise complement, for example 0x0F becomes 0xF0. Inverting twice
        // restores the input, so this undoes invertToBase64.
        byte[] invertedEncrypted = new byte[encryptedLength];
        for (int i = 0; i < encryptedLength; i++) {
            invertedEncrypted[i] = (byte) ~encrypted[i];
        }
        return invertedEncrypted;
    }

    /**
     * 暗号鍵で暗号化された文字列を復号する
     * 文字列の前半は暗号化にあたって生成された初期ベクター(IV)、後半は暗号文であると仮定する
     *
     * @param bcipher 暗号文をバイト配列に戻した後、Base64エンコードしたもの
     * @param rawKey AES暗号鍵
     * @return 復号された文字列
     * @throws BadPaddingException 暗号文のパディング文字が壊れているときや暗号化と異なる暗号鍵で
     * 復号しようとしたときなどにこの例外がスローされる
     */
    public static String decryptWithEmbeddedIv(String bcipher,
                                                 byte[] rawKey) throws BadPaddingException {
        // The decoded bytes are expected to be the IV followed by the ciphertext, the layout
        // encryptToBase64 writes.
        final byte[] encrypted = Base64.decode(bcipher.getBytes(), Base64.DEFAULT);

        // 暗号文を初期ベクターと暗号データに分離する
        final int initialVectorLength = AesCipher.getBlockSize();
        final byte[] initialVectorBytes = new byte[initialVectorLength];
        // If getBlockSize() returned 16 and 48 bytes were decoded, 32 bytes of ciphertext remain.
        // Input shorter than the IV length makes this size negative and throws
        // NegativeArraySizeException.
        final byte[] encryptedBytes = new byte[encrypted.length - initialVectorLength];
        System.arraycopy(encrypted, 0, initialVectorBytes, 0, initialVectorBytes.length);
        System.arraycopy(encrypted, initialVectorBytes.length, encryptedBytes, 0, encryptedBytes.length);

        // 復号を行う
        byte[] bclear = AesCipher.decrypt(rawKey, new Pair<>(initialVectorBytes, encryptedBytes));
        // UTF-8エンコードされた文字列に変換する
        return new String(bclear, UTF8);
    }

    /**
     * 暗号に際して用いた初期ベクター(IV)と暗号文をまとめたものを格納したクラス
     */
    public static class EncryptedData {
        /** Base64エンコードされた初期ベクター */
        public String first;
        /** Base64エンコードされた暗号化された文字列 */
        public String second;
    }

    /**
     * 文字列を暗号化し、暗号に際して用いた初期ベクター(IV)と暗号文をまとめたものを格納した
     * {@link jp.co.weltalin.cybevio.data.util.CryptoUtils.EncryptedData EncryptedData}クラスを返す
     *
     * @param data 暗号化するデータ
     * @param rawKey AES暗号鍵
     * @return 暗号文と暗号化に利用したIVをセットにしたもの
     */
    public static EncryptedData encryptToParts(final String data, byte[] rawKey) {
        // 暗号化
        final Pair<byte[], byte[]> encrypted = AesCipher.encrypt(rawKey, data.getBytes(UTF8));
        // encrypt returns the IV in first and the ciphertext in second, both as
        // byte arrays.
        final EncryptedData result = new EncryptedData();
        // Base64.DEFAULT inserts line breaks and a trailing newline. Base64.decode accepts them,
        // so decryptString can read these strings back.
        result.first = Base64.encodeToString(encrypted.first, Base64.DEFAULT);
        result.second = Base64.encodeToString(encrypted.second, Base64.DEFAULT);
        return result;
    }

    /**
     * Bit列を反転したあとBase64エンコードする
     *
     * @param data 変換元のバイト配列
     * @return 変換後のBase64文字列
     */
    public static String invertToBase64(byte[] data) {
        // Pairs with decodeInverted, which decodes the Base64 and inverts the bits again to
        // recover data.
        int dataLength = data.length;
        byte[] bitInvertedData = new byte[dataLength];
        for (int i = 0; i < dataLength; i++) {
            bitInvertedData[i] = (byte) ~data[i];
        }
        return Base64.encodeToString(bitInvertedData, Base64.DEFAULT);
    }

    /**
     * 文字列を暗号化し、暗号に際して用いた初期ベクター(IV)と暗号文をまとめたものを格納した
     * バイト配列列をBase64文字列にエンコードして返す
     *
     * @param data 暗号化する文字列
     * @param rawKey AES暗号鍵
     * @return 暗号文と暗号化に利用したIVをセットにしたもの
     */
    public static String encryptToBase64(final String data, byte[] rawKey) {
        // 暗号化
        final Pair<byte[], byte[]> encrypted = AesCipher.encrypt(rawKey, data.getBytes(UTF8));
        byte[] initialVector = encrypted.first;
        byte[] cipherBytes = encrypted.second;
        // 初期ベクターと暗号文をまとめる
        byte[] concatBytes = new byte[initialVector.length + cipherBytes.length];
        // The IV goes first and the ciphertext after it. decryptWithEmbeddedIv splits at
        // getBlockSize() in the same order.
        System.arraycopy(initialVector, 0, concatBytes, 0, initialVector.length);
        System.arraycopy(cipherBytes, 0, concatBytes, initialVector.length, cipherBytes.length);
        // Base64エンコードして返す
        return new String(Base64.encode(concatBytes, Base64.DEFAULT), UTF8);
    }

    /**
     * SecureCipherでバイト配列を暗号化したものをBase64文字列にエンコードして返す
     *
     * @param init 変換元のバイト配列
     * @param hasher キーストアの鍵による暗号
     * @return 暗号化され、Base64エンコードされた文字列
     */
    public static String hashToBase64(byte[] init, final SecureCipher hasher) throws CybeVioSecureException {
        // The output is the keystore-wrapped bytes, which SecureCipher.decrypt unwraps again.
        return Base64.encodeToString(hasher.encrypt(init), Base64.DEFAULT);
    }
}
