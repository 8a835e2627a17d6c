package iconfile;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.algorithms.Algorithm;

/**
 * Reads a my-icon file: the header at once, then the payload decrypted with the given key. The
 * header is plain, so it can be read with any key (IconManager.openIconReader reopens the file
 * with the key for the header's version).
 */
public class IconReader extends FilterInputStream {
    public final IconHeader header;
    private final Algorithm.Decrypting decrypting;
    private final byte[] buffer = new byte[512];
    private boolean finished;

    public IconReader(InputStream in, Algorithm.Result key) throws IOException {
        super(in);
        this.header = IconHeader.readFrom(new DataInputStream(in));
        this.decrypting = key.createDecrypting();
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) == -1 ? -1 : one[0] & 0xFF;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        while (true) {
            int n = decrypting.read(b, off, len);
            if (n > 0) {
                return n;
            }
            if (finished) {
                return -1;
            }
            int read = in.read(buffer, 0, buffer.length);
            if (read == -1) {
                finished = true;
                decrypting.finish2();
            } else {
                decrypting.write(buffer, 0, read);
            }
        }
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = 0;
        byte[] discard = new byte[512];
        while (skipped < n) {
            int read = read(discard, 0, (int) Math.min(discard.length, n - skipped));
            if (read == -1) {
                break;
            }
            skipped += read;
        }
        return skipped;
    }

    @Override
    public int available() {
        return 0;
    }

    @Override
    public boolean markSupported() {
        return false;
    }
}
