/*
 * Provides null-tolerant close helpers that log an IOException instead of throwing it, and reads
 * an InputStream fully into a byte array.
 */
package jp.co.weltalin.android.saloon.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

    private static final int BUFFER_SIZE = 8192;

    private StreamUtils() {
    }

    public static void close(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                Logger.error(e);
            }
        }
    }

    public static void close(OutputStream os) {
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Reads 8192-byte chunks until read returns -1 and returns every byte read; an empty stream
     * gives an empty array, and an IOException is logged and gives null. The input stream is left
     * open for the caller to close.
     */
    public static byte[] toByteArray(InputStream is) {
        byte[] buffer = new byte[BUFFER_SIZE];
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            return baos.toByteArray();
        } catch (IOException e) {
            Logger.error(e);
        } finally {
            close(baos);
        }

        return null;
    }
}
