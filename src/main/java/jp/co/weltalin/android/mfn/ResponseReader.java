/*
 * Reads a response stream as UTF-8 text and carries the connect timeout the fetcher applies.
 */
package jp.co.weltalin.android.mfn;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class ResponseReader {

    public int connectTimeout;

    public ResponseReader(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }


    /**
     * Lines are joined without separators, and the stream is left open for the caller to close.
     */
    public final String readStream(InputStream inputStream) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        String line = null;
        BufferedReader reader  = new BufferedReader(
                new InputStreamReader(inputStream, "UTF-8"));
        while((line = reader.readLine()) != null){
            stringBuilder.append(line);
        }
        return stringBuilder.toString();
    }
}
