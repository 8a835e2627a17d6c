package e8;

import java.io.DataOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.algorithms.Algorithm;
import iconfile.IconHeader;

/**
 * Writes a my-icon file (read back by iconfile.IconReader): the header first, then the payload
 * encrypted with the given key. close() flushes the transformer's last bytes.
 */
public class MetadataOutputStream extends FilterOutputStream {
    private final Algorithm.Encrypting encrypting;
    private final byte[] buffer = new byte[512];

    public MetadataOutputStream(OutputStream out, IconHeader header, Algorithm.Result key) throws IOException {
        super(out);
        this.encrypting = key.createEncrypting();
        header.writeTo(new DataOutputStream(out));
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[] {(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        encrypting.write(b, off, len);
        drain();
    }

    @Override
    public void close() throws IOException {
        encrypting.finish2();
        drain();
        super.close();
    }

    private void drain() throws IOException {
        int n;
        while ((n = encrypting.read(buffer, 0, buffer.length)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
